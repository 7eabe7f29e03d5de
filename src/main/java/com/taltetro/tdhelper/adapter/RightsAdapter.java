/*
 * Shows one row per permission name with a switch whose state mirrors a parallel int array, where
 * 49 shows as on and any other value as off. Toggling a switch writes 49 or 48 back into that same
 * array, which the adapter holds by reference, so the caller reads the edited permissions from the
 * array it passed in.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.tdhelper.R;

/*
 * 权限Adapter
 */

public class RightsAdapter extends BaseAdapter {

    private String[] rightsName;
    private Context mContext;
    private int[] right;

    private Boolean isO = false;

    private TextView tvName;
    private SwitchButton sbChoose;
    private RelativeLayout rlMain;


    public RightsAdapter(String[] rightsName, Context mContext, int[] right) {
        this.rightsName = rightsName;
        this.mContext = mContext;
        this.right = right;
    }

    @Override
    public int getCount() {
        // Row count comes from the names array; right is indexed by the same positions, so it
        // needs at least as many entries.
        return rightsName.length;
    }

    @Override
    public Object getItem(int position) {
        return rightsName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh row is inflated on every call with no recycling, and the tvName, sbChoose and
        // rlMain fields only refer to the latest row built.
        view = LayoutInflater.from(mContext).inflate(R.layout.adapter_choosemainkey,null);

        tvName = (TextView) view.findViewById(R.id.tvName);
        sbChoose = (SwitchButton) view.findViewById(R.id.sbChoose);

        rlMain = (RelativeLayout) view.findViewById(R.id.rl);

        tvName.setText(rightsName[position]);

        if (right[position] == 49) {
            sbChoose.setChecked(true);
        }else {
            sbChoose.setChecked(false);
        }

        // Only the second-to-last position of right gets setNoTUse(true); with five entries that
        // is index 3.
        if (position == right.length - 2) {
            sbChoose.setNoTUse(true);
        }else {
            sbChoose.setNoTUse(false);
        }

        // The switch state is set before its listener is attached, so binding itself does not
        // write to right.
        sbChoose.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position,sbChoose));

        return view;
    }

    /**
     * Remembers the row position so each switch edits its own array slot.
     */
    public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private int pos;
        private SwitchButton sbChoose;

        public MyOnCheckedChangeListener(int position, SwitchButton sbChoose) {
            this.pos = position;
            this.sbChoose = sbChoose;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                right[pos] = 49;
            }else {
                right[pos] = 48;
            }
        }

    }


}
