/*
 * Splits an electronic-scale barcode, typed in or returned by ScanstorkActivity, into scale
 * identifier, item code, weight and/or money, and check digit. One of three rules picked from a
 * drop-down decides the split, and the barcode, rule, identifier and chosen decimal places are
 * saved through SharedPreUtil. onCreate rebuilds the table from those saved values, and tapping
 * verify recognizes the current input and saves it again. getWeight and getMoney fill the
 * candidate arrays offered by the weight and money drop-downs, whose picked index is saved as the
 * decimal-place count. A text watcher debounces edits through handler and webthread to switch
 * between the scan and delete icons.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.R;

//识别电子秤条码规则
public class ElecWeightAty extends Activity {
    public String Tag = this.getClass().getSimpleName();
    public Context mContext;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.et_inputOrscan)
    TextView etInputOrscan;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.iv_rule_arraw)
    ImageView ivRuleArraw;
    @BindView(R.id.tv_scale_identify)
    TextView tvScaleIdentify;
    @BindView(R.id.tv_itemCode)
    TextView tvItemCode;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_checkcode)
    TextView tvCheckcode;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_recOret)
    TextView tvRecOret;

    @BindView(R.id.tablely)
    TableLayout tablely;
    @BindView(R.id.tr_weight)
    TableRow trWeight;
    @BindView(R.id.tr_money)
    TableRow trMoney;

    SharedPreUtil pref;

    /**
     * The three rule names; each is compared literally elsewhere in this class against tvRule's
     * text and the saved CodeFormat, so changing one here means changing all those comparisons
     * too.
     */
    String[] listName = {"13位金额码", "13位重量码", "18位重量金额码"};
    private SpinnerMoreFuncMenu menu;
    private SpinnerMoreFuncMenu Moneymenu;
    private SpinnerMoreFuncMenu Weightmenu;

    /**
     * Request code for ScanstorkActivity, matched again in onActivityResult.
     */
    public static final int ScanRequest = 5213;

    /**
     * Candidate readings of the weight digits with 0 to 3 decimal places, filled by getWeight; a
     * null first entry means no weight was recognized in this session (onCreate does not fill it),
     * and the weight menu then refuses to open.
     */
    private String[] Sweight = new String[4];
    /**
     * Candidate readings of the money digits with 0 to 2 decimal places, filled by getMoney; a
     * null first entry keeps the money menu closed in the same way.
     */
    private String[] Smoney = new String[3];

    /**
     * Decimal places currently chosen for weight and money; each equals the index picked in its
     * menu and is written to WeightPrecise or MoneyPrecise.
     */
    int Wpostion;
    int Mpostion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_elec_weight);
        ButterKnife.bind(this);
        pref = new SharedPreUtil(ElecWeightAty.this);
        mContext = ElecWeightAty.this;
        eleWeightDialog = new EleWeightDialog(this, R.style.dialog);
        // The watcher is registered before the saved code is set, so restoring that code below
        // already switches the scan and delete icons.
        etInputOrscan.addTextChangedListener(mTextWatcher);

        // An empty saved code means no rule is stored, either never saved or cleared by verifying
        // empty input, so the table is not filled.
        String CodeString = pref.getShare().getString(pref.CodeStr, "");
        if (!"".equals(CodeString)) {
            etInputOrscan.setText(CodeString);
            tablely.setVisibility(View.VISIBLE);
            String ruleStr = pref.getShare().getString(pref.CodeFormat, "13位金额码");
            tvRule.setText(ruleStr);
            tvScaleIdentify.setText(pref.getShare().getString(pref.BlanceSign, ""));
            // Digits 2 to 6 are the item code in all three layouts.
            tvItemCode.setText(CodeString.substring(2, 7));
            if ("13位金额码".equals(ruleStr)) {
                String MP = pref.getShare().getString(pref.MoneyPrecise, "");
                // Money digits are 7 to 11; with a saved precision of 2, "01234" gives 1234 / 10^2
                // = 12.34.
                int money = Integer.parseInt(CodeString.substring(7, 12));//金额
                Mpostion = Integer.parseInt(MP);
                Double mpre = Math.pow(10, Mpostion);
                tvMoney.setText("" + money / mpre);
                // In both 13-digit layouts the check digit is the last character, index 12.
                tvCheckcode.setText(CodeString.substring(12, 13));
            } else if ("13位重量码".equals(ruleStr)) {
                // The weight rule hides the money row and shows the weight row; the money branch
                // above leaves row visibility as the layout sets it.
                trMoney.setVisibility(View.GONE);
                trWeight.setVisibility(View.VISIBLE);
                String WP = pref.getShare().getString(pref.WeightPrecise, "");
                Wpostion = Integer.parseInt(WP);
                // Weight digits 7 to 11 are scaled by the saved weight precision, so "01500" with
                // 3 places shows 1.5.
                tvWeight.setText("" + Integer.parseInt(CodeString.substring(7, 12)) / Math.pow(10, Integer.parseInt(WP)));
                tvCheckcode.setText(CodeString.substring(12, 13));
            } else if ("18位重量金额码".equals(ruleStr)) {
                // The 18-digit layout holds weight at 7 to 11, money at 12 to 16 and the check
                // digit at 17.
                trWeight.setVisibility(View.VISIBLE);
                String WP = pref.getShare().getString(pref.WeightPrecise, "");
                Wpostion = Integer.parseInt(WP);
                tvWeight.setText("" + Integer.parseInt(CodeString.substring(7, 12)) / Math.pow(10, Integer.parseInt(WP)));

                String MP = pref.getShare().getString(pref.MoneyPrecise, "");
                Mpostion = Integer.parseInt(MP);
                tvMoney.setText("" + Integer.parseInt(CodeString.substring(12, 17)) / Math.pow(10, Integer.parseInt(MP)));
                tvCheckcode.setText(CodeString.substring(17, 18));
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScanRequest) {
            // Only ScanstorkActivity.RESULT_CODE carries the scanned text, in the "code" extra. Setting it
            // fires mTextWatcher, which swaps the scan and delete icons.
            if (resultCode == ScanstorkActivity.RESULT_CODE) {
                String code = data.getStringExtra("code");
                etInputOrscan.setText(code);
            }
        }
    }

    //点击事件
    @OnClick({R.id.tv_verify,R.id.iv_back, R.id.tv_rule, R.id.iv_scan, R.id.iv_rule_arraw, R.id.iv_delete, R.id.tv_money, R.id.iv_money_arraw, R.id.tv_weight, R.id.iv_weight_arraw})
    public void onViewClicked(View view) {
        // A rule, weight or money arrow shares its case with the text beside it, so tapping either
        // one opens the same menu.
        switch (view.getId()) {
            case R.id.iv_scan:
                //扫码
                Intent intent = new Intent(ElecWeightAty.this, ScanstorkActivity.class);
                startActivityForResult(intent, ScanRequest);
                break;
            case R.id.iv_weight_arraw:
            case R.id.tv_weight:
                //重量位数
                if (Sweight[0] != null) {
                    int mwidth = tvWeight.getWidth();
                    // Each menu position is a decimal-place count, so picking "1.5" from
                    // {"1500.0","150.0","15.0","1.5"} stores WeightPrecise 3 at once, without
                    // pressing verify again.
                    Weightmenu = new SpinnerMoreFuncMenu(mContext, Sweight, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                        @Override
                        public void onSelectItem(final String funcName, int pos) {
                            Wpostion = pos;
                            Weightmenu.dismiss();
                            Weightmenu = null;
                            tvWeight.setText(funcName);
                            pref.putString(pref.WeightPrecise, "" + Wpostion);
                            pref.commit();
                            Toast.makeText(mContext, "已保存！", Toast.LENGTH_LONG).show();
                        }
                    });
                    // A fully transparent background, so only the menu items themselves are drawn.
                    Weightmenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    Weightmenu.showAsDropDown(tvWeight, 0, 0);
                } else {
                    Toast.makeText(mContext, "请先识别条码", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_money_arraw:
            case R.id.tv_money:
                //金额位数
                if (Smoney[0] != null) {
                    int mwidth = tvMoney.getWidth();
                    // Works the same way for money: picking position 2 for "01234" shows 12.34 and
                    // saves MoneyPrecise 2.
                    Moneymenu = new SpinnerMoreFuncMenu(mContext, Smoney, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                        @Override
                        public void onSelectItem(final String funcName, int pos) {
                            Mpostion = pos;
                            Moneymenu.dismiss();
                            Moneymenu = null;
                            tvMoney.setText(funcName);
                            pref.putString(pref.MoneyPrecise, "" + Mpostion);
                            pref.commit();
                            Toast.makeText(mContext, "已保存！", Toast.LENGTH_LONG).show();
                        }
                    });
                    Moneymenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    Moneymenu.showAsDropDown(tvMoney, 0, 0);
                } else {
                    Toast.makeText(mContext, "请先识别条码", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_delete:
                // Clearing the text fires the watcher, which brings the scan icon back after the
                // delay.
                etInputOrscan.setText("");
                break;
            case R.id.iv_rule_arraw:
            case R.id.tv_rule:
                //规则列表
                int width = tvRule.getWidth();
                // Picking a rule only changes tvRule and which rows show; nothing is saved until
                // verify reads tvRule's text.
                menu = new SpinnerMoreFuncMenu(mContext, listName, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(final String funcName, int pos) {
                        menu.dismiss();
                        menu = null;
                        tvRule.setText(funcName);
                        if ("13位金额码".equals(funcName)) {
                            trMoney.setVisibility(View.VISIBLE);
                            trWeight.setVisibility(View.GONE);
                        } else if ("13位重量码".equals(funcName)) {
                            trMoney.setVisibility(View.GONE);
                            trWeight.setVisibility(View.VISIBLE);
                        } else if ("18位重量金额码".equals(funcName)) {
                            trMoney.setVisibility(View.VISIBLE);
                            trWeight.setVisibility(View.VISIBLE);
                        }
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(0x00000000));
                menu.showAsDropDown(tvRule, 0, 0);
                break;
            case R.id.iv_back:
                this.onBackPressed();
                break;

            case R.id.tv_verify:
                //识别
                String StrInputScan = ("" + etInputOrscan.getText()).trim();
                // A blank input sets every stored rule key to null, so onCreate later finds no
                // saved code and hides nothing but the table.
                if ("".equals(StrInputScan.trim())) {
                    //输入为空，清除所有规则
                    pref.putString(pref.CodeStr, null);
                    pref.putString(pref.CodeFormat, null);
                    pref.putString(pref.BlanceSign, null);
                    pref.putString(pref.MoneyPrecise, null);
                    pref.putString(pref.WeightPrecise, null);
                    pref.commit();
                    tablely.setVisibility(View.GONE);
                    Toast.makeText(mContext, "识别规则已清空！", Toast.LENGTH_LONG).show();
                } else if (StrInputScan.length() != 13 & StrInputScan.length() != 18) {
                    //长度不符合
                    if (!eleWeightDialog.isShowing()) {
                        eleWeightDialog.show();
                    }
                } else if (!StrInputScan.matches("\\d+")) {
                    Toast.makeText(mContext, "条码只能包含数字！", Toast.LENGTH_LONG).show();
                } else {
                    tablely.setVisibility(View.VISIBLE);
                    if (StrInputScan.length() == 13) {
                        // Digits 0 and 1 are the scale identifier; a "69" prefix returns before
                        // any field is filled or anything is saved.
                        String ScaleIdentify = StrInputScan.substring(0, 2);
                        if ("69".equals(ScaleIdentify)) {
                            Toast.makeText(mContext, "秤标识不可以用69开头！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        tvScaleIdentify.setText(ScaleIdentify);
                        tvItemCode.setText(StrInputScan.substring(2, 7));
                        // A 13-digit code is read with the rule now shown in tvRule, not with the
                        // saved one.
                        String ruleStr = tvRule.getText().toString();
                        if ("13位金额码".equals(ruleStr)) {
                            trWeight.setVisibility(View.GONE);
                            trMoney.setVisibility(View.VISIBLE);
                            // The raw digits such as "01234" are shown; a scaled value appears
                            // only once a place count is picked from the money menu.
                            String moneyStr = StrInputScan.substring(7, 12);//金额
                            getMoney(moneyStr);
                            // Resetting Sweight keeps the weight menu closed until a code with a
                            // weight part is recognized.
                            Sweight = new String[4];

                            tvMoney.setText(moneyStr);
                            tvCheckcode.setText(StrInputScan.substring(12, 13));

                            pref.putString(pref.CodeStr, StrInputScan);
                            pref.putString(pref.CodeFormat, "13位金额码");
                            pref.putString(pref.BlanceSign, ScaleIdentify);
                            // Mpostion is whatever onCreate restored or the money menu last set,
                            // and 0 if neither happened.
                            pref.putString(pref.MoneyPrecise, "" + Mpostion);
                            // This rule has no weight part, so WeightPrecise is stored empty.
                            pref.putString(pref.WeightPrecise, "");
                            pref.commit();
                            Toast.makeText(mContext, "规则识别成功，已保存！", Toast.LENGTH_LONG).show();
                        } else if ("13位重量码".equals(ruleStr)) {
                            trWeight.setVisibility(View.VISIBLE);
                            trMoney.setVisibility(View.GONE);
                            String weightStr = StrInputScan.substring(7, 12);//重量
                            getWeight(weightStr);
                            Smoney = new String[3];
                            tvWeight.setText(weightStr);
                            tvCheckcode.setText(StrInputScan.substring(12, 13));

                            pref.putString(pref.CodeStr, StrInputScan);
                            pref.putString(pref.CodeFormat, "13位重量码");
                            pref.putString(pref.BlanceSign, ScaleIdentify);
                            pref.putString(pref.MoneyPrecise, "");
                            pref.putString(pref.WeightPrecise, "" + Wpostion);
                            pref.commit();
                            Toast.makeText(mContext, "规则识别成功，已保存！", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(mContext, "条码长度不够18位，请检查！", Toast.LENGTH_LONG).show();
                    } else if (StrInputScan.length() == 18) {
                        // An 18-digit code ignores the chosen rule and switches tvRule to the
                        // 18-digit rule itself.
                        String ScaleIdentify = StrInputScan.substring(0, 2);
                        if ("69".equals(ScaleIdentify)) {
                            Toast.makeText(mContext, "秤标识不可以用69开头！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        tvScaleIdentify.setText(ScaleIdentify);
                        tvItemCode.setText(StrInputScan.substring(2, 7));
                        trWeight.setVisibility(View.VISIBLE);
                        trMoney.setVisibility(View.VISIBLE);

                        String weightStr = StrInputScan.substring(7, 12);//重量
                        getWeight(weightStr);
                        tvWeight.setText(weightStr);

                        String moneyStr = StrInputScan.substring(12, 17);//金额
                        getMoney(moneyStr);
                        tvMoney.setText(moneyStr);
                        tvCheckcode.setText(StrInputScan.substring(17, 18));

                        pref.putString(pref.CodeStr, StrInputScan);
                        pref.putString(pref.CodeFormat, "18位重量金额码");
                        tvRule.setText("18位重量金额码");
                        pref.putString(pref.BlanceSign, ScaleIdentify);
                        pref.putString(pref.MoneyPrecise, "" + Mpostion);
                        pref.putString(pref.WeightPrecise, "" + Wpostion);
                        pref.commit();
                        Toast.makeText(mContext, "规则识别成功，已保存！", Toast.LENGTH_LONG).show();

                    }

                }
                break;
        }
    }

    /*
        获取重量精确位数
     */
    public void getWeight(String s) {
        // The digits were already checked by verify; parsing drops leading zeros, so "01500"
        // becomes 1500 and the loop yields "1500.0", "150.0", "15.0", "1.5".
        int weight = Integer.parseInt(s);//重量
        for (int i = 0; i < 4; i++)
            Sweight[i] = "" + weight * 1.0 / Math.pow(10, i);
    }

    /*
        获取金额精确位数
    */
    public void getMoney(String s) {
        // Gives three money candidates: "01234" yields "1234.0", "123.4", "12.34".
        int money = Integer.parseInt(s);//金额
        for (int i = 0; i < 3; i++)
            Smoney[i] = "" + money * 1.0 / Math.pow(10, i);
    }

    /*
     输入框输入数字监听
 */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit stamps cur_time and replaces any pending webthread run with a new one
            // delaytime ms later, so only the last edit of a quick burst, such as a scanner
            // filling the field, switches the icons.
            Log.i(Tag, "afterTextChanged " + s.toString());
            cur_time = System.currentTimeMillis();
            // handler is declared below the watcher, but it is set when the instance is built,
            // before onCreate adds this listener.
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }

    };
    long cur_time;
    /**
     * Debounce delay in milliseconds, used both for posting webthread and for the elapsed-time
     * check in it.
     */
    int delaytime = 200;

    //条码输入
    private Handler handler = new Handler();

    /**
     * webthread is never started as a thread; it is only posted to handler as a Runnable, so run
     * executes on the main thread, where the activity was built, and may touch views.
     */
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {

            long time = System.currentTimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Acts only when at least delaytime ms have passed since the last edit.
            if (time - cur_time >= delaytime) {

                String StrInput = "" + etInputOrscan.getText();
                // Blank text or the literal "null" counts as empty and brings back the scan icon.
                if (!("".equals(StrInput.trim()) || "null".equals(StrInput.trim()))) {
                    ivScan.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivScan.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(View.GONE);
                }

            }
        }
    });


    /**
     * Built in onCreate and shown by verify when the input length is wrong.
     */
    EleWeightDialog eleWeightDialog;


}
