/*
 * Lists clients with name, code, status text and store name, and can show a check area for picking
 * clients. Selection is kept in each Client's check field inside the caller's list. A row click
 * flips that field and swaps the check image on the spot, without calling notifyDataSetChanged, so
 * only the clicked row changes.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.Client;

import java.io.Serializable;
import java.util.List;

public class ClientListAdapter extends BaseAdapter {

    private List<Client> list;
    private Context mContext;
    /**
     * Controls whether rows show the check area; it takes effect as each row is next bound.
     */
    public Boolean show = false;

    public ClientListAdapter(List<Client> list, Context mContext) {
        super();
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : (Serializable) list.get(position);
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
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_clientlist,
                    null);

            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvCode = (TextView) v.findViewById(R.id.tvCode);
            hoder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            hoder.tvPlay = (TextView) v.findViewById(R.id.tvPlay);
            hoder.llC = (RelativeLayout) v.findViewById(R.id.llC);
            hoder.ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        // Rebind on every call so recycled rows toggle the client they currently show
        hoder.llC.setOnClickListener(new MYonclick(postion,hoder.ivCheck));

        Client user = list.get(postion);
        hoder.tvName.setText(user.name);
        hoder.tvCode.setText(user.code);
        // Status 1 reads as enabled, 2 as disabled, and any other value, including 0, as not
        // enabled.
        if (user.status == 1) {
            hoder.tvStatus.setText("启用");
        } else if (user.status == 2) {
            hoder.tvStatus.setText("停用");
        } else {
            hoder.tvStatus.setText("未启用");
        }
        hoder.tvPlay.setText(user.StoreName);
        // With show off the check area is hidden, so its listener cannot be clicked and selections
        // stay as they are.
        if (show){
            hoder.llC.setVisibility(View.VISIBLE);
            if (user.check){
                hoder.ivCheck.setBackgroundResource(R.drawable.check);
            }else{
                hoder.ivCheck.setBackgroundResource(R.drawable.check_n);
            }
        }else {
            hoder.llC.setVisibility(View.GONE);
        }
        return v;
    }

    public class ViewHoder {
        RelativeLayout llC;
        ImageView ivCheck;
        TextView tvName, tvCode, tvStatus, tvPlay;

    }

    /**
     * Keeps the position and that row's check image from bind time, so the click can update the
     * image directly.
     */
    public class MYonclick implements View.OnClickListener {

        private int pos;
        private ImageView iv;

        public MYonclick(int pos,ImageView iv) {
            super();
            this.pos = pos;
            this.iv = iv;
        }

        @Override
        public void onClick(View v) {
            // Reads the current flag and writes it back inverted, changing the image in the same
            // branch so the flag and picture match.
            Boolean isShow = list.get(pos).check;
            if (isShow){
                iv.setBackgroundResource(R.drawable.check_n);
                list.get(pos).check = false;
            }else {
                iv.setBackgroundResource(R.drawable.check);
                list.get(pos).check = true;
            }
        }
    }
}
