/*
 * Lets the user set a discount on an original amount, either as a percentage or as the money to
 * pay, using the on-screen KeyBoardView instead of the system keyboard. Keys act on etCurrent, the
 * field that last gained focus: onNumberClicked or delete builds the new text, inputDeal writes
 * it, and moneyListener recomputes the other field. Sure checks both values and opens PayActivity
 * with the discounted amount, and a paid result is passed back to the caller with that amount.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class TimesCardDiscountActivity extends BaseActivity {
    private Context mContext;
    private RelativeLayout ivBack;
    private TextView tv_money;//原金额
    private EditText et_discount;//折扣输入框
    private EditText et_money;//金额输入框
    private KeyBoardView keyView;
    private LinearLayout llKey;



    /**
     * Scratch buffer rebuilt from etCurrent's text, with "%" removed, on every key press.
     */
    private StringBuffer mInputString = new StringBuffer("");
    private double originalMoney;//原金额
    private int type;
    /**
     * Null until a field gains focus; set by foseLisntenner and read by every key handler.
     */
    private EditText etCurrent;
    /**
     * Set in doSure and kept so onActivityResult can return it as the "Amount" extra.
     */
    private double Amount;//当前金额（是折扣后金额）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_times_card_discount);
        setTColor(this, getResources().getColor(R.color.blue_color));

        mContext = this;
        getData();
        initView();

    }

    private void getData() {
        // Defaults to 0 when the extra is missing; type is not used here and is only passed on to
        // PayActivity.
        originalMoney = getIntent().getDoubleExtra("amount",0.00);
        type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        ivBack = (RelativeLayout) findViewById(R.id.ivBack);
        tv_money = (TextView) findViewById(R.id.tv_money);
        et_discount = (EditText) findViewById(R.id.et_discount);
        et_money = (EditText) findViewById(R.id.et_money);
        llKey = (LinearLayout) findViewById(R.id.llKey);
        keyView = (KeyBoardView) findViewById(R.id.keyView);

        // Both the label and the money field start at the original amount, and the discount field
        // starts empty.
        String moneyStr = ExtFunc.CutLastZero(originalMoney);

        tv_money.setText(moneyStr);
        et_money.setText(moneyStr);


        initEdittext(et_discount);
        initEdittext(et_money);

        et_discount.setOnClickListener(listenner);
        et_money.setOnClickListener(listenner);

        et_discount.setOnFocusChangeListener(foseLisntenner);
        et_money.setOnFocusChangeListener(foseLisntenner);

        keyView.inputListenner = new KeyBoardView.InputListenner() {
            @Override
            public void sure() {
                doSure();
            }

            @Override
            public void input(String str) {
                onNumberClicked(str);
            }

            @Override
            public void close() {
                llKey.setVisibility(View.GONE);
            }

            @Override
            public void delete() {
                // Example: "12.5" becomes "12.", and inputDeal then recomputes the other field;
                // empty text returns with no change.
                mInputString.delete(0, mInputString.length());
                mInputString.append(etCurrent.getText().toString().replaceAll("%", ""));

                if (mInputString.toString().length() == 0) {
                    return;
                }

                mInputString.delete(mInputString.length() - 1, mInputString.length());
                inputDeal(mInputString.toString());
            }
        };

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * 点击确定按钮处理事件
     */
    private void doSure() {
        // Text that does not parse leaves 0, which the range check rejects; the discount must be
        // above 0 and at most 100, and the amount above 0 and at most originalMoney.
        double discountValue = 0;
        try {
            discountValue = Double.valueOf(et_discount.getText().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        if (discountValue <= 0 || discountValue > 100) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入正确的折扣值");
            return;
        }

        Amount = 0;
        try {
            Amount = Double.valueOf(et_money.getText().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        if (Amount <= 0 || Amount > originalMoney) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入正确的金额值");
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("amount", Amount);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        // Request code 10 is the one onActivityResult checks.
        startActivityForResult(intent,10);
    }

    private View.OnClickListener listenner = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // A tap on either field shows the keypad; the keypad's close key hides it again.
            llKey.setVisibility(View.VISIBLE);
        }
    };

    private View.OnFocusChangeListener foseLisntenner = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean ishave) {
            if (ishave) {
                etCurrent = (EditText) arg0;
            }
        }

    };

    /**
     * 点击软键盘事件
     *
     * @param str
     */
    private void onNumberClicked(String str) {
        mInputString.delete(0, mInputString.length());
        mInputString.append(etCurrent.getText().toString().replaceAll("%", ""));
        int index = mInputString.indexOf(".");

        // With no dot yet, at most 10 characters are kept, and a "." key is appended here too,
        // which starts the decimal part.
        if (index < 0) {
            //整数部分最多10位
            if (mInputString.length() < 10) {
                mInputString.append(str);
            }
            inputDeal(mInputString.toString());
        } else {
            //小数点后最多2位
            if ((index + 1 == mInputString.length() || mInputString.length() == index + 2) && !str.equalsIgnoreCase(".")) {
                mInputString.append(str);
                inputDeal(mInputString.toString());
            }
        }
    }

    /**
     * 输入框数字处理
     *
     * @param str
     */
    public void inputDeal(String str) {
        if (etCurrent == et_discount) {
            etCurrent.setText(str);
        } else {
            etCurrent.setText(str);
        }
        DecimalFormat df = new DecimalFormat();
        String style = "###0.##";
        df.applyPattern(style);

        // Moves the cursor to the end, since setText would otherwise leave it at the start.
        change(etCurrent);
        moneyListener(str);
    }


    /**
     * 输入框光标处理
     *
     * @param editText
     */
    public void change(EditText editText) {
        CharSequence cs = editText.getText();
        if (cs instanceof Spannable) {
            Spannable spanText = (Spannable) cs;
            Selection.setSelection(spanText, cs.length());
        }
    }

    /**
     * Only inputDeal calls this, so setting the partner field here does not trigger another
     * recompute.
     */
    private void moneyListener(String str) {
        if (etCurrent == et_discount) {
            double discountValue = 100;
            try {
                if (!TextUtils.isEmpty(str)) {
                    discountValue = Double.valueOf(str);
                } else {
                    discountValue = 0;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // Example: an original of 80 with a discount of 85 gives 80 × 85 / 100 = 68. Empty
            // text counts as 0, and unparsable text keeps the default 100, giving the full amount.
            double money = originalMoney * discountValue / 100;
            et_money.setText(ExtFunc.CutLastZero(money));
        } else if (etCurrent == et_money) {
            double inputMoney = originalMoney;
            try {
                if (!TextUtils.isEmpty(str)) {
                    inputMoney = Double.valueOf(str);
                } else {
                    inputMoney = 0;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // Example: 60 entered on an original of 80 gives 60 / 80 × 100 = 75. Unparsable text
            // keeps originalMoney, giving 100.
            double discountValue = inputMoney / originalMoney * 100;
            et_discount.setText(ExtFunc.CutLastZero(discountValue));
        }
    }

    /**
     * EditText初始化
     */
    private void initEdittext(EditText mEtInput) {
        // Up to SDK 10 the field takes no input type; later versions hide the soft keyboard and
        // call setShowSoftInputOnFocus(false) by reflection, and any failure is only logged. The
        // fields can still take focus, so etCurrent is still set.
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) mContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10 with PayActivity.RESULT_PAID is forwarded. The same code is set on this
        // screen's result, and any other result leaves the screen open.
        if(requestCode == 10&&resultCode==PayActivity.RESULT_PAID){
            // Copies PayActivity's result extras into this screen's own result, and adds the
            // discounted Amount.
            String paymentId = data.getStringExtra("paymentid");
            String paymentName = data.getStringExtra("paymentName");
            String paymentCode = data.getStringExtra("paymentCode");
            String cardNo = data.getStringExtra("cardno");
            String flowNo = data.getStringExtra("flowno");

            Intent intent = new Intent();
            intent.putExtra("paymentid", paymentId);
            intent.putExtra("paymentCode",paymentCode);
            intent.putExtra("paymentName", paymentName);
            intent.putExtra("cardno", cardNo);
            intent.putExtra("flowno", flowNo);
            intent.putExtra("Amount", Amount);
            this.setResult(PayActivity.RESULT_PAID, intent);
            finish();
        }
    }
}
