/*
 * Loads one goods item's current prices into edit fields, lets the user change them, and submits
 * the adjusted item. onCreate reads the Item passed in the intent and starts a background thread
 * that queries its detail. Replies come back as Messages on priceHandler, which rebuilds the
 * shared item field from the JSON and fills the inputs. On save, onViewClicked copies non-empty
 * inputs back into that same item, checks the retail price against the minimum and buy prices, and
 * PriceSave sends it from another thread; a success reply closes the screen.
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

/**
 * 商品改价
 */
public class LsPricingActivity extends Activity {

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
  @BindView(R.id.iv_mvip_arrow)
  ImageView ivMvipArrow;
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

  public GoodsManagerHttp goodsMhttp;
  public Context mContext;


  /**
   * Request tag passed to QuickPricing; the handler matches it against msg.arg1 to pick the
   * save-reply branch.
   */
  public static final int QuickPricing = 12321;

  /**
   * Request tag passed with the detail query; the handler matches it against msg.arg1 to pick the
   * load-reply branch.
   */
  public static final int FlayInitqueryDetail = 10012;


  /**
   * Created on the thread that constructs the activity, so its messages run on that thread's
   * looper, where the views below may be changed.
   */
  private final Handler priceHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      JSONObject jsobj;
      switch (msg.what) {
        // A what of 1000 carries a JSON reply text in obj, and arg1 tells which request it
        // answers; every branch first dismisses the progress bar.
        case 1000:
          ProgressBarUtil.dismissBar(mContext);
          switch (msg.arg1) {
            case FlayInitqueryDetail:
              try {
                jsobj = new JSONObject(msg.obj.toString());
                // optInt yields 0 when Code is absent, so a reply without Code takes this success
                // path.
                if (jsobj.optInt("Code") == 0) {
                  JSONObject itemjs = jsobj.optJSONObject("Item");
                  // The intent's item is replaced by a new Item holding only Id and the prices
                  // read here, and this is the object later sent on save.
                  item = new Item();
                  item.ItemId = itemjs.optLong("Id");
                  item.PurcPrice = itemjs.optDouble("PurcPrice");
                  // optDouble gives NaN for a missing key, which would show as "NaN"; a price of
                  // 12 shows as "12.0".
                  etBuyPrice.setText(item.PurcPrice + "");
                  item.SalePrice = itemjs.optDouble("SalePrice");
                  etRetailPrice.setText(item.SalePrice + "");

                  // 延迟将焦点定位到零售价输入框并弹出软键盘
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      etRetailPrice.setFocusable(true);
                      etRetailPrice.setFocusableInTouchMode(true);
                      etRetailPrice.requestFocus();
                      etRetailPrice.setSelectAllOnFocus(true);
                      etRetailPrice.selectAll();
                      InputMethodManager inputManager = (InputMethodManager) etRetailPrice
                          .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                      inputManager.showSoftInput(etRetailPrice, 0);
                    }
                  }, 200);


                  // These fields are filled after the delayed focus task is scheduled but before
                  // it runs.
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
                  // getString throws if Message is absent; the catch below swallows that, so no
                  // toast appears.
                  Toast.makeText(mContext,
                      "网络返回失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                }
              } catch (Exception e) {
                // Parse errors are only logged; fields keep whatever was set before the failure
                // and the user sees no message.
                e.printStackTrace();
              }
              break;

            case QuickPricing:
              try {
                jsobj = new JSONObject(msg.obj.toString());
                if (jsobj.optInt("Code") == 0) {
                  Toast.makeText(mContext, "价格修改成功！",
                      Toast.LENGTH_LONG).show();
                  // The screen closes only after a Code of 0; on failure the user stays with their
                  // edits.
                  finish();
                } else {
                  Toast.makeText(mContext,
                      "价格修改失败：" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
          }
          break;

        // Codes 1001, 1002 and 1007 each show obj as the body of an alert under its own title.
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
      }
    }
  };


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aty_pricing);
    ButterKnife.bind(this);
    // The purchase-price row is shown only when the grant flag equals "Y"; when hidden, its field
    // is still filled by the handler and still read on save.
    if ("Y".equals(Constant.HasInPriceCreateGrant)) {
      lyBuyPriceView.setVisibility(View.VISIBLE);
    } else {
      lyBuyPriceView.setVisibility(View.GONE);
    }
    // mContext must be set before GoodsManagerHttp is built and before any handler message uses
    // it.
    mContext = this;
    etRetailPrice.setSelectAllOnFocus(true);
    goodsMhttp = new GoodsManagerHttp(mContext, priceHandler);
    // The intent must carry a Serializable Item under "Item"; if absent, item is null and the
    // thread below throws on ItemId.
    item = (Item) getIntent().getSerializableExtra("Item");

    // The query runs off the UI thread, and its reply is routed through the FlayInitqueryDetail
    // branch of priceHandler.
    new Thread() {
      @Override
      public void run() {
        goodsMhttp
            .QueryGoodsDetail("client/clientitems/iteminfo", FlayInitqueryDetail, item.ItemId);
      }
    }.start();

  }

  /**
   * Item being edited, taken from the intent, then replaced by the detail reply, and overwritten
   * field by field on save.
   */
  Item item;
  /**
   * True while the extra VIP rows are hidden; each tap on ly_morevipPrice flips it.
   */
  boolean ifOpenMoreVip = true;

  @OnClick({R.id.iv_back, R.id.tv_save, R.id.ly_morevipPrice})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        onBackPressed();
        break;
      case R.id.tv_save:
        // An empty field leaves the item's current value; non-numeric text makes parseDouble throw
        // NumberFormatException, which nothing here catches.
        if (!"".equals(etBuyPrice.getText() + "")) {
          item.PurcPrice = Double.parseDouble(etBuyPrice.getText() + "");
        }
        if (!"".equals(etRetailPrice.getText() + "")) {
          item.SalePrice = Double.parseDouble(etRetailPrice.getText() + "");
        }
        if (!"".equals(etMinPrice.getText() + "")) {
          item.MinPrice = Double.parseDouble(etMinPrice.getText() + "");
        }

        // The || short-circuits, so empty text is never parsed; an empty or zero VIP price falls
        // back to the sale price, e.g. VIP "0" with retail "15" saves VipPrice 15.0.
        if (("".equals(etVipPrice.getText() + "")) ||
            (Double.parseDouble(etVipPrice.getText() + "") == 0)
            ) {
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
        // Empty text counts as 0 here: retail "8" and minimum "10" give 8 < 10, so the save stops,
        // though the item already holds the edited values.
        if (Double
            .parseDouble("".equals(retailPriceStr.trim()) ? "0" : retailPriceStr.trim()) < Double
            .parseDouble("".equals(minPriceStr.trim()) ? "0" : minPriceStr.trim())) {
          Toast.makeText(mContext, "零售价不允许小于最低售价!", Toast.LENGTH_LONG).show();
          return;
        }
        // Buy "12" with retail "10" opens the confirm dialog; only sure() saves, and cancel()
        // leaves the item unsent.
        if (!"".equals(buyPriceStr.trim()) && !"".equals(retailPriceStr.trim()) &&
            Double.parseDouble(buyPriceStr) > Double.parseDouble(retailPriceStr)) {
          MessageDialog dialog = new MessageDialog(mContext, "零售价小于进货价,是否继续保存？",
              "保存",
              "取消", 0);
          dialog.show();
          dialog.listenner = new MessageDialog.DialogLiatenner() {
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
        break;

      case R.id.ly_morevipPrice:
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
   * Sends the current item on a new thread under the QuickPricing tag; each call starts its own
   * thread.
   */
  private void PriceSave() {
    new Thread() {
      @Override
      public void run() {
        goodsMhttp.QuickPricing(QuickPricing, item, "client/clientitems/ItemAdjustPrice");
      }
    }.start();
  }
}
