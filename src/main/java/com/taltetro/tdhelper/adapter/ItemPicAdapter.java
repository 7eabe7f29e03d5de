/*
 * Binds a list of goods records to rows that show a picture, code, name and price, and makes each
 * row open screens to edit, clone, reprice or replace the picture of that record. A tap opens the
 * edit screen; a long press dims the window and shows a shared popup whose three buttons fan out
 * with animation. In checkbox mode, each row's checked state lives in the static Selectedlist,
 * indexed by position, and every change posts the checked count to the handler given to the
 * constructor. The notify methods change that mode or those flags and then redraw. The context
 * must be a GoodsListActivity, because the long press casts it to one and backgroundAlpha casts it
 * to Activity.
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
import com.taltetro.cloud.pos.goodsmanager.AddGoodsActivity;
import com.taltetro.cloud.pos.goodsmanager.GoodsListActivity;
import com.taltetro.cloud.pos.goodsmanager.PricingActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.UploadImage;
import com.taltetro.helper.view.SelfPopwindow;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.GoodsManagerHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemPicAdapter extends BaseAdapter {

    /**
     * Public and replaced by notifyDeleteSelected(List), while Selectedlist keeps its own length.
     */
    public  List<Item> itemlist;
    private Context mContext;
    /**
     * Reassigned on every getView call, so it only holds the holder of the row bound last.
     */
    ViewHoder hoder=null;
    /**
     * Static, so it is shared by every instance of this adapter, and notifyShowChange changes it
     * for all of them.
     */
    public static boolean isShowed = false;//用于显示还是隐藏checkbox
    /**
     * One flag per item, by position; rebuilt by each constructor. getView reads the flag at the
     * row's position in checkbox mode, so the list must be at least as long as itemlist then.
     */
    public static List<Boolean> Selectedlist;

    private Handler handler;
    /**
     * One popup per adapter is reused for every row, which is why the long press checks isShowing
     * first.
     */
    SelfPopwindow popWnd;
    public GoodsManagerHttp goodsMhttp ;
    /**
     * Holds the last encoded picture; the upload thread reads it from here and not from a local
     * copy.
     */
    public String base64Str;


    /**
     * itemlist must be non-null here, because the loop reads its size, even though getCount and
     * getItem allow null later.
     */
    public ItemPicAdapter(List<Item> itemlist, Context mContext, Handler handler){
        this.mContext = mContext;
        this.handler=handler;
        this.itemlist = itemlist;
        popWnd = new SelfPopwindow(mContext);
        goodsMhttp = new GoodsManagerHttp(mContext, handler);
        Selectedlist = new ArrayList<>();
        for(int i=0;i<itemlist.size();i++){
            Selectedlist.add(false);
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for one.
        return itemlist==null ?0: itemlist.size();
    }

    @Override
    public Item getItem(int position) {
        return itemlist==null? null: itemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View vchild1, ViewGroup viewGroup) {
        // A recycled row keeps its holder in the view tag, so only a new row inflates the layout
        // and looks up its children.
        hoder=null;
        if(vchild1==null) {
            hoder = new ViewHoder();
            vchild1 = LayoutInflater.from(mContext).inflate(R.layout.list_item_pic, null);
            hoder.ivItempic = (ImageView)vchild1.findViewById(R.id.iv_itempic);
            hoder.tv_itemname = (TextView) vchild1.findViewById(R.id.tv_itemname);
            hoder.ItemCode = (TextView) vchild1.findViewById(R.id.tv_itemcode);
            hoder.tv_price = (TextView) vchild1.findViewById(R.id.tv_price);
            hoder.ly_item = (LinearLayout) vchild1.findViewById(R.id.ly_item);
            hoder.cbox = (CheckBox) vchild1.findViewById(R.id.cbox);
            vchild1.setTag(hoder);
        } else {
            hoder = (ViewHoder) vchild1.getTag();
        }
        final Item item = itemlist.get(postion);
        // The placeholder is set first so a recycled row does not keep the previous item's picture
        // while the new one loads.
        hoder.ivItempic.setTag(item.ImagePath);
        hoder.ivItempic.setImageResource(R.drawable.propic);
        // A null path, an empty path or the literal text "null" all keep the placeholder picture.
        if(item.ImagePath!=null&&!"null".equals(item.ImagePath)&&!"".equals(item.ImagePath)){
            if(hoder.ivItempic.getTag()!=null&&hoder.ivItempic.getTag().equals(item.ImagePath)){
                ImageLoader.getInstance().displayImage(item.ImagePath, hoder.ivItempic);
            }

        }
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_itemname.setText(item.ItemName);
        // The unit is added only when it is named; price 12.5 with unit "box" shows "￥12.5/box",
        // and a blank unit shows "￥12.5". The single bar evaluates all three tests, and equals on
        // a null argument returns false, so a null unit throws nothing.
        if("".equals(item.UnitName) | item.UnitName==null | "未指定".equals(item.UnitName) ){
            hoder.tv_price.setText("￥"+item.SalePrice);
        } else {
            hoder.tv_price.setText("￥" + item.SalePrice + "/" + item.UnitName);

        }


        hoder.ly_item.setOnClickListener(new View.OnClickListener() {//点击时编辑该商品档案
            @Override
            public void onClick(View v) {
                // The edit screen gets isCreate 103 and the item's id; the clone button below
                // sends 102 with the same id.
                Intent it_detail = new Intent(mContext, AddGoodsActivity.class);
                it_detail.putExtra("isCreate", 103);
                it_detail.putExtra("ItemId", item.ItemId);
                mContext.startActivity(it_detail);
            }
        });


        hoder.ly_item.setOnLongClickListener(new View.OnLongClickListener() {//长按时弹框
            @Override
            public boolean onLongClick(final View view) {
                // If the popup is already open, this long press only closes it and returns false.
                if(!popWnd.isShowing()) {
                    ( (GoodsListActivity) mContext).mVibrator.vibrate(300);
                    // The pressed row is greyed out while the popup is open, and the dismiss
                    // listener turns it white again.
                    view.setBackgroundResource(R.color.new_gray2);

                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_three, null);
                    View layout_fl= contentView.findViewById(R.id.layout_fl);
                    final ImageView iv_clone = (ImageView) contentView.findViewById(R.id.iv_clone);
                    final ImageView iv_changeprice = (ImageView) contentView.findViewById(R.id.iv_changeprice);
                    final ImageView iv_pic = (ImageView) contentView.findViewById(R.id.iv_pic);
                    popWnd.setView(view);
                    popWnd.setTv_clone(iv_clone);

                    popWnd.setTv_changeprice(iv_changeprice);

                    popWnd.setTv_pic(iv_pic);
                    // The three buttons fan out on a 0, 50 and 100 ms stagger: left 80dp, up 70dp
                    // and right 80dp. Each moves with its frame, which holds its word.
                    final ObjectAnimator translationX = ObjectAnimator.ofFloat((View) iv_clone.getParent(), "translationX", new float[]{ExtFunc.dip2px(mContext, -80)});
                    translationX.setDuration(300);
                    translationX.setInterpolator(new OvershootInterpolator());
                    translationX.start();

                    // Both delayed steps are posted on the row view, so they run on the UI thread
                    // after 50 and 100 ms.
                    view.postDelayed(new Runnable() {
                        public void run() {
                            ObjectAnimator translationY = ObjectAnimator.ofFloat((View) iv_changeprice.getParent(), "translationY", new float[]{ExtFunc.dip2px(mContext,-70)});
                            translationY.setDuration(280);
                            translationY.setInterpolator(new OvershootInterpolator());
                            translationY.start();
                        }
                    }, 50L);

                    view.postDelayed(new Runnable() {
                        public void run() {
                            ObjectAnimator translationX_pic = ObjectAnimator.ofFloat((View) iv_pic.getParent(), "translationX", new float[]{ExtFunc.dip2px(mContext, 80)});
                            translationX_pic.setDuration(230);
                            translationX_pic.setInterpolator(new OvershootInterpolator());
                            translationX_pic.start();
                        }
                    }, 100L);

                    // A tap on the popup's background frame, away from the three buttons, just
                    // closes it.
                    layout_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popWnd.dismiss();
                        }
                    });

                    iv_clone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent it_addgoods = new Intent(mContext, AddGoodsActivity.class);
                            it_addgoods.putExtra("isCreate", 102);
                            it_addgoods.putExtra("ItemId",item.ItemId);
                            mContext.startActivity(it_addgoods);
                            popWnd.dismiss();

                        }

                    });
                    iv_changeprice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent it_price = new Intent(mContext, PricingActivity.class);
                            // The whole record is sent by cast to Serializable, so Item must
                            // implement it or this cast throws.
                            it_price.putExtra("Item", (Serializable) item);
                            mContext.startActivity(it_price);
                            popWnd.dismiss();
                        }
                    });

                    iv_pic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens a single-photo picker with request code 1; the failure
                            // callback does nothing.
                            GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
                                @Override
                                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                    List<String> imgs = new ArrayList<String>();
                                    // An empty pick does nothing; otherwise only the first path is
                                    // used.
                                    if (resultList.size() > 0) {
                                        imgs.clear();
                                        for(PhotoInfo p: resultList){
                                            imgs.add(p.getPhotoPath());
                                        }
                                        String urlStr = imgs.get(0);
                                        byte[] imgBt = UploadImage.getBytes(urlStr);
                                        // The file bytes are encoded with Base64.DEFAULT, which
                                        // adds line breaks to the text.
                                        base64Str = Base64.encodeToString(imgBt, Base64.DEFAULT);
                                        ProgressBarUtil.showBar(mContext, "图片上传中...");
                                        // The upload runs on a new thread so the network call
                                        // stays off the UI thread, after the progress bar is
                                        // shown.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                goodsMhttp.UploadImage(10024, base64Str, item.ItemId);
                                            }
                                        }.start();
                                    }
                                }
                                @Override
                                public void onHanlderFailure(int requestCode, String errorMsg) {
                                }
                            });
                            // The popup closes as soon as the picker opens; the callback still
                            // holds this row's item for the upload.
                            popWnd.dismiss();
                        }
                    });


                    // A popup of 250 by 150 dp, shown at a y offset of -150 dp from the row, so it
                    // covers the row's area instead of dropping below it.
                    popWnd.setContentView(contentView);
                    popWnd.setWidth(ExtFunc.dip2px(mContext,250));
                    popWnd.setHeight(ExtFunc.dip2px(mContext,150));
                    popWnd.setOutsideTouchable(true);
                    // Runs for every way the popup closes, so the window alpha and the row's white
                    // background are always restored.
                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                            view.setBackgroundResource(R.color.white);
                        }
                    });
                    popWnd.setFocusable(true); // 设置为true,popWnd内容获取焦点，否则点击事件不会被触发
                    // A transparent background (color 0) is set along with outside touch for the
                    // popup.
                    popWnd.setBackgroundDrawable(new ColorDrawable(0));
                    // Dims the whole window to 70% while the popup is open.
                    backgroundAlpha(0.7f);
                    popWnd.showAsDropDown(view, 0,ExtFunc.dip2px(mContext, -150),Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    // The press that opened the popup is used up, so its release does not open the
                    // edit screen as well.
                    return true;
                } else {
                    popWnd.dismiss();
                }

                return false;
            }
        });

        if(isShowed){
            hoder.cbox.setVisibility(View.VISIBLE);
            hoder.tv_itemname.setEllipsize(TextUtils.TruncateAt.END);
            final View finalVchild = vchild1;
            // The listener is set before setChecked below, so a recycled box whose state differs
            // fires it once, writing back the same flag and posting the count again.
            hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        finalVchild.setBackgroundResource(R.drawable.bg_blue_border_bt);
                    } else {
                        finalVchild.setBackgroundResource(R.color.white);
                    }
                    // The count is taken over all flags each time; flags true, false, true post k
                    // = 2 with what 204.
                    Selectedlist.set(postion,isChecked);
                    int k=0;//记录选中的item个数
                    for(int i=0;i<Selectedlist.size();i++){
                        if(Selectedlist.get(i)){
                            k++;
                        }
                    }
                    Message ms = Message.obtain();
                    ms.obj=k;
                    ms.what= 204;//更新已选中的item数目
                    handler.sendMessage(ms);
                }
            });
            // The box and the row's border both come from the stored flag, not from the recycled
            // view's previous state.
            hoder.cbox.setChecked(Selectedlist.get(postion));
            if(Selectedlist.get(postion)){
                vchild1.setBackgroundResource(R.drawable.bg_blue_border_bt);
            } else {
                vchild1.setBackgroundResource(R.color.white);
            }
        } else {
            // Outside checkbox mode the box is hidden and no row keeps a selection border.
            hoder.cbox.setVisibility(View.GONE);
            hoder.tv_itemname.setEllipsize(null);
            vchild1.setBackgroundResource(R.color.white);
        }
        return vchild1;
    }

    /**
     * Writes the static field through the instance, so every adapter sees the new mode after its
     * next redraw.
     */
    public void notifyShowChange(boolean isShowed){
        this.isShowed=isShowed;
        notifyDataSetChanged();
    }

    /**
     * Adds an unchecked flag at the front and shifts the rest down by one, keeping flags aligned
     * with an item added at index 0.
     */
    public void notifySelectedChange(){
        Selectedlist.add(0,false);
        notifyDataSetChanged();

    }
    /**
     * Posts the new value with what 205 before the redraw, unlike the single-box path, which posts
     * a count.
     */
    public void notifySelectedAll(boolean isSelected){
        for(int i=0;i<Selectedlist.size();i++){
            Selectedlist.set(i,isSelected);
        }
        Message ms = Message.obtain();
        ms.obj=isSelected;
        ms.what= 205;//是否全选
        handler.sendMessage(ms);
        notifyDataSetChanged();
    }
    /**
     * Clears every flag without posting a new count to the handler.
     */
    public void notifyDeleteSelected(){
        for(int i=0;i<Selectedlist.size();i++){
            Selectedlist.set(i,false);
        }
        notifyDataSetChanged();
    }

    /**
     * Selectedlist keeps its length, so in checkbox mode the new list must not be longer than it.
     */
    public void notifyDeleteSelected(List<Item> itemlist){
        this.itemlist=itemlist;
        for(int i=0;i<Selectedlist.size();i++){
            Selectedlist.set(i,false);
        }
        notifyDataSetChanged();
    }



    /**
     * Changes the alpha of the whole activity window; 1f gives full opacity again.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    class ViewHoder{
        ImageView ivItempic;
        TextView tv_itemname;
        TextView ItemCode;
        TextView tv_price;
        LinearLayout ly_item;
        CheckBox cbox;

    }
}
