/*
 * Binds a list of Item objects to scan rows that show name, code and price. Items whose
 * MeasureFlag is "p" get a quantity field with add and subtract buttons; other items get weight
 * and amount fields. When a field gains focus, the focus listener fills the public editing state
 * (currentIndex, currentStr, currentKg, currentAmount, inputStr, inputType). getView shows that
 * state instead of stored values for the row at currentIndex while showInput is true. Add,
 * subtract and focus events go to the external OperatorListenner, and each bind recomputes every
 * weighed item's saleMoney.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.lang.reflect.Method;
import java.util.List;

public class ItemScanAdapter extends BaseAdapter {
    private List<Item> chooseItem;
    private Context mContext;
    /**
     * Position of the row whose field last gained focus; -1 until the first focus.
     */
    public int currentIndex = -1;
    /**
     * Text for the focused row's quantity, weight and amount fields, shown by getView only while
     * showInput is true.
     */
    public String currentStr = "";
    public String currentKg = "";
    public String currentAmount = "";
    public Boolean showInput = false;
    /**
     * Starting text of the focused field, emptied when it is "0" or "0.0".
     */
    public String inputStr = "";
    /**
     * Which field has focus: 1 quantity, 2 weight, 3 amount, -1 before any focus.
     */
    public int inputType = -1;
    /**
     * Every call site checks for null, so events are dropped when no listener is set.
     */
    public OperatorListenner listenner = null;

    SharedPreUtil pref;

    /**
     * add and des receive the clicked button and row position; put is called after a field gains
     * focus and the editing state has been filled.
     */
    public interface OperatorListenner {
        void add(View v, int postion);

        void des(View v, int postion);

        void put();
    }

    public ItemScanAdapter(Context ctx, List<Item> chooseItem) {
        mContext = ctx;
        this.chooseItem = chooseItem;
        // Read on every bind and focus change for the WeightPrecise and MoneyPrecise settings.
        pref = new SharedPreUtil(ctx);
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return chooseItem == null ? 0 : chooseItem.size();
    }

    @Override
    public Object getItem(int i) {
        return chooseItem == null ? null : chooseItem.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHoder viewHoder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item, null);
            viewHoder = new ViewHoder();
            viewHoder.llFun = (LinearLayout) view.findViewById(R.id.llFun);
            viewHoder.llAll = (LinearLayout) view.findViewById(R.id.llAll);
            viewHoder.llWeight = (LinearLayout) view.findViewById(R.id.llWeight);
            viewHoder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHoder.tvCode = (TextView) view.findViewById(R.id.tvCode);
            viewHoder.ivLine = (ImageView) view.findViewById(R.id.ivLine);
            viewHoder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            viewHoder.tvDes = (TextView) view.findViewById(R.id.tvDes);
            viewHoder.etKg = (EditText) view.findViewById(R.id.etKg);
            viewHoder.etNum = (EditText) view.findViewById(R.id.etNum);
            viewHoder.etAmount = (EditText) view.findViewById(R.id.etAmount);
            viewHoder.tvAdd = (TextView) view.findViewById(R.id.tvAdd);
            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        // Runs on every bind, so a recycled row's fields also keep the soft keyboard suppressed.
        initEdittext(viewHoder.etNum);
        initEdittext(viewHoder.etKg);
        initEdittext(viewHoder.etAmount);

        Item item = chooseItem.get(i);
        int pos = i;

        viewHoder.tvName.setText(item.ItemName);
        viewHoder.tvCode.setText(item.ItemCode);
        // Example: SalePrice 12.5 with UnitName "kg" shows "12.5/kg"; with no unit it shows
        // "12.5".
        if (TextUtils.isEmpty(item.UnitName)) {
            viewHoder.tvPrice.setText(item.SalePrice + "");
        } else {
            viewHoder.tvPrice.setText(item.SalePrice + "/" + item.UnitName);
        }
        // Case-insensitive, so "P" also counts as a counted item without a weight row.
        if (!item.MeasureFlag.equalsIgnoreCase("p")) {
            if (currentIndex == i) {
                viewHoder.llWeight.setVisibility(View.VISIBLE);
                viewHoder.etKg.setText(currentKg);
                viewHoder.etAmount.setText(currentAmount);
            } else {
                viewHoder.llWeight.setVisibility(View.GONE);
            }
        } else {
            viewHoder.llWeight.setVisibility(View.GONE);
        }

        // Hidden by default and shown again below only for "p" items, because a recycled view may
        // still show it.
        viewHoder.llFun.setVisibility(View.GONE);


        // Values come from the first entry with this ItemCode, which is the row's own item unless
        // an earlier entry shares the code.
        for (Item it : chooseItem) {
            if (it.ItemCode.equals(item.ItemCode)) {
                if (!item.MeasureFlag.equalsIgnoreCase("p")) {
                    viewHoder.llWeight.setVisibility(View.VISIBLE);

                    //点击状态
                    if (currentIndex == i && showInput) {
                        viewHoder.etKg.setText(currentKg);
                        viewHoder.etAmount.setText(currentAmount);
                    } else {
                        //SaleQty小数位数
                        String WP = pref.getShare().getString(SharedPreUtil.WeightPrecise, "");
                        // With WeightPrecise set, the raw double text is shown, e.g. "1.5";
                        // otherwise it goes through ExtFunc.parseMYDouble.
                        if (!"".equals(WP)) {
                            viewHoder.etKg.setText(it.SaleQty + "");
                        } else {
                            viewHoder.etKg.setText(ExtFunc.parseMYDouble(it.SaleQty + ""));
                        }

                        //钱数小数位
                        String MP = pref.getShare().getString(SharedPreUtil.MoneyPrecise, "");
                        // Money is rounded to MoneyPrecise places, or 2 when unset; e.g. SaleQty
                        // 1.5 and SalePrice 4.0 pass 6.0 to ExtFunc.round.
                        if ("".equals(MP)) {
                            it.saleMoney = ExtFunc.round((it.SaleQty * it.SalePrice), 2);
                        } else {
                            it.saleMoney = ExtFunc.round((it.SaleQty * it.SalePrice), Integer.parseInt(MP));
                        }

                        // Binding stores saleMoney on the item itself, and the amount focus
                        // handler later reads it from there.
                        viewHoder.etAmount.setText(it.saleMoney + "");
                    }

                } else {
                    // Counted items show the quantity controls instead of weight fields.
                    viewHoder.llFun.setVisibility(View.VISIBLE);
                    if (currentIndex == i && showInput) {
                        viewHoder.etNum.setText(currentStr);
                    } else {
                        viewHoder.etNum.setText(ExtFunc.parseMYDouble(it.SaleQty + ""));
                    }


                }
                // Stops at the first matching code.
                break;
            }
        }


        // Both buttons share one listener class, which tells them apart by view id.
        viewHoder.tvDes.setOnClickListener(new MyOnclickListenner(viewHoder.etNum, pos, viewHoder.llFun));
        viewHoder.tvAdd.setOnClickListener(new MyOnclickListenner(viewHoder.etNum, pos, viewHoder.llFun));
        // Each bind replaces the recycled view's listeners, so the captured position always
        // matches the row now shown.
        viewHoder.etNum.setOnFocusChangeListener(new myFocusListenner(viewHoder.etNum, i));
        viewHoder.etKg.setOnFocusChangeListener(new myFocusListenner(viewHoder.etKg, i));
        viewHoder.etAmount.setOnFocusChangeListener(new myFocusListenner(viewHoder.etAmount, i));
        return view;
    }

    /**
     * Only gaining focus does anything: the field's starting text is filled from the item, the
     * cursor goes to the end and the listener is told via put.
     */
    public class myFocusListenner implements View.OnFocusChangeListener {
        private EditText et;
        private int pos;

        public myFocusListenner(EditText et, int pos) {
            this.et = et;
            this.pos = pos;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Guards against a stale position after the list has been emptied.
            if ((chooseItem.size() == 0)) {
                return;
            }
            if (hasFocus) {
                //不同输入类型赋值
                switch (v.getId()) {
                    case R.id.etNum:
                        inputType = 1;

                        // Quantity text is formatted like the displayed value: raw when
                        // WeightPrecise is set, otherwise through ExtFunc.parseMYDouble.
                        String WP2 = pref.getShare().getString(SharedPreUtil.WeightPrecise, "");
                        if (!"".equals(WP2)) {
                            currentStr = chooseItem.get(pos).SaleQty + "";
                        } else {
                            currentStr = ExtFunc.parseMYDouble(chooseItem.get(pos).SaleQty + "");
                        }
                        inputStr = currentStr;
                        break;
                    case R.id.etKg:
                        inputType = 2;

                        String WP = pref.getShare().getString(SharedPreUtil.WeightPrecise, "");
                        if (!"".equals(WP)) {
                            currentKg = chooseItem.get(pos).SaleQty + "";
                        } else {
                            currentKg = ExtFunc.parseMYDouble(chooseItem.get(pos).SaleQty + "");
                        }
                        inputStr = currentKg;
                        break;
                    case R.id.etAmount:
                        inputType = 3;

                        // Reads saleMoney as last computed by getView.
                        String MP = pref.getShare().getString(SharedPreUtil.MoneyPrecise, "");
                        if (!"".equals(MP)) {
                            currentAmount = chooseItem.get(pos).saleMoney + "";
                        } else {
                            currentAmount = ExtFunc.parseMYDouble(chooseItem.get(pos).saleMoney + "");
                        }
                        inputStr = currentAmount;
                        break;
                }

                //初始值 处理
                if (inputStr.equals("0") || inputStr.equals("0.0")) {
                    inputStr = "";
                }

                // Both stored values are cleared even if another field got focus, since they may
                // hold zeros from an earlier focus.
                if (currentAmount.equals("0") || currentAmount.equals("0.0")) {
                    currentAmount = "";
                }

                if (currentKg.equals("0") || currentKg.equals("0.0")) {
                    currentKg = "";
                }

                // Set after the values, so a redraw triggered by put sees a complete state for
                // this row.
                currentIndex = pos;
                change(et);


                if (listenner != null) {
                    listenner.put();
                }
            }
        }
    }

    /**
     * Puts the cursor after the last character; EditText content is normally Editable, which is
     * Spannable, so the check passes for it.
     */
    public void change(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * The switch has only a default branch, so any clicked view shows llAll, but only for items
     * whose MeasureFlag is not "p".
     */
    public class AllOnclickListenner implements View.OnClickListener {
        private LinearLayout llAll;
        private int pos;

        public AllOnclickListenner(LinearLayout llAll, int pos) {
            this.llAll = llAll;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            Item item = chooseItem.get(pos);
            switch (v.getId()) {
                default:
                    if (!item.MeasureFlag.equalsIgnoreCase("p")) {
                        llAll.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }


    /**
     * Forwards add and subtract to the listener; the field text is read before the listener runs.
     */
    public class MyOnclickListenner implements View.OnClickListener {
        private EditText etNum;
        private int pos;
        private LinearLayout llFun;

        public MyOnclickListenner(EditText etNum, int pos, LinearLayout llFun) {
            this.etNum = etNum;
            this.pos = pos;
            this.llFun = llFun;
        }

        @Override
        public void onClick(View v) {
            double num = ExtFunc.parseDouble(etNum.getText().toString());
            int i = (int) num;
            switch (v.getId()) {
                case R.id.tvAdd:
                    if (listenner != null) {
                        listenner.add(v, pos);
                    }
                    break;
                case R.id.tvDes:
                    if (listenner != null) {
                        listenner.des(v, pos);
                    }
                    // Hides the quantity controls when the field held exactly 1 before
                    // subtracting, e.g. "1" gives 1 - 1 == 0, while "2" keeps them visible.
                    if (num - 1 == 0) llFun.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Child views looked up once per inflated row and kept in the view tag.
     */
    class ViewHoder {
        LinearLayout llFun;
        LinearLayout llAll;
        LinearLayout llWeight;
        TextView tvName;
        TextView tvCode;
        ImageView ivLine;
        TextView tvPrice;
        TextView tvDes;
        EditText etKg;
        EditText etAmount;
        EditText etNum;
        TextView tvAdd;
    }

    /**
     * editText 是否可编辑、不可编辑
     */
    private void initEdittext(EditText mEtInput) {
        // On API 10 and below, TYPE_NULL blocks keyboard input. Above that, the window keeps the
        // soft keyboard hidden and setShowSoftInputOnFocus(false) is called. mContext must be an
        // Activity because it is cast here.
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {

            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // Looked up by reflection; any failure is printed and ignored, leaving only the
                // window-level hiding.
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
