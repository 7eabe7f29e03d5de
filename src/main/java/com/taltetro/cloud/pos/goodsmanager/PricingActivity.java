/*
 * Lets the user edit one goods item's purchase, retail, minimum and five VIP prices and send them
 * to the server. onCreate reads the Item extra and starts a background thread that queries the
 * item's details; the reply comes back to priceHandler, which fills the edit boxes. The save click
 * copies non-empty boxes into the shared item, checks the retail price against the minimum and
 * purchase prices, then PriceSave sends the item on another thread, whose result also lands in
 * priceHandler. The item field is shared by onCreate, the handler and the click code, and the
 * handler replaces it once the detail reply succeeds.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.GoodsManagerHttp;

import org.json.JSONObject;

public class PricingActivity extends Activity {

    /**
     * Item being priced: first the intent extra, whose ItemId drives the detail query, then a
     * fresh Item built from the successful reply and sent by PriceSave.
     */
    Item item;
    @BindView(R.id.iv_mvip_arrow)
    ImageView ivMvipArrow;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_buyPrice)
    EditText etBuyPrice;
    @BindView(R.id.ly_buyPrice_view)
    LinearLayout lyBuyPriceView;
    @BindView(R.id.et_retailPrice)
    EditText etRetailPrice;
    @BindView(R.id.ly_retailPrice_view)
    LinearLayout lyRetailPriceView;
    @BindView(R.id.et_minPrice)
    EditText etMinPrice;
    @BindView(R.id.ly_minPrice_view)
    LinearLayout lyMinPriceView;
    @BindView(R.id.et_vipPrice)
    EditText etVipPrice;
    @BindView(R.id.ly_morevipPrice)
    LinearLayout lyMorevipPrice;
    @BindView(R.id.et_vipPrice2)
    EditText etVipPrice2;
    @BindView(R.id.et_vipPrice3)
    EditText etVipPrice3;
    @BindView(R.id.et_vipPrice4)
    EditText etVipPrice4;
    @BindView(R.id.et_vipPrice5)
    EditText etVipPrice5;
    @BindView(R.id.ly_vipMore)
    LinearLayout lyVipMore;
    @BindView(R.id.tv_save)
    TextView tvSave;

    /**
     * Set to this activity in onCreate; the handler's progress bar, toasts and dialogs all use it.
     */
    public Context mContext;
    public GoodsManagerHttp goodsMhttp;

    /**
     * Request codes that come back in arg1 of a reply message, so the handler can tell the detail
     * query from the price update.
     */
    public static final int FlayInitqueryDetail = 10012;
    public static final int QuickPricing = 12321;

    /**
     * Handles reply messages by msg.what: 1000 carries a JSON body in obj and the request code in
     * arg1, while 1001, 1002 and 1007 each show an alert whose title differs and whose text is
     * obj. Every one of these cases dismisses the progress bar first.
     */
    private final Handler priceHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    switch (msg.arg1) {
                        case FlayInitqueryDetail:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // Code 0 means success; any other code shows the server's Message
                                // in a long toast and leaves the boxes untouched.
                                if (jsobj.optInt("Code") == 0) {
                                    JSONObject itemjs = jsobj.optJSONObject("Item");
                                    // Fields of the intent Item are not copied over; from here on,
                                    // save sends only what this block and the save click set.
                                    item = new Item();
                                    item.ItemId = itemjs.optLong("Id");
                                    item.PurcPrice = itemjs.optDouble("PurcPrice");
                                    // Concatenating a double gives text such as 12.0 for a price
                                    // of 12.
                                    etBuyPrice.setText(item.PurcPrice + "");
                                    item.SalePrice = itemjs.optDouble("SalePrice");
                                    etRetailPrice.setText(item.SalePrice + "");
                                    //延时进行edit编辑框的获取焦点操作
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            etRetailPrice.setFocusable(true);
                                            etRetailPrice.setFocusableInTouchMode(true);
                                            etRetailPrice.requestFocus();
                                            // Selecting all lets the first typed digits replace
                                            // the loaded retail price instead of appending to it;
                                            // showSoftInput then opens the keyboard on that box.
                                            etRetailPrice.setSelectAllOnFocus(true);
                                            etRetailPrice.selectAll();
                                            InputMethodManager inputManager = (InputMethodManager) etRetailPrice.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.showSoftInput(etRetailPrice, 0);
                                        }
                                    }, 200);

                                    item.MinPrice = itemjs.optDouble("MinPrice");
                                    etMinPrice.setText(item.MinPrice + "");
                                    item.VipPrice = itemjs.optDouble("VipPrice");
                                    etVipPrice.setText(item.VipPrice + "");
                                    item.VipPrice2 = itemjs.optDouble("VipPrice2");
                                    etVipPrice2.setText(item.VipPrice2 + "");
                                    item.VipPrice3 = itemjs.optDouble("VipPrice3");
                                    etVipPrice3.setText(item.VipPrice3 + "");
                                    item.VipPrice4 = itemjs.optDouble("VipPrice4");
                                    etVipPrice4.setText(item.VipPrice4 + "");
                                    item.VipPrice5 = itemjs.optDouble("VipPrice5");
                                    etVipPrice5.setText(item.VipPrice5 + "");
                                } else {
                                    Toast.makeText(mContext, "网络返回失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A body that is not JSON, or a reply without an Item object,
                                // lands here and leaves the boxes as they were.
                                e.printStackTrace();
                            }
                            break;
                        case QuickPricing:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // The price update reply is only reported to the user; the screen
                                // stays open and its boxes keep their values.
                                if (jsobj.optInt("Code") == 0) {
                                    Toast.makeText(mContext, "价格修改成功！", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "价格修改失败：" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_pricing);
        ButterKnife.bind(this);
        // The purchase price row shows only when the grant flag equals Y; the box is still filled
        // from the reply and still read on save even while hidden.
        if ("Y".equals(Constant.HasInPriceCreateGrant)) {
            lyBuyPriceView.setVisibility(View.VISIBLE);
        } else {
            lyBuyPriceView.setVisibility(View.GONE);
        }
        mContext = this;
        // Selecting all on focus makes later taps on the retail box replace its whole value, as
        // the delayed focus in the handler does.
        etRetailPrice.setSelectAllOnFocus(true);
        // The HTTP helper is given priceHandler, the only path by which replies reach this
        // activity.
        goodsMhttp = new GoodsManagerHttp(mContext, priceHandler);
        // The activity needs an Item extra; its ItemId is read on the worker thread below.
        item = (Item) getIntent().getSerializableExtra("Item");
        // The query runs off the main thread; its result arrives later through priceHandler with
        // arg1 set to FlayInitqueryDetail.
        new Thread() {
            @Override
            public void run() {
                goodsMhttp.QueryGoodsDetail("client/clientitems/SelectItem", FlayInitqueryDetail, item.ItemId);
            }
        }.start();
    }

    @OnClick({R.id.iv_back, R.id.tv_save, R.id.ly_morevipPrice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_save:
                // Each non-empty box overwrites its item field; a blank box keeps the value loaded
                // from the server.
                if (!"".equals(etBuyPrice.getText() + "")) {
                    item.PurcPrice = Double.parseDouble(etBuyPrice.getText() + "");
                }
                if (!"".equals(etRetailPrice.getText() + "")) {
                    item.SalePrice = Double.parseDouble(etRetailPrice.getText() + "");
                }
                if (!"".equals(etMinPrice.getText() + "")) {
                    item.MinPrice = Double.parseDouble(etMinPrice.getText() + "");
                }
                // An empty or zero VIP price falls back to the sale price: with retail 12.5 and
                // VIP 0, VipPrice becomes 12.5. This runs after the retail parse, so it uses the
                // edited retail value.
                if ("".equals(etVipPrice.getText() + "") || Double.parseDouble(etVipPrice.getText() + "") == 0) {
                    item.VipPrice = item.SalePrice;
                } else {
                    item.VipPrice = Double.parseDouble(etVipPrice.getText() + "");
                }
                if (!"".equals(etVipPrice2.getText() + "")) {
                    item.VipPrice2 = Double.parseDouble(etVipPrice2.getText() + "");
                }
                if (!"".equals(etVipPrice3.getText() + "")) {
                    item.VipPrice3 = Double.parseDouble(etVipPrice3.getText() + "");
                }
                if (!"".equals(etVipPrice4.getText() + "")) {
                    item.VipPrice4 = Double.parseDouble(etVipPrice4.getText() + "");
                }
                if (!"".equals(etVipPrice5.getText() + "")) {
                    item.VipPrice5 = Double.parseDouble(etVipPrice5.getText() + "");
                }
                String buyPriceStr = etBuyPrice.getText() + "";
                String retailPriceStr = etRetailPrice.getText() + "";
                String minPriceStr = etMinPrice.getText() + "";
                // Blank minimum or retail counts as 0, so with both blank 0 < 0 is false and the
                // save goes on; with retail 10 and minimum 12 the toast shows and nothing is sent.
                double min = Double.parseDouble(("".equals(minPriceStr.trim()) ? "0" : minPriceStr.trim()));
                double retailPrice = Double.parseDouble(("".equals(retailPriceStr.trim()) ? "0" : retailPriceStr.trim()));
                if (retailPrice < min) {
                    Toast.makeText(mContext, "零售价不允许小于最低售价!", Toast.LENGTH_LONG).show();
                } else {
                    // The purchase price check needs both purchase and retail text; if either is
                    // blank the item is saved at once.
                    if ("".equals(buyPriceStr.trim()) || "".equals(retailPriceStr.trim())) {
                        PriceSave();
                    } else {
                        double buyPrice = Double.parseDouble(buyPriceStr);
                        // Purchase above retail, for example 8 against 6, asks the user first;
                        // equal prices save without asking.
                        if (buyPrice > retailPrice) {
                            MessageDialog dialog0 = new MessageDialog(mContext, "零售价小于进货价,是否继续保存？", "保存", "取消", 0);
                            dialog0.show();
                            // The listener is set after show but before any button can be tapped;
                            // sure sends the item and cancel sends nothing.
                            dialog0.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    PriceSave();
                                }

                                @Override
                                public void cancel() {
                                }
                            };
                        } else {
                            PriceSave();
                        }
                    }
                }
                break;
            case R.id.ly_morevipPrice:
                // True means the extra VIP rows are hidden, so this click shows them, points the
                // arrow down and flips the flag.
                if (ifOpenMoreVip) {
                    ifOpenMoreVip = false;
                    lyVipMore.setVisibility(View.VISIBLE);
                    ivMvipArrow.setImageResource(R.drawable.arrawdown);
                } else {
                    ifOpenMoreVip = true;
                    lyVipMore.setVisibility(View.GONE);
                    ivMvipArrow.setImageResource(R.drawable.arrawright);
                }
                break;
        }
    }

    /**
     * Starts true, so the first click on the more-VIP row opens the extra VIP prices.
     */
    boolean ifOpenMoreVip = true;
    /**
     * Sends the whole item on a new thread; the reply returns through priceHandler with arg1 set
     * to QuickPricing.
     */
    private void PriceSave(){
        new Thread() {
            @Override
            public void run() {
                goodsMhttp.QuickPricing(QuickPricing, item, "client/clientitems/UpdateItemprice");
            }
        }.start();
    }

}
