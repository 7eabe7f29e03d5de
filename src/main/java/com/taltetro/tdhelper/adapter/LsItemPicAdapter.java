/*
 * Lists goods as rows with a picture, name, code and price, and handles three kinds of interaction
 * on them. A tap opens the goods edit screen, a long press pops up a fanned-out menu to clone,
 * reprice or upload a new picture, and batch mode shows a check box per row. Check states live in
 * the static Selectedlist, one Boolean per position, and every toggle sends the number of checked
 * rows to the handler. The notify methods reset, shift or fill those flags and then redraw. The
 * host context must be an LsGoodsListAty, since the long press and backgroundAlpha cast it.
 */
package com.taltetro.tdhelper.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.goodsmanager.LsAddGoodsActivity;
import com.taltetro.cloud.pos.goodsmanager.LsGoodsListAty;
import com.taltetro.cloud.pos.goodsmanager.LsPricingActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.UploadImage;
import com.taltetro.helper.view.SelfPopwindow;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.GoodsManagerHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LsItemPicAdapter extends BaseAdapter {

    public List<Item> itemlist;
    private Handler handler;
    /**
     * Holds the last picked image as Base64 text, passing it from the gallery callback to the
     * upload thread that reads it.
     */
    public String base64Str;
    private Context mContext;
    public GoodsManagerHttp goodsMhttp;
    /**
     * Static, so batch mode is on or off for every instance at once; getView reads it to show or
     * hide the check boxes.
     */
    public static boolean isShowed = false;
    /**
     * One popup per adapter is reused by every row's long press, and its isShowing state decides
     * whether a long press opens or closes it.
     */
    SelfPopwindow popWnd;
    /**
     * Kept as a field, but reset and reassigned at the start of each getView call.
     */
    ViewHoder hoder = null;

    public LsItemPicAdapter(List<Item> itemlist, Context mContext, Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        this.itemlist = itemlist;
        popWnd = new SelfPopwindow(mContext);
        goodsMhttp = new GoodsManagerHttp(mContext, handler);
        Selectedlist = new ArrayList<Boolean>();
        // Starts with one unchecked flag per item, so flag i belongs to row i. This reads
        // itemlist.size(), so the list must not be null here even though getCount tolerates null.
        for (int i = 0; i < itemlist.size(); i++) {
            Selectedlist.add(false);
        }

    }

    @Override
    public int getCount() {
        return itemlist == null ? 0 : itemlist.size();
    }

    @Override
    public Item getItem(int position) {

        return itemlist == null ? null : itemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View vchild1, ViewGroup viewGroup) {
        final Item item;
        hoder = null;

        if (vchild1 == null) {
            hoder = new ViewHoder();
            vchild1 = LayoutInflater.from(mContext).inflate(R.layout.list_item_pic, null);
            hoder.ivItempic = (ImageView) vchild1.findViewById(R.id.iv_itempic);
            hoder.tv_itemname = (TextView) vchild1.findViewById(R.id.tv_itemname);
            hoder.ItemCode = (TextView) vchild1.findViewById(R.id.tv_itemcode);
            hoder.tv_price = (TextView) vchild1.findViewById(R.id.tv_price);
            hoder.ly_item = (LinearLayout) vchild1.findViewById(R.id.ly_item);
            hoder.cbox = (CheckBox) vchild1.findViewById(R.id.cbox);
            vchild1.setTag(hoder);
        } else {
            hoder = (ViewHoder) vchild1.getTag();
        }
        //获取部分数据
        item = itemlist.get(postion);
        //图片显示部分
        hoder.ivItempic.setTag(item.ImagePath);
        // The placeholder is set before any load, so a recycled row does not keep the previous
        // item's picture while the new one loads.
        hoder.ivItempic.setImageResource(R.drawable.propic);
        // Paths that are null, empty or the text "null" keep the placeholder; any other path is
        // loaded into this view by Universal Image Loader.
        if (item.ImagePath != null && !"null".equals(item.ImagePath) && !"".equals(item.ImagePath) && hoder.ivItempic.getTag() != null && hoder.ivItempic.getTag().equals(item.ImagePath)) {
            ImageLoader.getInstance().displayImage(item.ImagePath, hoder.ivItempic);
        }

        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_itemname.setText(item.ItemName);
        //未指定单位时只显示价格
        if ("".equals(item.UnitName) | item.UnitName == null | "未指定".equals(item.UnitName)) {
            // For example, SalePrice 12.5 with unit box shows ￥12.5/box, and without a usable unit
            // it shows ￥12.5.
            hoder.tv_price.setText("￥" + item.SalePrice);
        } else {
            hoder.tv_price.setText("￥" + item.SalePrice + "/" + item.UnitName);
        }
        // A fresh listener on each bind captures this position's item, replacing the one the
        // recycled row carried.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ItemType must be non-null here, or equals throws. Items of type "D" only show a
                // notice; all others open LsAddGoodsActivity with isCreate 103 and the item id.
                if (item.ItemType.equals("D")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "服务商品无法在手机端修改处理，请在网页后台操作！");
                } else {
                    Intent it_detail = new Intent(mContext, LsAddGoodsActivity.class);
                    it_detail.putExtra("isCreate", 103);
                    it_detail.putExtra("ItemId", item.ItemId);
                    mContext.startActivity(it_detail);
                }
            }
        });

        if (isShowed) {
            hoder.cbox.setVisibility(View.VISIBLE);
            // In batch mode long names are cut off with an ellipsis at the end; outside it the
            // ellipsis is removed again.
            hoder.tv_itemname.setEllipsize(TextUtils.TruncateAt.END);
            final View finalVchild = vchild1;
            hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        finalVchild.setBackgroundResource(R.drawable.bg_blue_border_bt);
                    } else {
                        finalVchild.setBackgroundResource(R.color.white);
                    }
                    // Stores this position's flag and then recounts every flag. For flags true,
                    // false, true the count 2 is sent as obj with what 204.
                    Selectedlist.set(postion, isChecked);
                    int index = 0;
                    for (int i = 0; i < Selectedlist.size(); i++) {
                        if (Selectedlist.get(i)) {
                            index++;
                        }
                    }

                    Message ms = Message.obtain();
                    ms.obj = index;
                    ms.what = 204;
                    handler.sendMessage(ms);

                }
            });
            // The listener is attached before setChecked so that, if a recycled box changes state,
            // the callback that fires belongs to this row. It writes the same flag back and
            // resends the count, instead of an earlier row's listener writing into that row's
            // index.
            hoder.cbox.setChecked(Selectedlist.get(postion));
            // The background is also set directly because setChecked fires no callback when the
            // recycled box already had this state.
            if (Selectedlist.get(postion)) {
                vchild1.setBackgroundResource(R.drawable.bg_blue_border_bt);
            } else {
                vchild1.setBackgroundResource(R.color.white);

            }
        } else {
            // Outside batch mode the box is hidden and the row is always white, whatever the flags
            // hold.
            hoder.cbox.setVisibility(View.GONE);
            hoder.tv_itemname.setEllipsize(null);
            vchild1.setBackgroundResource(R.color.white);
        }
        //弹出pop菜单
        hoder.ly_item.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View view) {
                if (!popWnd.isShowing()) {//没弹出
                    ((LsGoodsListAty) mContext).mVibrator.vibrate(300);
                    // Grey marks the pressed row while the menu is open; onDismiss turns it white
                    // again.
                    view.setBackgroundResource(R.color.new_gray2);
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_three, null);
                    View layout_fl = contentView.findViewById(R.id.layout_fl);

                    final ImageView iv_clone = (ImageView) contentView.findViewById(R.id.iv_clone);
                    final ImageView iv_changeprice = (ImageView) contentView.findViewById(R.id.iv_changeprice);
                    final ImageView iv_pic = (ImageView) contentView.findViewById(R.id.iv_pic);
                    popWnd.setView(view);
                    popWnd.setTv_clone(iv_clone);
                    popWnd.setTv_changeprice(iv_changeprice);
                    popWnd.setTv_pic(iv_pic);

                    // The three buttons fan out in sequence. Clone slides 80dp left at 0ms,
                    // change-price rises 70dp at 50ms, and picture slides 80dp right at 100ms.
                    // Each moves with its frame, which holds its word.
                    ObjectAnimator trans = ObjectAnimator.ofFloat((View) iv_clone.getParent(), "translationX",
                            ExtFunc.dip2px(mContext, -80));
                    // Durations shrink as the delays grow (300, 280 and 230 ms), so the later two
                    // both finish at 330 ms, just after the first ends at 300 ms.
                    trans.setDuration(300);
                    trans.setInterpolator(new OvershootInterpolator());
                    trans.start();
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ObjectAnimator translationY = ObjectAnimator.ofFloat((View) iv_changeprice.getParent(), "translationY", ExtFunc.dip2px(mContext, -70));
                            translationY.setDuration(280);
                            translationY.setInterpolator(new OvershootInterpolator());
                            translationY.start();

                        }
                    }, 50);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ObjectAnimator trans = ObjectAnimator.ofFloat((View) iv_pic.getParent(), "translationX", ExtFunc.dip2px(mContext, 80));
                            trans.setDuration(230);
                            trans.setInterpolator(new OvershootInterpolator());
                            trans.start();

                        }
                    }, 100);
                    layout_fl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popWnd.dismiss();
                        }
                    });
                    iv_clone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clone opens the same screen as a tap, but with isCreate 102 and this
                            // item's id.
                            Intent it_addgoods = new Intent(mContext, LsAddGoodsActivity.class);
                            it_addgoods.putExtra("isCreate", 102);
                            it_addgoods.putExtra("ItemId", item.ItemId);
                            mContext.startActivity(it_addgoods);
                            popWnd.dismiss();
                        }
                    });
                    iv_changeprice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent it_price = new Intent(mContext, LsPricingActivity.class);
                            // The whole item travels as a Serializable extra, so the cast requires
                            // Item to implement Serializable.
                            it_price.putExtra("Item", (Serializable) item);
                            mContext.startActivity(it_price);

                            popWnd.dismiss();
                        }
                    });
                    iv_pic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            /**
                             * 从相册获取
                             */
                            GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
                                @Override
                                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                    List<String> imgsPath = new ArrayList<String>();
                                    // Only the first chosen photo is used. An empty result does
                                    // nothing and shows no progress bar.
                                    if (resultList.size() > 0) {
                                        imgsPath.clear();
                                        for (PhotoInfo p : resultList) {
                                            imgsPath.add(p.getPhotoPath());
                                        }
                                        //取第一张
                                        String urlStr = imgsPath.get(0);
                                        //图片二进制码，上传给后台
                                        byte[] imgBt = UploadImage.getBytes(urlStr);
                                        // Base64.DEFAULT wraps the output into lines of 76
                                        // characters. The text is kept in base64Str for the thread
                                        // below.
                                        base64Str = Base64.encodeToString(imgBt, Base64.DEFAULT);
                                        ProgressBarUtil.showBar(mContext, "图片上传中...");
                                        // The upload with code 10024 runs on a new thread, because
                                        // Android rejects network access on the main thread.
                                        new Thread() {

                                            @Override
                                            public void run() {
                                                goodsMhttp.LsUploadImage(10024, base64Str, item.ItemId);
                                            }
                                        }.start();
                                    }
                                }

                                @Override
                                public void onHanlderFailure(int requestCode, String errorMsg) {

                                }
                            });

                            // The menu closes as soon as the gallery opens; the pick result
                            // arrives later through the callback.
                            popWnd.dismiss();
                        }
                    });
                    popWnd.setContentView(contentView);
                    popWnd.setWidth(ExtFunc.dip2px(mContext, 250));
                    // The menu is 250 by 150 dp. The y offset of -150 dp below lifts it by its own
                    // height, so its bottom edge meets the row's bottom edge.
                    popWnd.setHeight(ExtFunc.dip2px(mContext, 150));
                    popWnd.setOutsideTouchable(true);
                    // Any dismissal, whether by button, outside tap or second long press, restores
                    // full window opacity and returns the row to white.
                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                            view.setBackgroundResource(R.color.white);
                        }
                    });
                    // Focusable lets the popup receive touches and the back key while it is shown.
                    popWnd.setFocusable(true);//获取事件
                    popWnd.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    // The activity window drops to 0.7 alpha while the menu is up.
                    backgroundAlpha(0.7f);
                    popWnd.showAsDropDown(view, 0, (ExtFunc.dip2px(mContext, -150)), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    // The press that opened the menu is used up, so its release does not open the
                    // edit screen as well.
                    return true;
                } else {//有弹出框，点击item选项也要消失
                    popWnd.dismiss();
                }

                // A long press that closes the menu leaves the press unconsumed, so releasing it
                // can still fire the row's click listener.
                return false;
            }
        });

        return vchild1;
    }

    class ViewHoder {
        ImageView ivItempic;
        TextView tv_itemname;
        TextView ItemCode;
        TextView tv_price;

        LinearLayout ly_item;
        CheckBox cbox;

    }

    /**
     * 改变是否批量改的选中状态
     *
     * @param selectedStringState
     */
    //批量删除相关
    public void notifyShowChange(boolean selectedStringState) {


        // isShowed is static, so this switches batch mode for every instance. The redraw then
        // shows or hides the check boxes on the visible rows.
        isShowed = selectedStringState;
        notifyDataSetChanged();
    }

    /**
     * Static and shared by every instance. Index i holds the check state of row i, so its length
     * must match itemlist.
     */
    public static List<Boolean> Selectedlist;

    public void notifySelectedChange() {
        // Inserting an unchecked flag at index 0 moves every existing flag from i to i+1. The
        // flags stay aligned only if an item was also inserted at the head of the list.
        Selectedlist.add(0, false);
        notifyDataSetChanged();

    }

    public void notifySelectedAll(boolean isSelected) {
        //保证长度是对的
        for (int i = 0; i < Selectedlist.size(); i++) {
            // Only existing flags are overwritten; the list's length stays the same.
            Selectedlist.set(i, isSelected);
        }
        //通知全选状态
        Message ms = Message.obtain();
        // Select-all is reported as a Boolean with what 205, separately from the 204 count
        // messages. Those can still come from redrawn boxes whose state changes.
        ms.obj = isSelected;
        ms.what = 205;
        handler.sendMessage(ms);
        notifyDataSetChanged();
    }

    /**
     * 删除后重置选中状态
     */
    public void notifyDeleteSelected() {
        for (int i = 0; i < Selectedlist.size(); i++) {
            // Every flag is cleared, so the redraw shows all boxes unchecked.
            Selectedlist.set(i, false);
        }

        notifyDataSetChanged();
    }


    public void notifyDeleteSelected(List<Item> tempItemList) {
        // Selectedlist keeps its length here, so the new list must have the same size for each row
        // to have a flag.
        this.itemlist = tempItemList;
        for (int i = 0; i < Selectedlist.size(); i++) {
            Selectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    //设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // mContext must be an Activity. An alpha of 1 restores the window and lower values dim it,
        // as 0.7 does while the menu is shown.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
