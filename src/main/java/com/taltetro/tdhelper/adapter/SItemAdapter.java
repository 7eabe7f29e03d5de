/*
 * Binds a list of Item rows to the adapter_item layout with name, code and price, and gives rows
 * found in chooseItem (matched by ItemCode) an editor: a weight and amount pair for items whose
 * MeasureFlag is not "p", or a count field with add and minus buttons for "p" items. Editing state
 * lives in the public fields (currentIndex, currentStr, currentKg, currentAmount, inputStr,
 * inputType, showInput). The focus listener writes these fields and getView reads them back on the
 * next refresh. Add, minus and focus events go to the host through OperatorListenner. The system
 * soft keyboard is suppressed on every bind, and mContext must be an Activity.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.lang.reflect.Method;
import java.util.List;

public class SItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<Item> list;
    /**
     * Items already chosen; getView iterates it on every bind, so it must be non-null.
     */
    private List<Item> chooseItem;//已选商品

    /**
     * Row that last gained focus in one of its fields, or -1 before any focus; getView compares it
     * with the row position.
     */
    public int currentIndex = -1;//当前选中行
    public String currentStr = "";
    public String currentKg = "";
    public String currentAmount = "";
    /**
     * When true and currentIndex matches a chosen row, getView shows the in-progress strings
     * instead of the values stored on the chosen item.
     */
    public Boolean showInput = false;//是否显示输入框


    public String inputStr = "";
    /**
     * Set on focus gain: 1 for the count field, 2 for weight, 3 for amount; stays -1 until a field
     * is focused.
     */
    public int inputType = -1;//当前输入类型


    public OperatorListenner listenner = null;


    public SItemAdapter(List<Item> list,  Context mContext,List<Item> chooseItem) {
        this.list = list;

        this.mContext = mContext;
        this.chooseItem =chooseItem;
    }




    @Override
    public int getCount() {

        return (list == null)?0:list.size();
    }

    @Override
    public Object getItem(int arg0) {

        return (list == null)?null:list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position,  View view, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item,null);
            hoder  = new ViewHoder();

            hoder.llFun = (LinearLayout)view.findViewById(R.id.llFun);
            hoder.llAll = (LinearLayout)view.findViewById(R.id.llAll);
            hoder.llWeight = (LinearLayout)view.findViewById(R.id.llWeight);
            hoder.tvName = (TextView)view.findViewById(R.id.tvName);
            hoder.tvCode = (TextView)view.findViewById(R.id.tvCode);
            hoder.ivLine = (ImageView)view.findViewById(R.id.ivLine);
            hoder.tvPrice = (TextView)view.findViewById(R.id.tvPrice);
            hoder.tvDes = (TextView)view.findViewById(R.id.tvDes);
            hoder.etKg = (EditText)view.findViewById(R.id.etKg);
            hoder.etNum = (EditText)view.findViewById(R.id.etNum);
            hoder.etAmount = (EditText)view.findViewById(R.id.etAmount);
            hoder.tvAdd = (TextView)view.findViewById(R.id.tvAdd);
            view.setTag(hoder);
        }else {
            hoder = (ViewHoder)view.getTag();
        }

        // Runs on every bind, not only on inflate, so the keyboard suppression also applies to
        // recycled rows.
        initEdittext(hoder.etNum);
        initEdittext(hoder.etKg);
        initEdittext(hoder.etAmount);

        final Item item = list.get(position);
        final int pos = position;
        hoder.tvName.setText(item.ItemName);
        hoder.tvCode.setText(item.ItemCode);




        if(TextUtils.isEmpty(item.UnitName)){
            hoder.tvPrice.setText(""+item.SalePrice);


        }else{
            hoder.tvPrice.setText(item.SalePrice+"/"+item.UnitName);


        }


        // The weight row is shown for the focused row even before it is chosen, and must be hidden
        // otherwise because recycled views keep the previous visibility.
        if(!item.MeasureFlag.equalsIgnoreCase("p") && currentIndex == position){
            hoder.llWeight.setVisibility(View.VISIBLE);
            hoder.etKg.setText(currentKg);
            hoder.etAmount.setText(currentAmount);
        }else{
            hoder.llWeight.setVisibility(View.GONE);
        }


        // Reset to hidden on every bind; only the chosen-item loop below turns it back on for "p"
        // items.
        hoder.llFun.setVisibility(View.GONE);

        for(Item i:chooseItem){
            // Only the first chosen entry with a matching code is used, because of the break
            // below.
            if(i.ItemCode.equals(item.ItemCode)){

                if(!item.MeasureFlag.equalsIgnoreCase("p")){
                    hoder.llWeight.setVisibility(View.VISIBLE);
                    // Example: with currentIndex 4 and showInput true, row 4 shows currentKg and
                    // currentAmount while other chosen rows show their stored SaleQty and
                    // saleMoney.
                    if(currentIndex == position && showInput){
                        hoder.etKg.setText(currentKg);
                        hoder.etAmount.setText(currentAmount);
                    }else{
                        hoder.etKg.setText(ExtFunc.parseMYDouble(""+i.SaleQty));
                        hoder.etAmount.setText(ExtFunc.parseMYDouble(""+i.saleMoney));
                    }
                }else{
                    hoder.llFun.setVisibility(View.VISIBLE);
                    if(currentIndex == position && showInput){
                        hoder.etNum.setText(currentStr);
                    }else{
                        hoder.etNum.setText(ExtFunc.parseMYDouble(""+i.SaleQty));
                    }

                }
                break;
            }
        }

        // Both buttons share one listener class, which tells add from minus by the clicked view
        // id.
        hoder.tvDes.setOnClickListener(new MyOnclickListenner(hoder.etNum,pos,hoder.llFun));
        hoder.tvAdd.setOnClickListener(new MyOnclickListenner(hoder.etNum,pos,hoder.llFun));

        // Each listener captures this bind's position, so a recycled view gets fresh listeners for
        // its new row.
        hoder.etNum.setOnFocusChangeListener(new myFocusListenner(hoder.etNum,position));
        hoder.etKg.setOnFocusChangeListener(new myFocusListenner(hoder.etKg,position));
        hoder.etAmount.setOnFocusChangeListener(new myFocusListenner(hoder.etAmount,position));



        return view;
    }

    /**
     * On focus gain it seeds the shared edit strings from the row's stored values, marks the row
     * current, moves the cursor to the end and calls listenner.put(); losing focus does nothing.
     */
    public class myFocusListenner implements View.OnFocusChangeListener{
        private EditText et;
        private  int pos;
        public myFocusListenner(EditText et,int pos){
            this.et =et;
            this.pos =pos;
        }
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b){
                switch (view.getId()){
                    case R.id.etNum:
                        inputType = 1;
                        currentStr =ExtFunc.parseMYDouble(""+list.get(pos).SaleQty);
                        inputStr =currentStr;
                        break;
                    case R.id.etKg:
                        inputType = 2;
                        // The weight field is seeded from SaleQty, the same value the count field
                        // uses; only the amount field reads saleMoney.
                        currentKg =ExtFunc.parseMYDouble(""+list.get(pos).SaleQty);
                        inputStr =currentKg;
                        break;
                    case R.id.etAmount:
                        inputType = 3;
                        currentAmount =ExtFunc.parseMYDouble(""+list.get(pos).saleMoney);
                        inputStr =currentAmount;
                        break;
                }

                // A zero value is shown as empty, so input starts from a blank field instead of
                // after a leading zero.
                if(inputStr.equals("0") || inputStr.equals("0.0")){
                    inputStr ="";
                }
                // Both shared strings are cleared of zeros whichever field gained focus, so a zero
                // left by an earlier focus is also blanked.
                if(currentAmount.equals("0") || currentAmount.equals("0.0")){
                    currentAmount ="";
                }
                if(currentKg.equals("0") || currentKg.equals("0.0")){
                    currentKg ="";
                }

                // Set after the strings are prepared, so put() sees the row index and its values
                // together.
                currentIndex = pos;
                change(et);
                if(listenner != null){
                    listenner.put();
                }

            }
        }
    }

    public class AllOnclickListenner implements View.OnClickListener{
        private LinearLayout llAll;
        private int pos;
        public AllOnclickListenner(LinearLayout llAll,int pos){
            this.llAll = llAll;
            this.pos = pos;
        }
        @Override
        public void onClick(View arg0) {

            Item item = list.get(pos);
            if(!item.MeasureFlag.equalsIgnoreCase("p")){
                llAll.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Handles the add and minus buttons of a count row and forwards them to listenner with the row
     * position; adjusting the quantity is left to the host.
     */
    public class MyOnclickListenner implements View.OnClickListener{
        private EditText etNum;
        private int pos;
        private LinearLayout llFun;


        public MyOnclickListenner(EditText etNum,int pos,LinearLayout llFun){
            this.etNum = etNum;
            this.pos = pos;
            this.llFun = llFun;

        }


        @Override
        public void onClick(View view) {
            // The count is read before the host is notified, so num is the value shown before this
            // click.
            double num = ExtFunc.parseDouble(etNum.getText().toString());
            int num2 = (int)num;
            switch (view.getId()){
                case R.id.tvAdd:


                    if(listenner != null){
                        listenner.add(view,pos);

                    }

                    break;
                case R.id.tvDes:

                    if(listenner != null){
                        listenner.des(view,pos);
                    }

                    // Example: if the field showed "1", num is 1, so this minus click takes the
                    // count to zero and the count row is hidden at once without waiting for a
                    // refresh.
                    if((num -1)==0){
                        llFun.setVisibility(View.GONE);
                    }

                    break;
            }
        }


    }


    class ViewHoder{
        LinearLayout llFun,llAll,llWeight;
        TextView tvName;
        TextView tvCode,tvPrice,tvDes,tvAdd;
        ImageView ivLine;

        EditText etKg,etNum,etAmount;

    }

    /**
     * Hides the soft keyboard for the whole window and, through reflection, calls
     * EditText.setShowSoftInputOnFocus(false) on the field. If the lookup or call fails, the
     * exception is printed and the field keeps its default keyboard behaviour.
     */
    private void initEdittext(EditText mEtInput){

        ((android.app.Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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

    /*
     * 光标放在最后
     */
    public void change(EditText editText) {
        // Called from the focus listener, so the cursor sits after the seeded value.
        Spannable text = editText.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }

    /**
     * Host callbacks: add and des receive the clicked button and the row position, and put is
     * called after a field gains focus and the shared edit state is updated.
     */
    public interface OperatorListenner{

        void add(View v, int pos);
        void des(View v, int pos);
        void put();
    }

    /**
     * Zeros the stored quantity and money of every item in list, not in chooseItem. It does not
     * call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void clearData(){
        for(Item i:list){
            i.SaleQty =0.0;
            i.saleMoney =0.0;
        }
    }
}
