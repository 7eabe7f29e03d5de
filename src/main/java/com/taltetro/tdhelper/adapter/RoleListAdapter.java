/*
 * Lists roles by name, each with an icon showing whether the role's check flag is set. Rows are
 * recycled through a view holder and the icon is re-chosen on every bind, so changing check on a
 * Role and calling notifyDataSetChanged updates its row.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.Role;

import java.util.List;

public class RoleListAdapter extends BaseAdapter {
    private List<Role> list;
    private Context mContext;
    public int currentIndex = 0;

    public RoleListAdapter(List<Role> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are drawn.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_morefun_spinner_more, null);

            hoder.iv = (ImageView) v.findViewById(R.id.v);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        Role role = list.get(postion);
        // Both branches set a background, so a recycled row never keeps the previous role's icon.
        if (role.check) {
            hoder.iv.setBackgroundResource(R.drawable.buy_c_n);
        } else {
            hoder.iv.setBackgroundResource(R.drawable.buy_c);
        }

        hoder.tvName.setText(role.name);

        return v;
    }

    /**
     * Caches the icon and name views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHoder {
        ImageView iv;
        TextView tvName;
    }


}
