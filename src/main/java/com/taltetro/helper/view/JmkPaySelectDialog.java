/*
 * Shows the given cards in a modal list, one row per card with its product name and valid balance,
 * and reports the card the user picked. The constructor stores the list and onCreate builds the
 * rows from it. A row tap records the index, and the confirm button passes the card at that index
 * to the listener and closes the dialog. The context must be an Activity, because the window width
 * is read through it when the view is built.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.JMKPayCardEntity;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JmkPaySelectDialog extends Dialog implements View.OnClickListener {
	private TextView tvCancel;
	private TextView tvSure;
	private ListView lv_jmkPay;
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list, so rows and the confirm
	 * lookup both read the caller's list.
	 */
	private ArrayList<JMKPayCardEntity> jmkPayCardList = new ArrayList<JMKPayCardEntity>();
	private SimpleAdapter cnAdapter;
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * The value -1 means no row has been tapped yet, and the confirm handler tests for it.
	 */
	private int position = -1;

	public JmkPaySelectDialog(Context context, ArrayList<JMKPayCardEntity> jmkPayCardList) {
		super(context, R.style.DialogMorePay);
		this.mContext = context;
		this.jmkPayCardList = jmkPayCardList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_jmk_card);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		initView();
	}

	private void initView() {
		// The cast throws ClassCastException for a context that is not an Activity.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvSure = (TextView) findViewById(R.id.tvSure);
		lv_jmkPay = (ListView) findViewById(R.id.lv_jmkPay);
		tvCancel.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ViewGroup.LayoutParams param = ll.getLayoutParams();
		// The panel width is the screen width minus ExtFunc.dip2px(mContext, 100) pixels, which
		// leaves a margin on each side.
		param.width = width - ExtFunc.dip2px(mContext, 100);
		ll.setLayoutParams(param);
		// Clearing first keeps the rows from doubling if the view is built again over the same
		// list.
		data.clear();
		for (int i = 0; i < jmkPayCardList.size(); i++) {
			JMKPayCardEntity jmkPayCardEntity = jmkPayCardList.get(i);
			HashMap<String, String> item = new HashMap<String, String>();
			// These keys must match the from-array given to the SimpleAdapter below, or the row
			// text stays empty.
			item.put("cardName",jmkPayCardEntity.product_name );
			item.put("validAccount", String.valueOf(jmkPayCardEntity.valid_balance));
			data.add(item);
		}

		// cardName fills tv_1 and validAccount fills tv_2 in each item_saleman row.
		cnAdapter = new SimpleAdapter(mContext, data, R.layout.item_saleman, new String[] {
				"cardName", "validAccount" }, new int[] { R.id.tv_1, R.id.tv_2 });
		lv_jmkPay.setAdapter(cnAdapter);
		lv_jmkPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position_display, long id) {
				// Rows were added in list order with no headers, so the displayed position is also
				// the index into jmkPayCardList.
				position = position_display;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvSure:
			// With nothing chosen, the toast appears and the dialog stays open.
			if(position == -1){
				Toast.makeText(mContext, "请选择要支付的卡", Toast.LENGTH_SHORT).show();
			}else{
				if (listenner != null) {
					// The listener is optional, and the dialog closes whether or not one is set.
					listenner.sure(jmkPayCardList.get(position));
				}
				dismiss();
			}
				
			
			break;
		case R.id.tvCancel:
			dismiss();
			break;
		}
	}

	/**
	 * Read only when confirm is pressed, so it can be set at any time before then.
	 */
	public DialogLiatenner listenner;

	public interface DialogLiatenner {

		public void sure(JMKPayCardEntity PayCardEntity);
	}
}
