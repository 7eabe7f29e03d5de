/*
 * Shows search results held in a JSONArray. Each element's "CreatedItem" string is parsed again as
 * JSON and mapped with Gson into an Item, with ItemId taken from "Id" and OriginalPrice copied
 * from SalePrice. Tapping a row stores that Item in the static selecteditem, records its position
 * and redraws the list. The chosen row gets the header color and every other row turns white.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeProAdapter extends BaseAdapter {
    private Handler handler;

    private Context mContext;
    public JSONArray jsoArray;
    /**
     * Static, so it is shared by all instances and can be read without an adapter reference; null
     * until a row is tapped.
     */
    public static Item selecteditem;

    public LikeProAdapter(JSONArray jsoArray, Context ctx, Handler handler) {
        this.jsoArray = jsoArray;
        mContext = ctx;
        this.handler = handler;

    }

    @Override
    public int getCount() {
        return jsoArray == null ? 0 : jsoArray.length();
    }

    @Override
    public Object getItem(int i) {

        // Returns null for a null array or when the element is not a JSON object.
        JSONObject jsonObject = null;
        try {
            jsonObject = jsoArray == null ? null : jsoArray.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * -1 means nothing chosen yet; set to the tapped row's position.
     */
    public int selectItem = -1;//标识选择项的下标

    @Override
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder = null;
        JSONObject obj;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.pro_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            hoder.ly_item = (LinearLayout) v.findViewById(R.id.ly_item);

            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final Item searchItem;
        try {
            // Parsed again on every bind, since "CreatedItem" holds JSON as a string.
            obj = new JSONObject((jsoArray.getJSONObject(postion).getString("CreatedItem")));
            Gson gson = new Gson();

            searchItem = gson.fromJson(obj.toString(), Item.class);
            // The id is read from "Id" rather than by Gson's field mapping.
            searchItem.ItemId = obj.getLong("Id");
            searchItem.OriginalPrice = searchItem.SalePrice;
            hoder.ItemCode.setText(searchItem.ItemCode);
            hoder.tv_item.setText(searchItem.ItemName);
            hoder.tv_price.setText(searchItem.SalePrice + "/" + searchItem.UnitName);
            // Each bind captures this row's freshly parsed Item, so a tap selects what is shown.
            hoder.ly_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selecteditem = searchItem;
                    selectItem = postion;
                    notifyDataSetChanged();
                }
            });
            //处理选项之后的选中

            boolean res1=(postion==selectItem);
            // With no selection, neither branch runs and rows keep the layout's own background.
            boolean res2=(selectItem>=0);
            // The non-short-circuit & gives the same result as && here.
            boolean res=res1&res2;
            // Once something is chosen, every other row is painted white, which also clears the
            // color from recycled views.
            if (res) {
                //根据状态改变当前view的颜色
                hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.listview_header_bg));
            }
            else if(selectItem>=0){
                hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

        } catch (JSONException e) {
            // If parsing fails, a recycled row keeps the previous row's text and listener.
            e.printStackTrace();
        }
        return v;
    }

    class ViewHoder {
        TextView tv_item;
        LinearLayout ly_item;
        TextView tv_price;
        TextView ItemCode;
    }
}
