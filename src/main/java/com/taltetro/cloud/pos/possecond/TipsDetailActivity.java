/*
 * Shows a single suggestion thread, identified by the "id" intent extra, as a list of entries.
 * Each entry shows an author, time, avatar, text and an optional thumbnail grid. initData parses
 * the server reply on a background thread into a new TipsDetail list and posts it as code 1000.
 * The handler then swaps that list into listTips and refreshes the adapter on the main thread. The
 * "more" popup either deletes the suggestion, which returns 885 and finishes the activity, or
 * opens AddTipsActivity for the same id. Any activity result with code 885 reloads the list.
 * Tapping a thumbnail opens ImgActivity with both image URLs.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.CircleImageView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.TipsMoreFuncMenu;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.TipsDetail;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsDetailActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private ListView lv;
    private TipsAdapter adapter;
    private Context mContext;
    private CloudUtil mUtil;
    /**
     * The popup that is currently open. It is set to null once an item is chosen, so a repeated
     * callback does nothing.
     */
    TipsMoreFuncMenu pWndMoreFunc;
    /**
     * Taken from the "id" extra in initView and used by the load, delete and edit requests.
     */
    private String tipsId;
    /**
     * Backing list for TipsAdapter, changed only in the handler on the main thread. It is replaced
     * as a whole on code 1000.
     */
    private List<TipsDetail> listTips = new ArrayList<TipsDetail>();
    private ImageLoader loder;
    /**
     * initView runs first because initData needs tipsId, mUtil, the adapter and the image loader
     * that it sets up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipsdetail);
        setcolor(this,R.color.blue_color);
        initView();
        initData();
    }

    /**
     * Missing "SuggestDetail" or "Images" arrays throw a JSONException, reported as 1001, and no
     * list is posted. Missing text fields become empty strings and a missing ContentType becomes
     * 0. The request sends ReturnAsResizeUrl as true.
     */
    private void initData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    param.put("Id",tipsId);
                    param.put("ReturnAsResizeUrl",true);
                    JSONObject recv = HttpHelper.RequestWithReturn(mContext,
                            "client/clientsystem/suggestinfo", param,
                            myMessageHandler);
                    if (recv != null) {
                        // Built as a new list on the worker thread and handed over in the message,
                        // so listTips itself is never touched off the main thread.
                        final List<TipsDetail> newList = new ArrayList<TipsDetail>();
                        JSONArray jArray = recv.getJSONArray("SuggestDetail");
                        for (int i = 0;i < jArray.length();i++) {
                            TipsDetail tips = new TipsDetail();
                            JSONObject jItem = jArray.getJSONObject(i);
                            tips.headUrl = jItem.optString("AvatarUrl");
                            tips.content = jItem.optString("Content");
                            tips.name = jItem.optString("OperName");
                            tips.time = jItem.optString("OperDate");
                            tips.type = jItem.optInt("ContentType");
                            JSONArray tArray = jItem.getJSONArray("Images");
                            // An empty Images array leaves tips.list null, and getView uses that
                            // null to hide the grid.
                            if (tArray.length() == 0) {

                            }else {
                                List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
                                for (int j = 0;j < tArray.length();j++) {
                                    JSONObject oImg = tArray.getJSONObject(j);
                                    HashMap<String,String> map = new HashMap<String,String>();
                                    // sImg holds the resized URL shown in the grid, and bImg holds
                                    // the source URL opened on tap.
                                    map.put("sImg",oImg.optString("ResizeUrl"));
                                    map.put("bImg",oImg.optString("SourceUrl"));
                                    listMap.add(map);
                                }
                                tips.list = listMap;
                            }
                            newList.add(tips);
                        }
                        myMessageHandler.sendMessage(myMessageHandler
                                .obtainMessage(1000, newList));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                            1001, e.getMessage()));
                }
            }
        }).start();
    }

    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        lv = (ListView) findViewById(R.id.lvItem);
        adapter = new TipsAdapter();
        lv.setAdapter(adapter);
        tipsId = getIntent().getStringExtra("id");
        loder = ImageLoader.getInstance();
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivMore).setOnClickListener(this);
    }

    private JSONObject putProtocol() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
        return param;
    }

    /**
     * Reloads the thread whenever the result code is 885, whatever the request code, so the list
     * reflects changes made in AddTipsActivity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 885) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivMore:
                showMoreFunc(v);
                break;
            default:
                break;
        }
    }
    /**
     * A new popup is created on each tap. The transparent ColorDrawable background lets it draw as
     * a drop-down under the anchor, and its callback dismisses it before acting on the choice.
     */
    private void showMoreFunc(View anchor) {
        pWndMoreFunc = new TipsMoreFuncMenu(mContext,
                new TipsMoreFuncMenu.OnSelectItemListener() {
                    public void onSelectItem(int funcName) {
                        if (pWndMoreFunc != null) {
                            pWndMoreFunc.dismiss();
                            pWndMoreFunc = null;
                            onClickedMoreFunc(funcName);
                        }
                    }
                });
        pWndMoreFunc.setBackgroundDrawable(new ColorDrawable(0));
        pWndMoreFunc
                .showAsDropDown(anchor, 0, ExtFunc.dip2px(mContext, 0f));
    }
    /**
     * Item 1 deletes the suggestion. Any other value opens AddTipsActivity with suggestType 1 and
     * this id, using request code 2.
     */
    private void onClickedMoreFunc(int num) {
        if (num == 1) {
            deleteTips();
        }else {
            Intent intent = new Intent(mContext,AddTipsActivity.class);
            intent.putExtra("suggestType",1);
            intent.putExtra("id",tipsId);
            startActivityForResult(intent,2);
        }
    }

    /**
     * Sends the id as a one-element "Ids" array. On a non-null reply it posts DELELE_TIP_SUCCESS;
     * a JSONException goes to the handler as 1001.
     */
    public void deleteTips() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    JSONArray jar = new JSONArray();
                    jar.put(tipsId);
                    param.put("Ids",jar);
                    JSONObject recv = HttpHelper.RequestWithReturn(mContext,
                            "client/clientsystem/deletesuggest", param,
                            myMessageHandler);
                    if (recv != null) {
                        myMessageHandler.sendMessage(myMessageHandler
                                .obtainMessage(DELELE_TIP_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                            1001, e.getMessage()));
                }
            }
        }).start();
    }
    /**
     * Chosen apart from 1000–1002 so the shared handler can tell a deletion from a load or an
     * error.
     */
    private final int DELELE_TIP_SUCCESS = 4598;
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELELE_TIP_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    // Returns 885, the same code this class reloads on, to the activity that
                    // started it, then closes this screen.
                    setResult(885);
                    finish();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;// 出错显示错误信息

                case 1000:
                    //刷新列表
                    ProgressBarUtil.dismissBar(mContext);
                    listTips.clear();
                    // The cast is unchecked; obj is always the List<TipsDetail> built in initData.
                    listTips.addAll((List<TipsDetail>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One row per listTips entry. Recycled rows reuse the view holder stored in the row's tag
     * instead of looking their views up again.
     */
    public class TipsAdapter extends BaseAdapter {
        public int postion = 0;

        @Override
        public int getCount() {
            return listTips.size();
        }

        @Override
        public Object getItem(int postion) {
            return null;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHoder viewHoder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_tipsdetail, null);
                viewHoder = new ViewHoder();
                viewHoder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHoder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                viewHoder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
                viewHoder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                viewHoder.gvItem = (GridView) convertView.findViewById(R.id.gvItem);
                convertView.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) convertView.getTag();
            }
            final TipsDetail tips = listTips.get(postion);
            viewHoder.tvName.setText(tips.name);
            viewHoder.tvTime.setText(tips.time);
            loder.displayImage(tips.headUrl,viewHoder.ivHead);
            viewHoder.tvContent.setText(tips.content);
            // Recycled rows may still show the grid of an earlier entry, so visibility is set in
            // both branches. Each bind gets a new ImgAdapter and a new click listener.
            if (tips.list == null) {
                viewHoder.gvItem.setVisibility(View.GONE);
            }else {
                viewHoder.gvItem.setVisibility(View.VISIBLE);
                ImgAdapter imgAdapter = new ImgAdapter(tips.list);
                viewHoder.gvItem.setAdapter(imgAdapter);
                // The listener keeps this row's TipsDetail, so a tap indexes that entry's image
                // list and not another row's.
                viewHoder.gvItem.setOnItemClickListener(new MyGVItemOnclick(postion,tips));
            }

            viewHoder.tvName.setText(tips.name);
            return convertView;
        }

        class ViewHoder {
            TextView tvName,tvTime,tvContent;
            CircleImageView ivHead;
            GridView gvItem;
        }
    }

    /**
     * Feeds one entry's image maps to its GridView; a null list counts as empty.
     */
    public class ImgAdapter extends BaseAdapter {
        private List<HashMap<String, String>> list;

        public ImgAdapter(List<HashMap<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int postion) {
            return list == null ? null : list.get(postion);
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHoder viewHoder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_img, null);
                viewHoder = new ViewHoder();
                viewHoder.Img = (ImageView) convertView.findViewById(R.id.img);
                viewHoder.rlImg = (RelativeLayout) convertView.findViewById(R.id.rlImg);
                convertView.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) convertView.getTag();
            }
            // Only the small sImg URL is loaded here; bImg is used only when a cell is tapped.
            HashMap<String,String> image = list.get(postion);
            loder.displayImage(image.get("sImg"),viewHoder.Img);
            return convertView;
        }

        class ViewHoder {
            ImageView Img;
            RelativeLayout rlImg;
        }
    }

    /**
     * Opens the tapped image in ImgActivity.
     */
    private class MyGVItemOnclick implements AdapterView.OnItemClickListener {
        private int postiton;
        private TipsDetail detail;

        public MyGVItemOnclick(int postiton,TipsDetail detail) {
            this.postiton = postiton;
            this.detail = detail;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            Intent intent = new Intent(mContext,ImgActivity.class);
            // arg2 is the tapped cell's index into detail.list; "url" gets the source image and
            // "surl" the resized one.
            intent.putExtra("url",detail.list.get(arg2).get("bImg"));
            intent.putExtra("surl",detail.list.get(arg2).get("sImg"));
            startActivity(intent);
        }
    }

}
