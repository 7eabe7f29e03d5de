/*
 * Lists the RedBag objects handed in through the intent extra "list" and lets the user toggle each
 * one. On confirm, it returns the same list with the total amount of the chosen bags as result
 * code 25. Selection lives in each RedBag's isChoose flag, which the adapter reads, the row
 * listener flips and check() sums.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.RedBag;

import java.io.Serializable;
import java.util.List;

/**
 * 红包列表
 */
public class RedBagActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private ListView lvRedbag;
	private List<RedBag> listRedbag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag);
		setcolor(this, R.color.blue_color);
		initView();
	}

	private void initView() {
		mContext = this;
		findViewById(R.id.ivBack).setOnClickListener(this);
		// The caller must put a serializable List<RedBag> under "list". With an empty list, the
		// no-bag layout stays visible and tvSure is never wired.
		listRedbag = (List<RedBag>) getIntent().getExtras().getSerializable("list");
		if (listRedbag.size() != 0) {
			findViewById(R.id.llNoRedbag).setVisibility(View.GONE);
			findViewById(R.id.llRedbag).setVisibility(View.VISIBLE);
			lvRedbag = findViewById(R.id.lvRedbag);
			// This local and the field refer to the same view, and only the local gets the
			// adapter.
			ListView lvRedbag = findViewById(R.id.lvRedbag);
			RedbagAdapter adapter = new RedbagAdapter();
			lvRedbag.setAdapter(adapter);
			findViewById(R.id.tvSure).setOnClickListener(this);

			TextView tvRedbagNum = findViewById(R.id.tvRedbagNum);
			// For three bags the text reads "你有3个红包可以使用".
			tvRedbagNum.setText(String.format("你有%d%s%s", listRedbag.size(), "个", "红包可以使用"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvSure:
			check();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds amount for every bag whose isChoose is set. For example, chosen bags of 5 and 10 give
	 * sum 15, and no chosen bags gives 0.
	 */
	private void check() {
		int sum = 0;
		for (int i = 0; i < listRedbag.size(); i++) {
			if (listRedbag.get(i).isChoose) {
				sum += listRedbag.get(i).amount;
			}
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The whole list goes back, including unchosen bags, so the caller can see each bag's
		// isChoose state.
		b.putSerializable("list", (Serializable) listRedbag);
		b.putInt("sum", sum);

		intent.putExtras(b);
		// The result code is 25 rather than RESULT_OK, so the caller must test for 25.
		setResult(25, intent);
		finish();
	}

	private class RedbagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listRedbag == null ? 0 : listRedbag.size();
		}

		@Override
		public Object getItem(int position) {
			return listRedbag == null ? null : listRedbag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The holder is reused with its row, but its views are still looked up again on every
			// bind.
			ViewHoder hoder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.adapter_redbag, null);
				hoder = new ViewHoder();
				view.setTag(hoder);
			} else {
				hoder = (ViewHoder) view.getTag();
			}

			RedBag bag = listRedbag.get(position);
			hoder.tvName = view.findViewById(R.id.tvName);
			hoder.tvDate = view.findViewById(R.id.tvDate);
			hoder.tvAmount = view.findViewById(R.id.tvAmount);
			hoder.ll = view.findViewById(R.id.ll);
			hoder.ivChoose = view.findViewById(R.id.ivChoose);
			hoder.tvName.setText(bag.name);
			hoder.tvAmount.setText("¥" + bag.amount);
			hoder.tvDate.setText("有效期： " + bag.date);
			// Visibility is set in both branches because a recycled row may still show the
			// previous bag's check mark.
			if (bag.isChoose) {
				hoder.ivChoose.setVisibility(View.VISIBLE);
			} else {
				hoder.ivChoose.setVisibility(View.GONE);
			}

			// A fresh listener is bound on every call so it carries this row's current position
			// and icon.
			hoder.ll.setOnClickListener(new MyOnclickListenner(hoder.ivChoose, position));

			return view;
		}

		class ViewHoder {
			TextView tvName, tvDate, tvAmount;
			LinearLayout ll;
			ImageView ivChoose;
		}

		class MyOnclickListenner implements View.OnClickListener {

			private ImageView ivChoose;
			private int postion;

			public MyOnclickListenner(ImageView ivChoose, int postion) {
				this.ivChoose = ivChoose;
				this.postion = postion;
			}

			@Override
			public void onClick(View v) {
				RedBag bag = listRedbag.get(postion);
				// The toggle direction comes from the icon's visibility, not from bag.isChoose;
				// both are updated together to keep them in step.
				if (ivChoose.getVisibility() == View.VISIBLE) {// 已选中
					bag.isChoose = false;
					ivChoose.setVisibility(View.GONE);
				} else {
					bag.isChoose = true;
					ivChoose.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
