/*
 * Backs a list of Branch rows, each showing name, time and a years counter with plus and minus
 * icons. getView inflates adapter_branch only when no row is being recycled, caches its views in a
 * ViewHoder tag and attaches a fresh MyAddOnclickListenner to both icons, bound to the row's
 * position and count TextView. A tap reads the shown count and writes the new value both to the
 * TextView and to the Branch's years field in the shared list. It then calls the optional
 * onNumChangeListenner; the minus icon stops at zero.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.tdhelper.Branch;
import com.taltetro.tdhelper.R;

import java.util.List;

public class BranchAdapter extends BaseAdapter {
    private List<Branch> list;
    private Context mContext;
    /**
     * Optional callback; while it is null, count changes are still stored on the Branch but
     * nothing is notified.
     */
    public onNumChangeListenner listenner;

    public BranchAdapter(List<Branch> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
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
            // Inflating with a null parent means the layout root's own layout params are not
            // applied against the list.
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_branch, null);
            hoder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.ivDes = (ImageView) v.findViewById(R.id.ivDes);
            hoder.ivAdd = (ImageView) v.findViewById(R.id.ivAdd);
            hoder.tvNum = (TextView) v.findViewById(R.id.tvNum);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        Branch branch = list.get(postion);
        hoder.tvName.setText(branch.name);
        hoder.tvTime.setText(branch.time);
        hoder.tvNum.setText(branch.years + "");
        // New listeners are set on every bind so a recycled row's icons act on the current
        // position rather than the one the row was first built for; both icons share one class,
        // and onClick tells them apart by view id.
        hoder.ivAdd.setOnClickListener(new MyAddOnclickListenner(postion, hoder.tvNum));
        hoder.ivDes.setOnClickListener(new MyAddOnclickListenner(postion, hoder.tvNum));
        return v;
    }

    class ViewHoder {
        TextView tvName;
        ImageView ivDes, ivAdd;
        TextView tvNum;
        TextView tvTime;
    }

    public class MyAddOnclickListenner implements View.OnClickListener {

        private int pos;
        private TextView tvNum;

        public MyAddOnclickListenner(int pos, TextView tvNum) {
            this.pos = pos;
            this.tvNum = tvNum;
        }

        @Override
        public void onClick(View v) {
            // The count comes from the TextView, not from the Branch, so it is the value last
            // shown; it must parse as an integer, e.g. "3" gives 3 and a plus tap writes 4.
            int num = Integer.parseInt(tvNum.getText().toString());
            switch (v.getId()) {
                case R.id.ivAdd:
                    tvNum.setText(num + 1 + "");
                    Branch branch1 = list.get(pos);
                    branch1.years = num + 1;
                    if (listenner != null) {
                        listenner.change();
                    }
                    break;
                case R.id.ivDes:
                    // At zero, minus taps are ignored, so years never drops below 0 through this
                    // path.
                    if (num != 0) {
                        tvNum.setText(num - 1 + "");
                        Branch branch2 = list.get(pos);
                        branch2.years = num - 1;
                        if (listenner != null) {
                            listenner.change();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called after each accepted plus or minus tap, once the Branch has already been updated.
     */
    public interface onNumChangeListenner {
        void change();
    }
}
