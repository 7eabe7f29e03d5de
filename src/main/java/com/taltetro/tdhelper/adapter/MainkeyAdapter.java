/*
 * Binds a list of MainKey name/value pairs to adapter_mainkey rows, formats numeric values and
 * turns one row into a percentage. getView formats each value and stores the value of the row
 * named "毛利" in the GrossAmount field. On the row named "毛利销售金额" it changes the label to "毛利率" and
 * divides the stored amount by that row's value. The ratio is only right when the "毛利" row was
 * bound before that row in the same adapter. When Constant.HeadPageView is false, every value is
 * masked.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.goodsmanager.DefinitDialog;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;

import java.util.List;

public class MainkeyAdapter extends BaseAdapter {

    private List<MainKey> list;
    private Context mContext;
    DefinitDialog dialog = null;

    public MainkeyAdapter(List<MainKey> list, Context context) {
        this.list = list;
        this.mContext = context;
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

    /**
     * Gross amount kept between getView calls. The "毛利" row writes it and the "毛利销售金额" row reads
     * it; it stays 0.0 until the first of these is bound.
     */
    double GrossAmount;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mainkey, null);
            viewHoder = new ViewHoder();
            viewHoder.lyItem = convertView.findViewById(R.id.ly_item);
            viewHoder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHoder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
            viewHoder.vv = convertView.findViewById(R.id.vv);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        if (position == (list.size() - 1)) {
        }
        final MainKey key = list.get(position);
        viewHoder.tvName.setText(key.name);
        // Placeholders ("- -", empty, null, "null") and values that already hold a % are shown as
        // they are. Any other value must parse as a double, or parseDouble throws. The null test
        // comes before contains, so a null value never reaches contains.
        if ("- -".equals(key.value) || "".equals(key.value) || key.value == null || "null".equals(key.value) || key.value.contains("%")) {
            viewHoder.tvValue.setText(key.value);
        } else {
            viewHoder.tvValue.setText("" + ExtFunc.round0d00(Double.valueOf(Double.parseDouble(key.value)), 2));
        }
        viewHoder.tvValue.setTextColor(mContext.getResources()
                .getColor(R.color.textc));
        viewHoder.tvName.setVisibility(View.VISIBLE);
        if (!("- -".equals(key.value) || "".equals(key.value) || key.value == null || "null".equals(key.value) || key.value.contains("%"))) {
            if ("毛利".equals(key.name)) {
                GrossAmount = ExtFunc.round0d00(Double.parseDouble(key.value), 2);
            }
        }
        if ("毛利销售金额".equals(key.name)) {
            viewHoder.tvName.setText("毛利率");
            if (!("- -".equals(key.value) || "".equals(key.value) || key.value == null || "null".equals(key.value) || key.value.contains("%"))) {
                // A value that rounds to zero is shown unchanged, so the division below never
                // divides by zero.
                if (ExtFunc.round0d00(Double.valueOf(Double.parseDouble(key.value)), 2) != 0) {
                    // Writes the percentage back into the MainKey, so a later rebind sees the %
                    // and shows it as it is instead of dividing again. Example: GrossAmount 25 and
                    // value "200" give 25 / 200 * 100 = 12.5, shown followed by %.
                    key.value = ExtFunc.round0d00(GrossAmount / Double.parseDouble(key.value) * 100, 2) + "%";
                    viewHoder.tvValue.setText(key.value);
                } else {
                    viewHoder.tvValue.setText(key.value);
                }
            } else {
                viewHoder.tvValue.setText(key.value);
            }
        }

        // This runs last, so it masks every value, including a percentage just computed; key.value
        // still keeps the real text.
        if (!Constant.HeadPageView) {

            viewHoder.tvValue.setText("***");
        }
        if (position == (list.size() - 1) || (list.size() - 1 == position)) {

        }
        return convertView;
    }

    class ViewHoder {
        View lyItem;
        TextView tvName, tvValue;
        View vv;
    }

}
