/*
 * Binds a list of Item records to rows that show name, code and price, plus a plus/minus count
 * strip for items whose MeasureFlag is "p" or a weight/amount pair for other items. Rows whose
 * ItemCode matches an entry in the chosen list show the chosen quantity. The public fields
 * currentIndex, currentStr, currentKg, currentAmount, inputStr and inputType hold the state of the
 * field being edited: focus listeners fill them and getView reads them back. The system soft
 * keyboard is kept off each editor, and focusing a field calls the listener's put(), while the
 * minus and plus buttons call des and add with the row position. Precision settings read through
 * SharedPreUtil decide whether quantities are shown as raw doubles or through
 * ExtFunc.parseMYDouble, and how many decimal places money is rounded to.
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

public class ItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<Item> list;
    private List<Item> chooseItem;
    /**
     * -1 means no row has been focused yet; onFocusChange sets it to the focused row's position.
     */
    public int currentIndex = -1;//当前输入项目索引
    public String currentStr = "";//输入项目数量
    public String currentKg = "";
    public String currentAmount = "";
    /**
     * Read only for chosen rows: when true and currentIndex matches the row, the in-progress
     * strings replace the stored quantities.
     */
    public Boolean showInput = false;//是否显示输入界面
    public String inputStr = "";
    /**
     * Set on focus to 1 for the count field, 2 for weight and 3 for amount; stays -1 until a field
     * has been focused.
     */
    public int inputType = -1;

    public OperatorListenner listenner = null;
    public SharedPreUtil pref;

    /**
     * list may be null (the adapter then has no rows), but chooseItem is iterated on every bind,
     * so it must not be null.
     */
    public ItemAdapter(List<Item> list, Context context, List<Item> itemChooseList) {
        super();
        this.list = list;
        mContext = context;
        chooseItem = itemChooseList;
        pref = new SharedPreUtil(mContext);
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are recycled, so every visibility and every listener is set again on each bind rather
     * than only when the view is inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item, null);
            viewHoder = new ViewHoder();

            viewHoder.llFun = (LinearLayout) convertView.findViewById(R.id.llFun);
            viewHoder.llAll = (LinearLayout) convertView.findViewById(R.id.llAll);
            viewHoder.llWeight = (LinearLayout) convertView.findViewById(R.id.llWeight);
            viewHoder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHoder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
            viewHoder.ivLine = (ImageView) convertView.findViewById(R.id.ivLine);
            viewHoder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHoder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
            viewHoder.etKg = (EditText) convertView.findViewById(R.id.etKg);
            viewHoder.etNum = (EditText) convertView.findViewById(R.id.etNum);
            viewHoder.etAmount = (EditText) convertView.findViewById(R.id.etAmount);
            viewHoder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        initEdittext(viewHoder.etNum);
        initEdittext(viewHoder.etKg);
        initEdittext(viewHoder.etAmount);

        Item item = list.get(position);

        viewHoder.tvName.setText(item.ItemName);
        viewHoder.tvCode.setText(item.ItemCode);
        // With SalePrice 3.5 and UnitName "kg" the label reads "3.5/kg"; an empty or null unit
        // shows just "3.5".
        if (TextUtils.isEmpty(item.UnitName)) {
            viewHoder.tvPrice.setText(item.SalePrice + "");
        } else {
            viewHoder.tvPrice.setText(item.SalePrice + "/" + item.UnitName);
        }

        // Both buttons share one listener class that branches on the clicked view's id; etNum is
        // passed so a decrement can read the current count.
        viewHoder.tvDes.setOnClickListener(new MyOnclickListenner(viewHoder.etNum, position, viewHoder.llFun));
        viewHoder.tvAdd.setOnClickListener(new MyOnclickListenner(viewHoder.etNum, position, viewHoder.llFun));

        //判断计量类型

        if (!item.MeasureFlag.equalsIgnoreCase("p") && (currentIndex == position)) {
            viewHoder.llWeight.setVisibility(View.VISIBLE);
            viewHoder.etKg.setText(currentKg);
            viewHoder.etAmount.setText(currentAmount);
        } else {
            viewHoder.llWeight.setVisibility(View.GONE);
        }

        // The count strip starts hidden and is shown below only for a chosen piece-count item.
        viewHoder.llFun.setVisibility(View.GONE);

        // The item is looked up by ItemCode; the first match wins because of the break, so later
        // duplicates in chooseItem are not used for display.
        for (Item next : chooseItem) {
            if (!next.ItemCode.equals(item.ItemCode))
                continue;

            if (!item.MeasureFlag.equalsIgnoreCase("p")) {
                viewHoder.llWeight.setVisibility(View.VISIBLE);
                if (currentIndex == position && showInput) {
                    viewHoder.etKg.setText(currentKg);
                    viewHoder.etAmount.setText(currentAmount);
                } else {

                    // An empty WeightPrecise shows SaleQty through parseMYDouble; any non-empty
                    // value shows the raw double text.
                    String weightPrecise = pref.getShare().getString(SharedPreUtil.WeightPrecise, "");
                    if (!"".equals(weightPrecise)) {
                        viewHoder.etKg.setText("" + next.SaleQty);
                    } else {
                        viewHoder.etKg.setText(ExtFunc.parseMYDouble("" + next.SaleQty));
                    }

                    // Money is rounded to 2 places when MoneyPrecise is empty, else to the stored
                    // number of places; a non-numeric stored value makes parseInt throw. For
                    // example, SaleQty 1.25 times SalePrice 3.2 gives 4.0 before rounding. The
                    // result is written into next.saleMoney, which the amount focus handler reads
                    // later.
                    String moneyPrecise = pref.getShare().getString(SharedPreUtil.MoneyPrecise, "");
                    if ("".equals(moneyPrecise)) {
                        next.saleMoney = ExtFunc.round(next.SaleQty * next.SalePrice, 2);
                    } else {
                        next.saleMoney = ExtFunc.round(next.SaleQty * next.SalePrice, Integer.parseInt(moneyPrecise));
                    }

                    viewHoder.etAmount.setText(next.saleMoney + "");
                }
            } else {
                viewHoder.llFun.setVisibility(View.VISIBLE);
                if (currentIndex == position && showInput) {
                    viewHoder.etNum.setText(currentStr);
                } else {
                    viewHoder.etNum.setText(ExtFunc.parseMYDouble("" + next.SaleQty));
                }
            }

            break;
        }

        // Only the last row drops its divider.
        if (position == list.size() - 1) {
            viewHoder.ivLine.setVisibility(View.GONE);
        } else {
            viewHoder.ivLine.setVisibility(View.VISIBLE);
        }

        // New focus listeners capture this bind's position and replace those left from the view's
        // previous row.
        viewHoder.etNum.setOnFocusChangeListener(new myFocusListenner(viewHoder.etNum, position));
        viewHoder.etKg.setOnFocusChangeListener(new myFocusListenner(viewHoder.etKg, position));
        viewHoder.etAmount.setOnFocusChangeListener(new myFocusListenner(viewHoder.etAmount, position));

        return convertView;
    }

    //设置不调用系统键盘
    private void initEdittext(final EditText mEtInput) {
        // On SDK 10 and below, TYPE_NULL removes text input. Above that, the window hides the
        // keyboard and setShowSoftInputOnFocus(false) is called through reflection; any failure
        // there is printed and binding goes on. mContext must be an Activity, or the cast throws.
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) mContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Moves the cursor to the end of the text; the move happens only when the text is Spannable.
     */
    public void change(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Cached in the row view's tag so findViewById runs only when a view is first inflated.
     */
    class ViewHoder {
        LinearLayout llFun, llAll, llWeight;
        TextView tvName, tvCode, tvPrice, tvDes, tvAdd;
        ImageView ivLine;
        EditText etKg, etNum, etAmount;
    }

    /**
     * add and des receive the clicked view and row position; put is called after the focus handler
     * has stored the edit state.
     */
    public interface OperatorListenner {
        void add(View view, int position);

        void des(View view, int position);

        void put();
    }

    //功能区点击
    public class MyOnclickListenner implements View.OnClickListener {
        private EditText etNum;
        private int pos;
        private LinearLayout llFun;

        public MyOnclickListenner(EditText etNum, int pos, LinearLayout lv) {
            this.etNum = etNum;
            this.pos = pos;
            this.llFun = lv;
        }

        @Override
        public void onClick(View v) {
            // The value is read before des runs, so the strip hides when the field showed exactly
            // 1 at click time.
            double i = ExtFunc.parseDouble(etNum.getText().toString());
            int num = (int) i;
            switch (v.getId()) {
                case R.id.tvDes:
                    if (listenner != null) {
                        listenner.des(v, pos);
                    }

                    if (i - 1.0 == 0) {
                        llFun.setVisibility(View.GONE);
                    }

                    break;
                case R.id.tvAdd:
                    if (listenner != null) {
                        listenner.add(v, pos);
                    }
                    break;
            }
        }
    }

    public class myFocusListenner implements View.OnFocusChangeListener {
        private EditText et;
        private int pos;

        public myFocusListenner(EditText et, int pos) {
            this.et = et;
            this.pos = pos;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is handled; losing focus does nothing.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.etNum:
                        inputType = 1;
                        String weightPrecise = pref.getShare().getString(SharedPreUtil.WeightPrecise, "");
                        // Uses the same precision rule as getView, so the edit string matches what
                        // the row displayed.
                        if (!"".equals(weightPrecise)) {
                            currentStr = "" + list.get(pos).SaleQty;
                        } else {
                            currentStr = ExtFunc.parseMYDouble("" + list.get(pos).SaleQty);
                        }
                        inputStr = currentStr;
                        break;
                    case R.id.etKg:
                        inputType = 2;
                        String weightPrecise2 = pref.getShare().getString(SharedPreUtil.WeightPrecise, "");
                        if (!"".equals(weightPrecise2)) {
                            currentKg = "" + list.get(pos).SaleQty;
                        } else {
                            currentKg = ExtFunc.parseMYDouble("" + list.get(pos).SaleQty);
                        }
                        inputStr = currentKg;
                        break;
                    case R.id.etAmount:
                        inputType = 3;
                        String moneyPrecise2 = pref.getShare().getString(SharedPreUtil.MoneyPrecise, "");
                        if (!"".equals(moneyPrecise2)) {
                            currentAmount = "" + list.get(pos).saleMoney;
                        } else {
                            currentAmount = ExtFunc.parseMYDouble("" + list.get(pos).saleMoney);
                        }
                        inputStr = currentAmount;
                        break;
                }

                // Zero values are cleared so editing starts empty, e.g. SaleQty 0.0 gives "0.0",
                // which becomes "". Only the exact texts "0" and "0.0" match, so "0.00" stays, and
                // currentStr itself is not cleared.
                if (inputStr.equals("0") || inputStr.equals("0.0")) {
                    inputStr = "";
                }

                if (currentAmount.equals("0") || currentAmount.equals("0.0")) {
                    currentAmount = "";
                }

                if (currentKg.equals("0") || currentKg.equals("0.0")) {
                    currentKg = "";
                }

                // The index and strings are stored before put() is called, so the listener sees
                // this row's state.
                currentIndex = pos;

                change(et);
                // The field is made unfocusable while put() runs and focusable again afterwards.
                // setFocusable(false) also turns off focus in touch mode, so that is restored
                // explicitly.
                et.setFocusable(false);

                if (listenner != null) {
                    listenner.put();
                }

                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
            }
        }
    }

    //非计件商品点击时显示布局
    public class AllOnclickListenner implements View.OnClickListener {
        private LinearLayout llAll;
        private int pos;

        public AllOnclickListenner(LinearLayout llAll, int pos) {
            this.llAll = llAll;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            Item item = list.get(pos);
            if (!item.MeasureFlag.equalsIgnoreCase("p")) {
                llAll.setVisibility(View.VISIBLE);
            }
        }
    }
}
