/*
 * Shows a dialog in which the cashier looks up coupons for the current sale and picks one to
 * apply. newInstance packs the member code, item list and total into the arguments, and initData
 * reads them back before initView wires the views. A query either turns the member code into a
 * member id and then fetches that member's coupons, or sends a code that differs from the order's
 * member code for verification. Every network call runs on a background thread through GCD and
 * reports to mDiscountCouHandler, which fills mDiscountCouDownloadItemList and rebuilds the radio
 * buttons. Confirm checks the checked coupon against the total and hands it to the registered
 * OnClickListener.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.DiscountCouDownloadItem;
import com.taltetro.tdhelper.model.DiscountCouUploadItem;
import com.taltetro.tdhelper.net.DispatchTask;
import com.taltetro.tdhelper.net.GCD;
import com.taltetro.tdhelper.net.MemberHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCouAlertDialog extends BaseDialogFragment implements View.OnClickListener{
    private static final String TAG = DiscountCouAlertDialog.class.getSimpleName();
    private View mContentView;

    private List<Item> mItemList;           // 需要进行消费优惠券的商品
    private String mTotalSaleAmt;           // 总的消费额
    private String mMemberCode;

    private RadioGroup mDiscountCouContainer;
    private ImageView mIvScanQrcode;            // 扫码获取优惠券
    private TextView mTvCancel;                 //取消消费时键
    private TextView mTvConfirm;                //消费时键
    private EditText mEtMemberCode;                 // 用户的code
    private Button mBtnQuery;                       // 查询用户优惠券

    private MemberHttp mMemberHttp;

    /**
     * These values go to MemberHttp with each request and come back in msg.arg1, so the handler
     * can tell which request a reply answers.
     */
    private static final int FLAG_DISCOUNT_COU_LIST_SUCCESS = 0;
    private static final int FLAG_DISCOUNT_COU_CONSUME_SUCCESS = 1;
    private static final int FLAG_GET_MEMBER_ID_BY_CODE = 2;


    private List<DiscountCouUploadItem> mDiscountCouUploadItemList = new ArrayList<>();  // 需要去查询的商品信息
    private List<DiscountCouDownloadItem> mDiscountCouDownloadItemList = new ArrayList<>(); // 获取到的优惠券信息

    private long mMemberId;     // 会员id

    /**
     * Both indexes point into mDiscountCouDownloadItemList. The temp index follows whichever radio
     * button is checked. The current index is set only when confirm passes the amount check, and
     * getCurrentDiscountCoupon reads it.
     */
    private int mCurrDiscountCouIndex = -1;      // 当前使用的消费券的索引
    private int mTempDiscountCouIndex = -1;         // 临时的消费券的索引

    public static final String GET_DISCOUNT_COU_LIST_ERROR = "获取消费券信息错误！";
    public static final String GET_MEMBER_INFO_ERROR = "获取会员信息错误！";
    public static final String NO_MEMBER_TIPS = "商户下不存在此会员!";
    public static final String MEMBER_CODE_ILLEAGAL_TIPS = "请输入正确的会员码！";

    /**
     * The total is stored as a string and parsed back with Double.parseDouble on confirm, so 25.5
     * travels as "25.5". The cast means the list passed in must implement Serializable, or a
     * ClassCastException is thrown here.
     */
    public static DiscountCouAlertDialog newInstance(String memberCode, List<Item> itemList, double totalsaleAmt) {
        Bundle bundle = new Bundle();
        bundle.putString("memberCode", memberCode);
        bundle.putSerializable("itemList", (Serializable) itemList);
        bundle.putString("totalSaleAmt", String.valueOf(totalsaleAmt));

        DiscountCouAlertDialog f = new DiscountCouAlertDialog();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setupTheme();
        mContentView = inflater.inflate(R.layout.dialog_discount_cou, null);
        // initData must run before initView, because initView reads mMemberCode to prefill the
        // input.
        initData();
        initView();
        return mContentView;
    }

    /**
     * Delegates to the no-argument initView, which works on mContentView rather than the view
     * passed in.
     */
    @Override
    protected void initView(View v) {

        initView();
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMemberCode = bundle.getString("memberCode");
            mItemList = (List<Item>) bundle.getSerializable("itemList");
            mTotalSaleAmt = bundle.getString("totalSaleAmt");
        }
    }

    private void initView() {
        mDiscountCouContainer = (RadioGroup) mContentView.findViewById(R.id.ll_container_discount_cou);
        mIvScanQrcode = (ImageView) mContentView.findViewById(R.id.iv_discount_cou_scan_qrcode);
        mTvCancel = (TextView) mContentView.findViewById(R.id.tv_dicount_cou_cancel);
        mTvConfirm = (TextView) mContentView.findViewById(R.id.tv_discount_cou_confirm);
        mEtMemberCode = (EditText) mContentView.findViewById(R.id.et_discount_cou_member_number);
        mBtnQuery = (Button) mContentView. findViewById(R.id.btn_discount_cou_query);
        
        mIvScanQrcode.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        if (!TextUtils.isEmpty(mMemberCode)) {
            // 初始化默认的会员码
            mEtMemberCode.setText(mMemberCode);
            // Moves the cursor to the end of the prefilled code so further typing appends to it.
            mEtMemberCode.setSelection(mEtMemberCode.getText().length());
        }
        // 初始化显示优惠列表
        addRadioGroupMember(mDiscountCouDownloadItemList);

        // 创建获取优惠券的实例
        mMemberHttp = new MemberHttp(getDialog().getContext(), mDiscountCouHandler);
        // A code scanned for this dialog is queried as a typed one is.
        String scannedCode = getArguments().getString("couponCode");
        if (!TextUtils.isEmpty(scannedCode)) {
            mEtMemberCode.setText(scannedCode);
            onClick(mBtnQuery);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mDiscountCouHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1000:
                    if (msg.arg1 == FLAG_DISCOUNT_COU_LIST_SUCCESS) {
                        // 接收到优惠券列表信息
                        try {
                            // msg.obj is parsed as JSON text. optInt returns 0 for a missing
                            // "Code" as well as for an explicit 0, and both take the success path.
                            JSONObject jsobj = new JSONObject(msg.obj.toString());
                            if (jsobj.optInt("Code") == 0) {
                                getDiscountCouList(jsobj);
                            } else {
                                // getString throws if "Message" is absent; the catch below only
                                // prints the stack trace.
                                ShowToast.Showtoast(getDialog().getContext(), jsobj.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(msg.arg1 == FLAG_DISCOUNT_COU_CONSUME_SUCCESS) {
                        // 返回优惠券核销状态结果
                        try {
                            // A verify reply is read the same way as a list reply, and its "Datas"
                            // array becomes the selectable list.
                            JSONObject jsobj = new JSONObject(msg.obj.toString());
                            if (jsobj.optInt("Code") == 0) {
                                Log.d(TAG, jsobj.toString());
                                // 校验通过的优惠券显示出来供选择
                                getDiscountCouList(jsobj);
                            } else {
                                ShowToast.Showtoast(getDialog().getContext(), jsobj.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (msg.arg1 == FLAG_GET_MEMBER_ID_BY_CODE) {
                        // 获取到会员id
                        mMemberId = (long) msg.obj;
                        //根据用户id查询用户优惠券
                        queryDiscountCouponList(String.valueOf(mMemberId));
                    }
                    break;
                // 这个消费券不符合
                case 1002:
                    // Guards against the dialog being gone by the time the reply arrives.
                    if (getDialog() != null) {
                        ShowToast.Showtoast(getDialog().getContext(), "优惠券码失效或不存在，请重新获取优惠券码查询！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化显示查询到消费券信息
     */
    private void getDiscountCouList(JSONObject jsonObject) {
        try{
            // Both reply types reach this method, so each is expected to hold a "Datas" array of
            // coupon objects.
            JSONArray discountCous = jsonObject.optJSONArray("Datas");
            // On an empty or missing "Datas", the previously loaded coupon list is left as it was.
            if(discountCous == null || discountCous.length() == 0){
                ShowToast.Showtoast(getDialog().getContext(), "您还暂未获得优惠券！");
                return;
            }

            // The list is cleared and refilled in reply order, so the item at index i matches the
            // i-th radio button built from it.
            mDiscountCouDownloadItemList.clear();
            for(int i=0; i<discountCous.length(); i++){
                DiscountCouDownloadItem downloadItem = new DiscountCouDownloadItem();
                JSONObject jsonItem = discountCous.getJSONObject(i);
                // The opt getters fall back to defaults (0, an empty string, or NaN for the
                // amount) when a key is missing, so a partial coupon entry is still added.
                downloadItem.setCouponId(jsonItem.optLong("CouponId"));
                downloadItem.setCouponCode(jsonItem.optString("CouponCode"));
                downloadItem.setCouponTypeId(jsonItem.optLong("CouponTypeId"));
                downloadItem.setCouponName(jsonItem.optString("CouponName"));
                downloadItem.setCouponAmount(jsonItem.optDouble("CouponAmount"));
                downloadItem.setCouponType(jsonItem.optInt("CouponType"));
                downloadItem.setCouponTypeCode(jsonItem.optString("CouponTypeCode"));
                mDiscountCouDownloadItemList.add(downloadItem);
            }

            // 获取到了优惠券信息之后，显示出来
            addRadioGroupMember(mDiscountCouDownloadItemList);

        }catch (JSONException exception){
            exception.printStackTrace();
        }
    }

    /**
     * Builds one RadioButton per coupon, in list order. The RadioGroup makes them exclusive, so at
     * most one is checked.
     */
    private void addRadioGroupMember(List<DiscountCouDownloadItem> itemList) {

        // 如果它是空的，那么就直接隐藏掉
        if (itemList.isEmpty()) {
            mDiscountCouContainer.setVisibility(View.GONE);
        } else {
            if (mDiscountCouContainer.getChildCount() != 0) {
                mDiscountCouContainer.removeAllViews();
            }

            for (int index = 0; index < itemList.size(); index++) {

                DiscountCouDownloadItem downloadItem = itemList.get(index);
                RadioButton radioButton = new RadioButton(getDialog().getContext());
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.MATCH_PARENT);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setText(downloadItem.getCouponName());
                radioButton.setTextColor(Color.BLACK);

                // Each listener captures its own position. Checking the third button sets
                // mTempDiscountCouIndex to 2, which matches mDiscountCouDownloadItemList.get(2).
                int tempIndex = index;
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mTempDiscountCouIndex = tempIndex;
                        }
                    }
                });

                mDiscountCouContainer.addView(radioButton);
            }

            mDiscountCouContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window to wrap its content after super.onResume.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_discount_cou_scan_qrcode:
                // 扫码二维码，回调给监听者
                onClickListener.scanQrcode();
                dismiss();
                break;

            // 会员码查询优惠券
            case R.id.btn_discount_cou_query:
                String memberCode = mEtMemberCode.getText().toString();
                if (TextUtils.isEmpty(memberCode)) {
                    ShowToast.Showtoast(getDialog().getContext(), "请输入会员码！");
                } else {

                    // 清空原来已有的radiogroup
                    mDiscountCouContainer.removeAllViews();
                    mTempDiscountCouIndex = -1;
                    // 暂时隐藏掉
                    mDiscountCouContainer.setVisibility(View.GONE);

                    // With an order member code of "M001", typing "C123" verifies C123 as a coupon
                    // code. Typing "M001", or any code when the order has no member code, looks up
                    // the member id first.
                    if (!TextUtils.isEmpty(mMemberCode) && !memberCode.equals(mMemberCode)) {
                        // 不是本单会员的码，当作优惠券码校验
                        verifyDiscountCoupon(memberCode);
                    } else {
                        /*
                         * 先根据用户code获取到用户id，然后才能开始查询优惠券
                         */
                        getMemberIdByCode(memberCode);
                    }

                }
                break;
            case R.id.tv_dicount_cou_cancel:
                dismiss();
                break;
            case R.id.tv_discount_cou_confirm:
                // -1 means no coupon has been checked since the last query. The two toasts
                // tell an unloaded list apart from an unpicked one.
                if (mTempDiscountCouIndex == -1) {
                    // 提示选择一张消费券进行消费!
                    if (!mDiscountCouDownloadItemList.isEmpty()) {
                        ShowToast.Showtoast(getDialog().getContext(), "请选择一张消费券进行消费！");
                    } else {
                        ShowToast.Showtoast(getDialog().getContext(), "请点击查询获取消费券信息！");
                    }
                } else {
                    // The coupon amount is compared with the parsed total. An amount of 30 against
                    // "25.5" shows the toast, while 20 is accepted.
                    if (mDiscountCouDownloadItemList.get(mTempDiscountCouIndex).getCouponAmount() > Double.parseDouble(mTotalSaleAmt)) {
                        ShowToast.Showtoast(getDialog().getContext(), "该优惠金额超过总消费额度，请重新选择！");
                    } else {
                        // 回调给监听者
                        mCurrDiscountCouIndex = mTempDiscountCouIndex;
                        // mCurrDiscountCouIndex is assigned first because getCurrentDiscountCoupon
                        // reads it to pick the coupon that is passed on.
                        onClickListener.sureComsume(getCurrentDiscountCoupon(), getSelectedCurrentDiscountCouIndex());
                        // 这里需要回传消费券信息回去
                        dismiss();
                    }
                }
            default:
                break;
        }
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnClickListener onClickListener;

    public interface OnClickListener {
        void scanQrcode();
        void sureComsume(DiscountCouDownloadItem couDownloadItem, int index);
    }

    
    /**
     * 校验输入的优惠券码
     */
    private void verifyDiscountCoupon(String couponCode) {

        // Rebuilds the upload items from the order and sends them with the code. The reply arrives
        // in the handler tagged FLAG_DISCOUNT_COU_CONSUME_SUCCESS.
        GCD.dispatch_async_in_thread(new DispatchTask() {

            @Override
            public void execute() {
                fillUploadItems();
                mMemberHttp.verifyDiscountCoupon(couponCode, FLAG_DISCOUNT_COU_CONSUME_SUCCESS, mDiscountCouUploadItemList);
            }
        });
    }

    /**
     * 获取用户id
     */
    private void getMemberIdByCode(String memberCode) {
        GCD.dispatch_async_in_thread(new DispatchTask() {
            @Override
            public void execute() {
                // The reply carries FLAG_GET_MEMBER_ID_BY_CODE and the member id, which the
                // handler chains into queryDiscountCouponList.
                mMemberHttp.getMemberIdByCode(memberCode, FLAG_GET_MEMBER_ID_BY_CODE);
            }
        });
    }


    /**
     * 获取用户优惠券列表
     */
    private void queryDiscountCouponList(String memberId) {
        GCD.dispatch_async_in_thread(new DispatchTask() {
            @Override
            public void execute() {
                // 真正查询优惠券
                fillUploadItems();
                // The reply comes back tagged FLAG_DISCOUNT_COU_LIST_SUCCESS and is parsed by
                // getDiscountCouList.
                mMemberHttp.queryDiscountCouponList(memberId, FLAG_DISCOUNT_COU_LIST_SUCCESS, mDiscountCouUploadItemList);
            }
        });
    }

    /**
     * Rebuilds the request list from mItemList on each call, one entry per item, copying id,
     * category, quantity, original price and sale price. mItemList comes from the arguments and
     * must be non-null.
     */
    private void fillUploadItems() {
        mDiscountCouUploadItemList.clear();
        for (int i = 0; i < mItemList.size(); i++){
            DiscountCouUploadItem discountCouUploadItem = new DiscountCouUploadItem();
            Item item = mItemList.get(i);
            discountCouUploadItem.setItemId(item.ItemId);
            discountCouUploadItem.setCategoryId(item.CategoryId);
            discountCouUploadItem.setQty(item.SaleQty);
            discountCouUploadItem.setOriginPrice(item.OriginalPrice);
            discountCouUploadItem.setPrice(item.SalePrice);

            mDiscountCouUploadItemList.add(discountCouUploadItem);
        }
    }

    /**
     * Returns null until a confirm has passed the amount check.
     */
    public DiscountCouDownloadItem getCurrentDiscountCoupon(){
        if(mCurrDiscountCouIndex != -1){
            return mDiscountCouDownloadItemList.get(mCurrDiscountCouIndex);
        }
        return null;
    }

    private int getSelectedCurrentDiscountCouIndex() {
        return mCurrDiscountCouIndex;
    }
}
