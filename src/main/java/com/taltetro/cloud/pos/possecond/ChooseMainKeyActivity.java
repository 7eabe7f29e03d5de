/*
 * Builds the checklist for choosing which figures the home page shows. Each name from
 * KeyUtil.getAllName becomes a MainKey whose short name comes from KeyUtil.getSName, and it gets
 * status 1 when that short name is in the stored key string. The stored string joins short names
 * with "0", which split("0") undoes. On back, saveData joins the short names of entries with
 * status 1 the same way, stores them under key and finishes with result 357.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.KeyUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.ChooseMainkeyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页自定义key提交界面
 */

public class ChooseMainKeyActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private final String key2 = "TodaySaleAmount0TodayBillCount0TodayCashInAmount0TodaySavingAmount0TodayMemberAddCount0TodayReturnAmount0YesterdaySaleAmount0YesterdayBillCount";
	private List<MainKey> listkey = new ArrayList<MainKey>();

	private ListView lv;
	private ChooseMainkeyAdapter adapter;
	/**
	 * Static, so initView resets it to 0; otherwise a second opening would add to the count left
	 * by the previous one.
	 */
	private static int chooseNum = 0;
	private String saveKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosemainkey);
		setTColor(this, getResources().getColor(R.color.blue_color));
		initView();
	}

	private void initView() {
		mContext = this;
		chooseNum = 0;
		final String key = SysParm
				.getSystem(
						"key",
						"GMV0BillCount0PerCustomerTransaction0GrossAmount0SaleAmt0GrossSaleAmount");
		// For example, "GMV0BillCount" splits into ["GMV", "BillCount"]; the default string is
		// used when nothing is stored yet.
		String[] str = key.split("0");
		List<String> list = KeyUtil.getAllName();

		for (String name : list) {
			// 没有商品进货权则不显示毛利和昨日毛利
			if ("N".equals(Constant.HasInPriceCreateGrant)) {
				if (name.equals("今日毛利") | name.equals("昨日毛利")) {
					continue;
				}
			}

			MainKey key2 = new MainKey();
			key2.name = name;
			key2.sName = KeyUtil.getSName(name);

			for (int i = 0; i < str.length; i++) {
				if (str[i].equals(key2.sName)) {
					key2.status = 1;
					// The break counts each name at most once; the total is handed to the adapter
					// as the number already checked.
					chooseNum++;
					break;
				}
			}
			listkey.add(key2);
		}

		lv = (ListView) findViewById(R.id.lv);
		adapter = new ChooseMainkeyAdapter(mContext, listkey, chooseNum);
		lv.setAdapter(adapter);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			saveData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// saveData sets result 357 before the activity finishes, so that the caller receives it.
		saveData();
		super.onBackPressed();
	}

	private void saveData() {
		// Reads each status as it stands at save time: with GMV and SaleAmt checked this builds
		// "GMV0SaleAmt0", and the step below trims it to "GMV0SaleAmt". With nothing checked, an
		// empty string is stored.
		for (MainKey key : listkey) {
			if (key.status == 1) {
				saveKey = saveKey + key.sName + "0";
			}
		}
		// 去掉末尾的分隔符"0"
		if (saveKey.endsWith("0")) {
			saveKey = saveKey.substring(0, saveKey.length() - 1);
		}
		SysParm.setSystem("key", saveKey);
		setResult(357);
		finish();
	}
}
