/*
 * Receipt screen shown after a payment or refund. getData reads the amount, number, time, sold
 * items and payment flows from intent extras. It must run before initView, which iterates those
 * lists. initView sums the sold quantity and adds one row per payment flow, plus a discount row
 * when a coupon is involved. Both lists are stretched to show every row. Leaving by confirm or
 * back starts PosMainActivity with extra "new" set to "1" and finishes this screen.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.PayInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.PSSaleAdapter;
import com.taltetro.tdhelper.adapter.PSpayAdapter;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.enm.PosEnumSellWay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaySuccessActivity extends BaseActivity {
    private ListView lvSale, lvPay;
    private List<Item> listSale;
    private List<PayFlow> listPay;
    private String amt;
    private PSpayAdapter pAdapter;
    private List<PayInfo> listInfo = new ArrayList<PayInfo>();
    private int payWay;
    private String tempDiscountCouTotalAmount;    //优惠券面值
    private String mDiscountAmount;
    private PayFlow mDiscountCouPayFlow;
    private boolean isDiscountCouAllConsumed;    //优惠卷是否全额抵现

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysucess);
        setTColor(this, getResources().getColor(R.color.blue_color));
        getData();
        initView();
    }

    private void getData() {
        Bundle b = getIntent().getExtras();
        this.payWay = b.getInt("payWay");
        this.amt = b.getString("amt");
        this.tempDiscountCouTotalAmount = b.getString("discount_cou_pay_amount");
        String name = "销售单号：";
        // For a return, the amount gains a minus sign, so "25.00" shows as "-25.00", and the
        // titles and number label change to the refund wording.
        if (payWay == PosEnumSellWay.RETURN.getValue()) {
            amt = "-" + amt;
            ((TextView) findViewById(R.id.v1)).setText("退款成功");
            ((TextView) findViewById(R.id.v2)).setText("退款成功");
            name = "退货单号：";
        }
        ((TextView) findViewById(R.id.tvAmt)).setText("¥ " + amt);
        String time = getTime();
        // Uses the passed time when present; otherwise uses the current time formatted by getTime.
        if (b.getString("time") == null) {
            ((TextView) findViewById(R.id.tvTime)).setText("时间：" + time);
        } else {
            ((TextView) findViewById(R.id.tvTime)).setText("时间：" + b.getString("time"));
        }
        ((TextView) findViewById(R.id.tvNo)).setText(name + b.getString("no"));
        // Unchecked casts: the extras must hold serializable lists of Item and PayFlow.
        this.listSale = (List<Item>) b.getSerializable("sale");
        this.listPay = (List<PayFlow>) b.getSerializable("pay");
        this.mDiscountAmount = b.getString("discount_amount");
        this.isDiscountCouAllConsumed = b.getBoolean("isDiscountCouAllConsumed");
    }

    private void initView() {
        // Finishes every PosMainActivity held in Constant.listActivity; a new one is started when
        // this screen is left.
        for (BaseActivity activity : Constant.listActivity) {
            if (activity instanceof PosMainActivity) {
                activity.finish();
            }
        }
        lvSale = (ListView) findViewById(R.id.lvSale);
        lvPay = (ListView) findViewById(R.id.lvPay);
        PSSaleAdapter sAdapter = new PSSaleAdapter(listSale, this);
        //数量和金额
        int m = 0;
        for (Item item : listSale) {
            m += item.SaleQty;
        }
        PayInfo t = new PayInfo();
        t.left = "合计数量：" + m;
        // Takes the first flow whose PaymentCode equals the DiscountCoupon value. If one exists,
        // the amount due shows the coupon face value instead of amt.
        for (PayFlow flow : listPay) {
            if (flow.PaymentCode.equals(PosEnumPayWay.DiscountCoupon.getValue())) {
                mDiscountCouPayFlow = flow;
                break;
            }
        }
        if (mDiscountCouPayFlow != null) {
            t.right = "应付：" + tempDiscountCouTotalAmount;//优惠卷面值
        } else {
            t.right = "应付：" + amt;
        }
        listInfo.add(t);
        //实付和找零
        for (PayFlow p : listPay) {
            PayInfo fo = new PayInfo();
            // Flows with PayFlag 2 are shown as change, using the absolute amount, so -5.0 prints
            // as 5.0 with no payment name.
            if (p.PayFlag == 2) {
                fo.left = "";
                fo.right = "找零：" + Math.abs(p.PayAmt);
            } else {
                fo.left = "支付方式：" + p.PaymentName;
                fo.right = "实付：" + p.PayAmt;
            }
            listInfo.add(fo);
        }
        // The discount row appears when a coupon flow was found or the extras report the coupon as
        // fully consumed. The field is reset afterwards.
        if (mDiscountCouPayFlow != null || isDiscountCouAllConsumed) {
            PayInfo discountMoneyInfo = new PayInfo();
            discountMoneyInfo.right = "优惠：" + mDiscountAmount;
            listInfo.add(discountMoneyInfo);
            mDiscountCouPayFlow = null;
        }
        pAdapter = new PSpayAdapter(listInfo, this);

        // Heights are set from the adapters before they are attached, so each ListView is tall
        // enough for all its rows.
        setPullLvHeight(lvSale, sAdapter);
        setPullLvHeight(lvPay, pAdapter);
        lvSale.setAdapter(sAdapter);
        lvPay.setAdapter(pAdapter);
        findViewById(R.id.tvCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PaySuccessActivity.this, PosMainActivity.class);
                intent.putExtra("new", "1");
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the main screen is then started with
        // the same "new" extra as the confirm button.
        super.onBackPressed();
        Intent intent = new Intent(this, PosMainActivity.class);
        intent.putExtra("new", "1");
        startActivity(intent);
        finish();
    }

    /**
     * Measures every row unconstrained, sums the heights, then adds divider height times the
     * adapter's count minus one.
     */
    private void setPullLvHeight(ListView pull, BaseAdapter adapter) {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            // Each row is inflated afresh, without a recycled view, and measured with unspecified
            // width and height to get its natural height.
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Example: three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
        params.height = totalHeight + pull.getDividerHeight() * (len - 1);
        pull.setLayoutParams(params);
    }

    private String getTime() {
        // Minute precision, formatted in the device's default time zone and locale.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = sDateFormat.format(new Date());
        return date;
    }
}
