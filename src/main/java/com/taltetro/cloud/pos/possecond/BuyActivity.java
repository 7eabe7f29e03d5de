/*
 * Shows the tenant's subscription page. After the views and adapter are wired, getData posts the
 * session protocol to the branchexpiration endpoint on a worker thread. The worker copies the
 * response's top-level fields into activity fields, builds a product list and hands it to
 * myMessageHandler as message 1000, or posts message 1002 with the exception text. The handler
 * runs on the main thread and refills the list behind BuyListAdapter, fills the text views and
 * chooses which agent rows to show. Tapping any product opens BuyIntroduceActivity, and a result
 * code of 2 reloads the data.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.CircleImageView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Product;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.BuyListAdapter;
import com.taltetro.tdhelper.net.HttpHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买信息界面
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private ListView lvProduct;
	/**
	 * Backing list shared with BuyListAdapter; it is cleared and refilled in place, only in the
	 * handler on the main thread, so notifyDataSetChanged shows the new rows.
	 */
	private List<Product> list = new ArrayList<Product>();
	private BuyListAdapter adapter;
	private Intent intent;
	private TextView tvCurrentName, tvId, tvValueDay,tv_agent_name,tv_contact_name,tv_contact_phone,tv_siss_contact_phone,tv_siss_contact_phone2;
	/**
	 * These fields are written by the worker thread before it posts message 1000 and read by the
	 * handler afterwards, so the handler shows values from the same response.
	 */
	private String valiDay = "";
	private String CurrentProductName = "";
	private String agentName = "",agentContactName = "",agentContactPhone = "";
	private String code;
	private IWXAPI api;
	private CloudUtil mUtil;
	private CircleImageView ivHead;
	LinearLayout ll_buy,ll_pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		setTColor(this, getResources().getColor(R.color.blue_color));
		// initView must run before getData, because the handler writes into the views and adapter
		// that initView creates.
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		mUtil = new CloudUtil(this);
		lvProduct = (ListView) findViewById(R.id.lvProduct);

		tvId = (TextView) findViewById(R.id.tvId);
		ivHead = (CircleImageView)findViewById(R.id.ivHead);
		tvCurrentName = (TextView) findViewById(R.id.tvCurrentName);
		tvValueDay = (TextView) findViewById(R.id.tvValueDay);
		tv_agent_name = (TextView)findViewById(R.id.tv_agent_name);
		tv_contact_name = (TextView)findViewById(R.id.tv_contact_name);
		tv_contact_phone = (TextView)findViewById(R.id.tv_contact_phone);
		tv_siss_contact_phone = (TextView)findViewById(R.id.tv_siss_contact_phone);
		tv_siss_contact_phone2 = (TextView)findViewById(R.id.tv_siss_contact_phone2);
		ll_buy = (LinearLayout)findViewById(R.id.ll_buy);
		ll_pro = (LinearLayout)findViewById(R.id.ll_pro);

		adapter = new BuyListAdapter(list, mContext);
		lvProduct.setAdapter(adapter);
		ImageLoader loder = ImageLoader.getInstance();
		// Loads the head picture from the address stored in SysParm under headUrl.
		loder.displayImage(SysParm.getSystem("headUrl", ""), ivHead);
		lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row opens the same introduction screen; the clicked position is not used.
				intent = new Intent(mContext, BuyIntroduceActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	private void getData() {
		// The bar is dismissed in the handler on both the success and the error message.
		ProgressBarUtil.showBar(mContext, "请稍等");

		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject json = putProtocol();
					json = HttpHelper.RequestWithReturn(mContext,
							"client/clientsystem/branchexpiration",
							json, myMessageHandler);
					// On a null response nothing is posted from this thread; the same handler is
					// also passed to RequestWithReturn.
					if (json != null) {
						List<Product> newList = new ArrayList<Product>();
						valiDay = json.optString("ValidDate");
						code = json.optString("TenantCode");
						CurrentProductName = json.optString("CurrentProductName");
						agentName = json.optString("AgentName");
						agentContactName = json.optString("AgentContactName");
						agentContactPhone = json.optString("AgentContactPhone");

						JSONObject item;
						// getJSONArray throws when Products is missing or is not an array; the
						// catch then shows the exception text in a dialog.
						JSONArray array = json.getJSONArray("Products");
						// Walks the array from the end, so the rows appear reversed: products [A,
						// B, C] become [C, B, A].
						for (int i = array.length() - 1; i >= 0; i--) {
							item = array.getJSONObject(i);
							Product product = new Product();
							product.Description = item.optString("Description");
							product.Name = item.optString("Name");
							product.Price = item.optString("Price");
							product.ProductEdition = item
									.optString("ProductEdition");
							newList.add(product);
						}
						// The list is built as a new object off the main thread, so the shared
						// list is touched only when the handler copies it.
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000, newList));
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1002;
					// Some exceptions have no message, so toString is used instead and the dialog
					// never shows "null".
					msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					myMessageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 将协议手动放入json中
	 */
	private JSONObject putProtocol() throws JSONException {
		// Every request from this screen carries these four session fields.
		JSONObject json = new JSONObject();
		json.put("AppName", mUtil.AppName());
		json.put("PKV", mUtil.PKV());
		json.put("TenantCode", mUtil.RequestTenantCode());
		json.put("SessionKey", mUtil.RequestSessionKey());
		return json;
	}



	/**
	 * 将协议手动放入json中
	 */
	private JSONObject putProtocolBindAgent() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("AppName", mUtil.AppName());
		json.put("PKV", mUtil.PKV());
		json.put("TenantCode", mUtil.RequestTenantCode());
		json.put("SessionKey", mUtil.RequestSessionKey());
		json.put("id",Constant.TenantId);
		return json;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 用于界面刷新
	 */

	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				ProgressBarUtil.dismissBar(mContext);
				list.clear();
				// Only getData posts message 1000, and it always sends a List<Product>, so this
				// cast holds.
				list.addAll((List<Product>) msg.obj);
				adapter.notifyDataSetChanged();
				tvCurrentName.setText(CurrentProductName);
				tvValueDay.setText("有效期" + valiDay);
				// Keeps the validity date in SysParm under ValidDate as well as showing it.
				SysParm.setSystem("ValidDate", valiDay);
				tvId.setText("ID:" + code);
				tv_agent_name.setText(agentName);
				tv_contact_name.setText("联系人："+agentContactName);
				tv_contact_phone.setText("联系电话："+agentContactPhone);
				tv_siss_contact_phone.setText("总机：0755-00000000");
				tv_siss_contact_phone2.setText("非工作时间技术支持：00000000000");
				// Treats an empty value and the literal text "null" as having no agent; in that
				// case the agent name, contact and phone rows are hidden. Both branches hide
				// ll_buy and show ll_pro.
				if (agentName == null || "".equals(agentName) || "null".equals(agentName)) {
					ll_buy.setVisibility(View.GONE);
					ll_pro.setVisibility(View.VISIBLE);
					tv_agent_name.setVisibility(View.GONE);
					tv_contact_name.setVisibility(View.GONE);
					tv_contact_phone.setVisibility(View.GONE);
				}else {
					ll_buy.setVisibility(View.GONE);
					ll_pro.setVisibility(View.VISIBLE);
				}
				break;
			case 1001:
			// 1001 is handled the same way as 1002; String.valueOf prints a null obj as "null"
			// instead of throwing.
			case 1002:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, String.valueOf(msg.obj));
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 triggers a reload; any other result leaves the page as it is.
		if (resultCode == 2) {
			getData();
		}
	}
}
