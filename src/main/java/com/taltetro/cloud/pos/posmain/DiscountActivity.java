/*
 * Lets the user discount the whole bill, either by a percentage rate or by a target amount. The
 * total comes from the "amt" extra. The soft keyboard is suppressed, so digits come only from the
 * on-screen KeyBoardView. etCurrent tracks which field receives the keys. Each edit goes through
 * intputDeal, which rewrites that field and recomputes the other one from the total, so both
 * always describe the same discount. On confirm the rate and amount are checked, and the chosen
 * field's value is returned with result code 78.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;

import java.lang.reflect.Method;

/**
 * 账单折扣(全单折扣)
 */
public class DiscountActivity extends BaseActivity implements View.OnClickListener {
    private EditText etAmt;
    private EditText etDiscount;
    private KeyBoardView keyView;
    private Context mContext;
    /**
     * Scratch buffer that is refilled from etCurrent's text before every key press; it keeps no
     * state between presses.
     */
    private StringBuffer mInputString = new StringBuffer("");
    private ApplicationExt mAppcts = null;
    /**
     * Bill total from the "amt" extra, 0 if the extra is absent.
     */
    private double mTotalAmount;
    /**
     * Field that keyboard input edits; it starts as the rate field and follows focus and clicks.
     */
    private EditText etCurrent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        setTColor(DiscountActivity.this, getResources().getColor(R.color.blue_color));
        getData();
        initView();
    }

    private void getData() {
        mTotalAmount = getIntent().getDoubleExtra("amt", 0);
    }

    private void initView() {
        mContext = DiscountActivity.this;
        mAppcts = (ApplicationExt) getApplicationContext();
        etAmt = (EditText) findViewById(R.id.etAmt);
        etDiscount = (EditText) findViewById(R.id.etDiscount);
        keyView = (KeyBoardView) findViewById(R.id.keyView);
        ((TextView) findViewById(R.id.tvAll)).setText(ExtFunc.parseKeep2BitDouble(String.valueOf(mTotalAmount)));
        findViewById(R.id.ivBack).setOnClickListener(this);
        etDiscount.setOnClickListener(this);
        etAmt.setOnClickListener(this);
        etDiscount.setOnFocusChangeListener(listnner);
        etAmt.setOnFocusChangeListener(listnner);
        etCurrent = etDiscount;
        initEdittext(etAmt);
        initEdittext(etDiscount);
        keyView.inputListenner = new KeyBoardView.InputListenner() {
            @Override
            public void close() {//取消
            }

            @Override
            public void delete() {//删除
                // Removes the last character of the current field and runs the result through
                // intputDeal, so "85.5" becomes "85." and the amount updates; on an empty field it
                // does nothing.
                mInputString.delete(0, mInputString.length());
                mInputString.append(etCurrent.getText().toString());
                if (mInputString.toString().length() != 0) {
                    mInputString.delete(mInputString.length() - 1, mInputString.length());
                    intputDeal(mInputString.toString());
                    change(etCurrent);
                }
            }

            @Override
            public void input(String number) {//数字部分
                onNumberClicked(number);
            }

            @Override
            public void sure() {//完成
                double d = ExtFunc.parseDouble(etDiscount.getText().toString());
                // A rate below Constant.DiscountLimit is rejected with a toast before any other
                // check.
                if (Constant.DiscountLimit > d) {
                    Toast.makeText(mContext, "折扣率不能低于最低折扣！", Toast.LENGTH_LONG).show();
                    return;
                }
                double m = ExtFunc.parseDouble(etAmt.getText().toString());
                // The rate must lie in (0, 100]. After that, an amount larger than the bill total
                // is refused.
                if (d <= 0 || d > 100) {
                    String err = mContext.getString(R.string.pospay_Message1013);
                    ShowToast.Showtoast(mContext, err);
                    return;
                } else {
                    if (m > mTotalAmount) {
                        String err = mContext.getString(R.string.pospay_Message1014);
                        ShowToast.Showtoast(mContext, err);
                        return;
                    } else if (d < Constant.DiscountLimit) {
                        onDisscount(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.DiscountBill.getValue()), (int) d);
                    } else {
                        goDiscount();
                    }
                }
            }

        };
    }

    /**
     * 走权限
     *
     * @param isGrant
     * @param discountValue
     */
    private void onDisscount(Boolean isGrant, final int discountValue) {
        // Without the grant, ExtFunc.grantOperation asks for authorization for this discount
        // value. Its sure callback re-enters with true, which then proceeds to goDiscount.
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.pospay_Message1017, PosEnumOperatorGrant.DiscountBill, discountValue, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onDisscount(true, discountValue);
                }
            });
        } else {
            goDiscount();
        }
    }

    private void goDiscount() {
        Intent intent = new Intent();
        // The field last edited decides the result: type 0 carries the rate (for example 90.0),
        // type 1 carries the amount.
        if (etCurrent == etDiscount) {
            intent.putExtra("type", 0);
            intent.putExtra("value", ExtFunc.parseDouble(etDiscount.getText().toString()));
        } else {
            intent.putExtra("type", 1);
            intent.putExtra("value", ExtFunc.parseDouble(etAmt.getText().toString()));
        }
        // The caller recognises the discount by result code 78 and reads "type" and "value".
        setResult(78, intent);
        finish();
    }

    /**
     * 处理字符串逻辑
     *
     * @param string
     */
    private void intputDeal(String string) {
        // Example with a total of 200: typing rate 85 sets amount to round(200*85/100, 2) = 170.
        // Typing amount 150 sets rate to round(150*100/200, 1) = 75.
        etCurrent.setText(string);
        if (etCurrent == etDiscount) {//折扣率改变
            double dis = ExtFunc.parseDouble(string);
            etAmt.setText(String.format("%s", ExtFunc.round(mTotalAmount * dis / 100, 2)));
        } else if (etCurrent == etAmt) {//金额改变
            double money = ExtFunc.parseDouble(string);
            etDiscount.setText(String.format("%s", ExtFunc.round(money * 100.0 / (mTotalAmount), 1)));
        }
    }


    /**
     * 数字键盘输入监听
     *
     * @param number
     */
    private void onNumberClicked(String number) {
        mInputString.delete(0, mInputString.length());
        mInputString.append(etCurrent.getText().toString());
        int index = mInputString.indexOf(".");
        // Before a decimal point exists, a key is appended only while the text is shorter than 10
        // characters. A "." is appended like a digit.
        if (index < 0) {
            if (mInputString.length() < 10) {
                mInputString.append(number);
            }
            intputDeal(mInputString.toString());
        } else {
            // After a point, at most two decimals are accepted and a second "." is ignored: "12.3"
            // + "4" gives "12.34", and a further digit is dropped without updating anything.
            if ((index + 1 == mInputString.length() || mInputString.length() == index + 2) && !number.equalsIgnoreCase(".")) {
                mInputString.append(number);
                intputDeal(mInputString.toString());
            }
        }
        change(etCurrent);

    }

    private void initEdittext(EditText mEtInput) {
        // On API 10 or lower, TYPE_NULL blocks the soft keyboard. On newer APIs the window hides
        // it, and setShowSoftInputOnFocus(false) is called by reflection so focusing a field still
        // shows a cursor but no keyboard. A failure is only printed.
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            //获取焦点时不弹出软键盘
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 光标始终在最后
     *
     * @param editText
     */
    public void change(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public View.OnFocusChangeListener listnner = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Only gaining focus changes the target field; losing focus leaves etCurrent as it
            // was.
            if (b) {
                etCurrent = (EditText) view;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks also set the target, which covers tapping a field that already has focus and so
        // fires no focus change.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.etDiscount:
                etCurrent = etDiscount;
                break;
            case R.id.etAmt:
                etCurrent = etAmt;
                break;
        }
    }
}
