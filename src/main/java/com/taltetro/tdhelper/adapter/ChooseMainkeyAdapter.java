/*
 * Lists MainKey entries with a switch each, keeping each key's status in step with its switch and
 * chooseNum as the count of switched-on keys, capped at 8. Rows are inflated fresh on every
 * getView call, so tvName and sbChoose only point at the most recent row.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;

import java.util.List;

public class ChooseMainkeyAdapter extends BaseAdapter {
	private Context mContext;
	private List<MainKey> listkey;
	private TextView tvName;
	private SwitchButton sbChoose;
	/**
	 * Must start as the number of keys with status 1, because toggles only add or subtract one
	 * from it.
	 */
	private int chooseNum = 0;

	private Boolean isO = false;

	public ChooseMainkeyAdapter(Context mContext, List<MainKey> listkey, int chooseNum) {
		this.mContext = mContext;
		this.listkey = listkey;
		this.chooseNum = chooseNum;
	}

	@Override
	public int getCount() {
		return listkey == null ? 0 : listkey.size();
	}

	@Override
	public Object getItem(int position) {
		return listkey == null ? null : listkey.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.adapter_choosemainkey, null);
		tvName = (TextView) view1.findViewById(R.id.tvName);
		sbChoose = (SwitchButton) view1.findViewById(R.id.sbChoose);

		final int pos = position;

		MainKey key = listkey.get(position);
		tvName.setText(key.name);
		if (key.status == 1) {
			// The checked state is set before the listener is attached, so binding a row does not
			// count as a toggle.
			sbChoose.setChecked(true);
		} else {
			sbChoose.setChecked(false);
		}

		sbChoose.setOnCheckedChangeListener(new MyOnCheckedChangeListener(pos));
		return view1;
	}

	public class MyOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		private int pos;

		public MyOnCheckedChangeListener(int pos) {
			this.pos=pos;
		}
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// Example: with chooseNum at 8, turning a switch on shows the alert, sets isO and
			// unchecks the switch; the uncheck re-enters this listener with arg1 false, where isO
			// makes it return without decrementing, leaving chooseNum at 8 and status unchanged.
			if (arg1 && chooseNum >= 8) {
				ShowAlertMessage.ShowAlertDialog(mContext, "最多显示8个");
				isO = true;
				arg0.setChecked(false);
			} else {
				if (isO) {
					isO = false;
					return;
				}
				if (arg1 == true) {
					chooseNum = chooseNum + 1;
					listkey.get(pos).status=1;
				} else {
					chooseNum = chooseNum - 1;
					listkey.get(pos).status=0;
				}
			}
			notifyDataSetChanged();
		}
	}
}
