/*
 * Screen for creating a new goods item. It fills its form from an Item passed in the launching
 * intent and the locally stored categories. When Constant.isLsPro is set, it fetches server
 * default values on a background executor and merges them into the form. Saving sends the edited
 * item to the server on a worker thread. The single handler `handle` receives the results on the
 * UI thread, stores the created item locally and finishes with a result carrying its code.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CommonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.GoodsManagerHttp;
import com.taltetro.tdhelper.net.HttpHelper;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemActivity extends BaseActivity{
    private RelativeLayout rlType;
    private EditText etCode,etName,etPrice,etCost;
    private KeyBoardView keyView;
    private Context mContext;
    private LinearLayout llKey;
    private StringBuffer mInputString = new StringBuffer("");
    private EditText etCurrent;
    private TextView tvSave,tvType;
    public static final int ADD_ITEM_SUC_MSG = 12;
    /**
     * Locally stored categories, loaded once in initView; listName holds their names at the same
     * indexes, so a spinner position picks both the label and the CategoryId.
     */
    private List<Category> list;
    private String[] listName ;
    private SpinnerMoreFuncMenu menu;
    private Item item;
    private Intent intent;
    /**
     * Written by the saveItem worker thread and read by the ADD_ITEM_SUC_MSG branch of the
     * handler; it holds the server's CreatedItem object between the two.
     */
    private JSONObject obj;
    private GoodsManagerHttp goodsManagerHttp;
    /**
     * Single-thread executor used only for the default-value request.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Request flag passed with the default-value request.
     */
    private static final int FlagGetNewDefaultItem = 10020231;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additem);
        setTColor(this, getResources().getColor(R.color.white_color));
        mContext = this;
        // initView must run first, because it loads `item` from the intent, and creatDefaultItem
        // later reads item.ItemCode and item.CategoryId.
        initView();
        getDefaultItems();
    }

    /**
     * 获取新建商品属性默认值
     */
    private void getDefaultItems() {
        // Without this flag no defaults are requested, and the form keeps the values from the
        // intent and the first category.
        if (Constant.isLsPro){
            goodsManagerHttp = new GoodsManagerHttp(this,handle);
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    goodsManagerHttp.GetNewDefaultItem(FlagGetNewDefaultItem,"client/clientitems/defaultvalues");
                }
            });
            // Shutting down lets the queued default-value request finish without holding onCreate.
            // After shutdown this executor accepts no more tasks, so it
            // can run only this single request.
            executorService.shutdown();
        }
    }

    /**
     * Created while the activity is being built on the main thread, so this handler uses the main
     * looper and all UI work in it happens on the UI thread. It is also handed to the network
     * helpers; within this class only 1002 and ADD_ITEM_SUC_MSG are posted.
     */
    private Handler handle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1000://新建默认值
                    creatDefaultItem(msg.obj.toString());
                    break;
                case 1001://异步操作出错误
                case 1002:
                    ProgressBarUtil.dismissBar();
                    // A null or empty error text falls back to a generic message, so the dialog is
                    // never blank.
                    String errMsg = msg.obj == null ? null : msg.obj.toString();
                    if (TextUtils.isEmpty(errMsg)){
                        errMsg = "出错了";
                    }else{
                        errMsg = msg.obj.toString();
                    }
                    MessageDialog dDialog = new MessageDialog(mContext, errMsg);
                    dDialog.show();
                    break;
                case ADD_ITEM_SUC_MSG:
                    ProgressBarUtil.dismissBar();
                    Gson gson = new Gson();
                    // The local record is built from the server's reply, not from the form, so
                    // server-assigned fields end up in the saved model.
                    Item model = gson.fromJson(obj.toString(), Item.class);
                    try {
                        model.ItemId = obj.getLong("Id");//上传后得到的ItemId添加到数据实体类中
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new item starts with its original price equal to its sale price.
                    model.OriginalPrice = model.SalePrice;
                    model.save();
                    Intent intent = new Intent();
                    intent.putExtra("code",model.ItemCode);
                    // The caller receives result code 125 with the new item's code under "code".
                    setResult(125, intent);
                    finish();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /*
    * 用返回的默认值初始化商品,保留条形码和所选分类
    * */
    private void creatDefaultItem(String jsonMsg){
        try {
            JSONObject jsobj = new JSONObject(jsonMsg);
            // Only Code 0 is applied; any other code leaves the form and `item` unchanged, as does
            // a JSON parse error.
            int code = jsobj.getInt("Code");
            if (code == 0){
                JSONObject jsonItem = jsobj.getJSONObject("Item");//得到对应的Item
                Gson gson = new Gson();
                //先把条形码跟所选分类id保存
                String ItemCode = item.ItemCode;
                long categoryId = item.CategoryId;
                item = gson.fromJson(jsonItem.toString(), Item.class);//再进行新数据源的初始化
                item.ItemCode = ItemCode;
                String categoryName = CommonUtil.Null2emptyStr(jsonItem.optString("CategoryName"));
                // A category name from the server is shown, and the server's CategoryId is kept.
                // When the name is empty, the id chosen on this screen is restored. For example,
                // an empty name with a chosen id of 7 keeps 7 on the rebuilt item.
                if (!"".equals(categoryName)){
                    tvType.setText(categoryName);
                }else{
                    item.CategoryId =  categoryId;
                }
                // The cost field now shows PurcPrice, while initView filled it from MinPrice.
                etCost.setText(String.valueOf(item.PurcPrice));
                etPrice.setText(String.valueOf(item.SalePrice));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        etName = (EditText) findViewById(R.id.etName);
        etCode = (EditText) findViewById(R.id.etCode);
        etPrice = (EditText) findViewById(R.id.etPrice);
        etCost = (EditText) findViewById(R.id.etCost);
        tvSave = (TextView) findViewById(R.id.tvSave);
        llKey = (LinearLayout) findViewById(R.id.llKey);
        rlType = (RelativeLayout) findViewById(R.id.rlType);
        tvType = (TextView) findViewById(R.id.tvType);
        intent = getIntent();
        // The launching intent must carry a Serializable Item under "item"; every field below
        // reads from it.
        item = (Item) intent.getExtras().getSerializable("item");
        etName.setText(item.ItemName);
        etCode.setText(item.ItemCode);
        etCost.setText(item.MinPrice+"");
        etPrice.setText(item.SalePrice+"");
        RelativeLayout ivBack = (RelativeLayout) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backOut();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItem();
            }
        });
        list = Category.listAll(Category.class);
        // With no stored categories only an alert is shown, no picker is attached, and CategoryId
        // stays as the intent supplied it.
        if (list.size() == 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "需要先下载商品类别才能建档");
        } else {
            listName = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                listName[i] = list.get(i).Name;
            }
            // The first category is preselected, so an item saved without opening the picker goes
            // to list index 0.
            tvType.setText(listName[0]);
            item.CategoryId = list.get(0).CategoryId;
            rlType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    TextView t = (TextView) findViewById(R.id.tvType);
                    int width = t.getWidth();
                    menu = new SpinnerMoreFuncMenu(mContext,listName,new SpinnerMoreFuncMenu.OnSelectItemListener() {

                        @Override
                        public void onSelectItem(String funcName, int pos) {
                            // pos indexes both list and listName, which were filled in the same
                            // order.
                            item.CategoryId = list.get(pos).CategoryId;
                            menu.dismiss();
                            menu = null;
                            tvType.setText(listName[pos]);
                        }
                    });
                    menu.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    // Shifts the drop-down left from the row's edge. For example, a 600 px wide
                    // label and 145 dp at density 2 (290 px) give an x offset of 310 px.
                    menu.showAsDropDown(arg0, width - ExtFunc.dip2px(mContext, 145), 0);
                }
            });
        }
    }

    private void saveItem(){
        // The progress bar is dismissed by the handler, either on success or in the 1002 error
        // branch.
        ProgressBarUtil.showBar(mContext,mContext.getString(R.string.PosAddSaleDialog_add_item_loading));
        new Thread() {
            public void run() {
                try {
                    JSONObject jo_result = null;
                    jo_result = HttpHelper.RequestWithReturn(mContext, "client/clientitems/ItemCreate", itemCreate(item), handle);
                    if (jo_result != null) {
                        // obj is assigned before the message is posted, so the handler finds it
                        // already set when it runs.
                        obj = new JSONObject(jo_result.get("CreatedItem").toString());
                        handle.sendMessage(handle.obtainMessage(ADD_ITEM_SUC_MSG));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a missing CreatedItem key, reaches the UI as error
                    // 1002 with the exception's message.
                    handle.sendMessage(handle.obtainMessage(1002,e.getMessage()));
                }
            };
        }.start();
    }

    private void onNumberClicked(String input) {
        mInputString.delete(0, mInputString.length());
        mInputString.append(etCurrent.getText().toString());
        int index = mInputString.indexOf(".");
        if (index < 0) {
            mInputString.append(input);
            etCurrent.setText(mInputString.toString());
        } else {
            if (index + 1 == mInputString.length() || mInputString.length() == index + 2) {
                if (!input.equalsIgnoreCase(".")) {
                    mInputString.append(input);
                    etCurrent.setText(mInputString.toString());
                }
            }
        }
    }


    private void initEdittext(EditText mEtInput) {
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) mContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
     * Moves the cursor to the end of the text. Text that is not Spannable is left unchanged.
     */
    public void change(EditText editText2) {
        CharSequence text = editText2.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public JSONObject itemCreate(Item createdItem) throws Exception {
        String codeStr = etCode.getText().toString().trim();
        String nameStr = etName.getText().toString().trim();
        String outPrice = etPrice.getText().toString().trim();
        String inPrice = etCost.getText().toString().trim();
        // Writes the trimmed form values into the passed Item itself, so the activity's `item`
        // holds the same edits after this call.
        createdItem.ItemCode = codeStr;
        createdItem.ItemName = nameStr;
        createdItem.SalePrice = ExtFunc.parseDouble(outPrice);
        createdItem.PurcPrice = ExtFunc.parseDouble(inPrice);
        // An empty DeductType or IsDiscount becomes "N". Status becomes "0" when it is empty or
        // null.
        if ("".equals(createdItem.DeductType)){
            createdItem.DeductType = "N";
        }
        if ("".equals(createdItem.IsDiscount)){
            createdItem.IsDiscount = "N";
        }
        if ("".equals(createdItem.Status)||createdItem.Status==null){
            createdItem.Status = "0";
        }
        JSONObject param = HttpHelper.getPostJson(mContext);
        // String.replace renames every occurrence in the serialized text, so a key "ItemId":5 is
        // sent as "Id":5. The success handler reads "Id" back into ItemId.
        String newItemStr = JSONUtils.toJSON(createdItem).toString().replace("ItemId","Id");
        param.put("Item", new JSONObject(newItemStr));
        param.put("ItemVendor"," ");

        return param;
    }


    private void HideInputMethod(EditText et) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            et.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void backOut() {
        // Asks for confirmation. Only the confirm action closes the screen, and cancel leaves the
        // form as it is.
        MessageDialog dialog = new MessageDialog(mContext, "当前正在新建商品,确定要取消吗?", "确定", "取消", 0);
        dialog.listenner = new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                finish();
            }

            @Override
            public void cancel() {

            }
        };
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same confirmation as the on-screen back button.
        backOut();
    }


}
