/*
 * Binds User rows to the staff list, one adapter_userlist row per entry with four text views
 * filled from paly, code, name and status. Recycled rows keep their views in a ViewHoder tag, so
 * the lookups run only when a row is first inflated.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.User;

import java.util.List;

/**
 * Staff list: each operator's name, code, store and status. ManageUserActivity fills paly with the
 * operator's name and name with the store's.
 */
public class UserlistAdapter extends BaseAdapter {
    private List<User> list;
    private Context mContext;

    public UserlistAdapter(List<User> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHoder hoder;
        // Inflate and look up the four views only for a new row; a recycled row brings its holder
        // along in the tag.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_userlist, null);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvCode = (TextView) v.findViewById(R.id.tvCode);
            hoder.tvPlay = (TextView) v.findViewById(R.id.tvPlay);
            hoder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        User user = list.get(position);
        // The view ids and fields cross over: tvName shows paly and tvPlay shows name. Anyone
        // renaming or swapping one side must change both lines together, or the operator and store
        // columns trade places.
        hoder.tvName.setText(user.paly);
        hoder.tvCode.setText(user.code);
        hoder.tvPlay.setText(user.name);
        // Status 1 is enabled; any other value is shown as disabled.
        hoder.tvStatus.setText("1".equals(user.status) ? "启用" : "停用");
        return v;
    }

    class ViewHoder {
        TextView tvName, tvCode, tvPlay, tvStatus;
    }
}
