/*
 * Runs a quick-settlement dialog for one wholesale sheet: it shows the sheet's number, customer
 * and amount, lets the operator pick a cash tile or, when configured, an SxPay tile, and sends an
 * auto-settle request. getInstance packs the host callback and the order into the fragment
 * arguments, and onCreateView reads them back before building the payment tiles. Pressing confirm
 * rounds and checks the amounts, then either posts the cash request on a worker thread or opens a
 * scan screen whose result goes through sxCommit. FastPayHttp reports back as messages to handler,
 * and a successful reply switches the dialog to its success state and calls
 * ActionBlock.onPayFinished.
 */
package com.taltetro.cloud.pos.wholesale;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SxPayUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.net.FastPayHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The host learns of the outcome only through the ActionBlock callbacks, and the dialog cannot be
 * closed by a touch outside it or by back, so leaving it always goes through the cancel buttons or
 * a finished payment.
 */
public class fastPayDialog extends DialogFragment {
    private Unbinder bind;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.sale_code)
    TextView saleCode;
    @BindView(R.id.sale_name)
    TextView saleName;
    @BindView(R.id.sale_money)
    TextView saleMoney;
    @BindView(R.id.discount_money)
    EditText discountMoney; //优惠金额
    @BindView(R.id.receive_money)
    EditText receiveMoney;//收款金额
    @BindView(R.id.layoutCategory)
    LinearLayout layoutCategory;
    @BindView(R.id.ll_sure)
    LinearLayout llSure;
    @BindView(R.id.iv_success)
    ImageView ivSuccess;

    private FragmentActivity activity;
    private WhsleSheetMasterDto order;

    private ActionBlock mActionBlock;

    private ArrayList<Payment> listPayment = new ArrayList<>();
    private List<TextView> list = new ArrayList<>();

    /**
     * Holds the Code tag of the selected payment tile; toPay compares it case-insensitively with
     * "CAS", and callback uses it to look up the Payment handed to onPayFinished.
     */
    public String mCurrentCategoryId;
    private FastPayHttp fastPayHttp;
    /**
     * Filled by toPay with the two-decimal amounts; the worker threads and callback read these
     * fields after toPay has returned, so they must not change between confirm and the reply.
     */
    private double smoney, rmoney, dmoney;
    private Payment cash,sxPay;

    /**
     * The callback must be Parcelable and the order Serializable because both travel in the
     * argument Bundle, which lets the fragment recreate them on its own rather than depending on
     * constructor state.
     */
    public static fastPayDialog
    getInstance(ActionBlock actionBlock, WhsleSheetMasterDto order) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("actionBlock", actionBlock);
        arguments.putSerializable("order", order);
        fastPayDialog fragment = new fastPayDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Transparent background, no title bar, and pan mode so the window shifts to keep the
        // focused amount field above the soft keyboard.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        View view = inflater.inflate(R.layout.fastpay_dialog, container, false);
        // Binding must happen before any bound field is touched below; the Unbinder is released in
        // onDestroyView.
        bind = ButterKnife.bind(this, view);

        activity = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mActionBlock = arguments.getParcelable("actionBlock");
            order = (WhsleSheetMasterDto) arguments.getSerializable("order");
            if (order != null) {
                saleMoney.setText(String.format("%s", order.Amount));
                // The received amount starts at the full sale amount, so with an empty discount
                // the check in toPay passes unchanged.
                receiveMoney.setText(String.format("%s", order.Amount));
                saleName.setText(order.CustomerName);
                saleCode.setText(order.SheetNo);
            }
        }
        // FastPayHttp is given handler so its results arrive as messages there rather than on the
        // worker threads that call it.
        fastPayHttp = new FastPayHttp(activity, handler);
        addPayView();
        return view;
    }

    /**
     * Builds one tile per payment, tagged with the payment Code and labelled with its Name; with
     * two payments the first sits flush left and the second gets a 20 px left margin, each 100 dp
     * wide and 40 dp tall.
     */
    private void addPayView() {
        layoutCategory.removeAllViews();
        listPayment.clear();

        cash = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
        sxPay = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay.getValue());

        listPayment.add(cash);
        if(sxPay!=null)
        {
            listPayment.add(sxPay);
        }

        int textcolor = activity.getResources().getColor(R.color.white_color);
        int width = ExtFunc.dip2px(activity,100);
        int txtsize = 18;
        int index = 0;
        for (Payment model : listPayment) {
            TextView tvCategory = new TextView(activity);
            tvCategory.setSingleLine();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ExtFunc.dip2px(activity,40));
            if (index > 0) {
                params.setMargins(20, 0, 0, 0);
            }
            tvCategory.setLayoutParams(params);
            tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtsize);
            tvCategory.setTag(model.Code);
            tvCategory.setText(model.Name);
            tvCategory.setTextColor(activity.getResources().getColor(R.color.white_color));
            tvCategory.setBackgroundResource(R.drawable.bg_blue);
            tvCategory.setGravity(Gravity.CENTER);
            tvCategory.setPadding(0, 0, 0, 8);

            tvCategory.setTextColor(textcolor);
            tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the success icon is visible the payment can no longer be switched, so
                    // taps on tiles are ignored.
                    if (ivSuccess.getVisibility()!=View.VISIBLE){
                        mCurrentCategoryId = v.getTag().toString();
                        showItemsByCategoryId();
                    }

                }
            });

            layoutCategory.addView(tvCategory);
            list.add(tvCategory);
            index++;
        }

        // The first tile, cash, is selected by default.
        if (listPayment.size() > 0) {
            mCurrentCategoryId =  list.get(0).getTag().toString();
            showItemsByCategoryId();
        }
    }


    /**
     * Highlights the tile whose tag matches mCurrentCategoryId in blue with white text and shows
     * every other tile on a black background with black text.
     */
    private void showItemsByCategoryId() {
        for (TextView model : list) {
            if (model.getTag().toString().equals(mCurrentCategoryId)) {
                model.setBackgroundResource(R.drawable.bg_blue);
                model.setTextColor(activity.getResources().getColor(R.color.white_color));
            } else {
                model.setBackgroundResource(R.drawable.bg_black);
                model.setTextColor(activity.getResources().getColor(R.color.black_color));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog spans the screen width minus 40 px, for example 1080 px wide gives 1040
            // px.
            params.width = getResources().getDisplayMetrics().widthPixels - 40;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bind != null) {
            bind.unbind();
        }
    }

    @OnClick({R.id.iv_cancel, R.id.tv_cancel, R.id.tv_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_sure:
                toPay();

                break;
            case R.id.iv_cancel:
            case R.id.tv_cancel:
                // The host is told first, and dismissAllowingStateLoss avoids an exception when
                // the activity has already saved its state.
                mActionBlock.cancel();
                dismissAllowingStateLoss();
                break;
        }
    }

    private void toPay() {
        // Each field is parsed and rounded to two decimals, then written back so the operator sees
        // exactly the values that will be sent.
        smoney = ExtFunc.round0d00(ExtFunc.parseDouble(saleMoney.getText().toString().trim()),2);
        rmoney = ExtFunc.round0d00(ExtFunc.parseDouble(receiveMoney.getText().toString().trim()),2);
        dmoney = ExtFunc.round0d00(ExtFunc.parseDouble(discountMoney.getText().toString().trim()),2);

        saleMoney.setText(String.format("%s",smoney));
        receiveMoney.setText(String.format("%s", rmoney));
        discountMoney.setText(String.format("%s",dmoney));

        // Received plus discount may not exceed the sale amount: sale 100.00, received 95.00 and
        // discount 10.00 gives 105.00, which stops here with a toast, while received 90.00 and
        // discount 10.00 gives 100.00 and goes on.
        if(ExtFunc.round0d00(rmoney+dmoney,2)>smoney){
            ToastUtils.ToastMessage(activity,"收款金额不得大于应结金额");
            return;
        }

        // Cash settles at once with a progress bar; the network call runs off the main thread, and
        // handler dismisses the bar when a reply or error message arrives.
        if ("CAS".equalsIgnoreCase(mCurrentCategoryId)){
            ProgressBarUtil.showBar(activity,"正在结算,请稍等");

            new Thread(){
                @Override
                public void run() {
                    fastPayHttp.checkedFastPay("client/ClientWhsleSheet/AutoSettle",order.SheetNo,dmoney,rmoney,"CAS","");
                }
            }.start();

        }else{
            // Any other tile needs a scanned payment code first, collected by ScanCodeActivity
            // under request code 0.
            Intent intent = new Intent(activity, ScanCodeActivity.class);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public  void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when result data came back with result code 0, taking the scanned value from
        // the "code" extra.
        if(data != null && resultCode == 0)
        {
            String code = data.getStringExtra("code");

            Log.e("fastPayDialog", "code===" + code);
            sxCommit(code);
        }
    }
    /**
     * Starts an SxPay charge for the scanned code and the received amount; only when SxPayUtil
     * reports success through onSure is the same auto-settle endpoint called, this time with "SXP"
     * and the trade number.
     */
    public void sxCommit(String code)
    {
        SxPayUtil sxPayUtil = new SxPayUtil(activity) ;

        sxPayUtil.mSureListener = new SxPayUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeNo) {
                ProgressBarUtil.showBar(activity,"正在结算,请稍等");

                new Thread(){
                    @Override
                    public void run() {
                        fastPayHttp.checkedFastPay("client/ClientWhsleSheet/AutoSettle",order.SheetNo,dmoney,rmoney,"SXP",tradeNo);
                    }
                }.start();

            }
        };

        sxPayUtil.pay(code,receiveMoney.getText().toString().trim(),new ArrayList<>(),0);
    }

    /**
     * Puts the dialog into its success state: it hides the confirm row, locks both amount fields
     * and shows the success icon, which also blocks tile clicks. It then reads tenant and operator
     * names from SysParm, falling back to defaults, stamps the current time and passes it all to
     * the host.
     */
    private void callback(String orderNo){
       Payment  payment = SysParm.queryPaymentByCode(mCurrentCategoryId);

        llSure.setVisibility(View.GONE);
        receiveMoney.setEnabled(false);
        discountMoney.setEnabled(false);
        ivSuccess.setVisibility(View.VISIBLE);
        String tenantName = SysParm.getSystem("TenantName","天店"); //店名
        String OperatorCode = SysParm.getSystem("OperatorCode","1001");
        String operatorName = SysParm.getSystem("OperatorName","管理员");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        String date = sDateFormat.format(new Date()); // 系统时间
        String pName = saleName.getText().toString().trim();

        // The operator is sent as "(code)name", and the amounts as plain double text, so a sale of
        // 100 becomes "100.0".
        mActionBlock.onPayFinished(tenantName,orderNo,"("+OperatorCode+")"+operatorName,date,pName,""+smoney,""+dmoney,""+rmoney,payment);
    }

    /**
     * Messages 1001, 1002 and 1007 each close the progress bar and show an alert carrying msg.obj;
     * message 1000 carries the settlement reply as JSON text.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: //操作失败
                    ProgressBarUtil.dismissBar(activity);
                    ShowAlertMessage.ShowAlertTipDialog(activity, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002: //网络异常
                    ProgressBarUtil.dismissBar(activity);
                    ShowAlertMessage.ShowAlertTipDialog(activity, "访问网络异常", "" + msg.obj, 0);
                    break;
                case 1007: //网络超时
                    ProgressBarUtil.dismissBar(activity);
                    ShowAlertMessage.ShowAlertTipDialog(activity, "网络访问超时", "" + msg.obj, 0);
                    break;
                case 1000: //结算返回
                    ProgressBarUtil.dismissBar(activity);
                    try {
                        JSONObject jsobj = new JSONObject(msg.obj.toString());
                        int code = jsobj.getInt("Code");
                        // optJSONObject returns null when Data is absent or not an object. That
                        // case is reported as a settlement failure below.
                        JSONObject data = jsobj.optJSONObject("Data");
                        String Message = jsobj.optString("Message");
                        // Success needs Code 0 and a Data object, whose SheetNo is taken as the
                        // settled order number; any other reply shows a toast with the server
                        // Message, and a JSON parse error only prints its stack trace.
                        if(code == 0 &&  data != null){
                            String orderno = data.getString("SheetNo");
                            callback(orderno);  //处理结果
                        }else{
                            ToastUtils.ToastMessage(activity,"结算失败\n"+Message);
                        }
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                    break;

            }
            return false;
        }
    });

    /**
     * Extends Parcelable so an implementation can be stored in the fragment's argument Bundle.
     */
    public interface ActionBlock extends Parcelable {

        void cancel();
        void onPayFinished(String tenantName,String OrderNo,String OperatorName,String sheetDate,String customerName,String Amount,String discountAmount,String receiveAmount,Payment payment);

    }
}
