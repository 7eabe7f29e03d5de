/*
 * Lists a tenant's operators fetched from the server and lets the user filter them, open one for
 * detail, or start adding a new one. onCreate calls initView before getData, because the fetch
 * thread uses mContext and mUtil and the handler needs the adapter. getData posts the parsed list
 * to myMessageHandler, which appends it to Alllist and copies all of it into Showlist, the list
 * the adapter draws. search and the text watcher only rebuild Showlist from Alllist. A result of 1
 * from either child screen clears both lists and fetches again.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.UserlistAdapter;
import com.taltetro.tdhelper.model.User;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 员工管理模块
public class ManageUserActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvUser;
	private EditText etSearch;

	private UserlistAdapter adapter;
	private Context mContext;
	private CloudUtil mUtil;

	/**
	 * Every operator from the fetches since the last clear. It is never filtered, so search can
	 * always rebuild the visible list from it.
	 */
	private List<User> Alllist = new ArrayList<User>();
	/**
	 * The list the adapter shows. It is cleared and refilled in place rather than replaced, since
	 * the adapter was built on this very object.
	 */
	private List<User> Showlist = new ArrayList<User>();


	private Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			// The fetched list is appended, not swapped in, so Alllist must be cleared before a
			// refetch, as onActivityResult does.
			case 1000:

				ProgressBarUtil.dismissBar(mContext);
				Alllist.addAll((List<User>) msg.obj);
				Showlist.clear();
				Showlist.addAll(Alllist);
				adapter.notifyDataSetChanged();
				break;
			// 1001 carries a JSON parse message from getData. Both codes show msg.obj as text, so
			// a message with either code needs a non-null obj.
			case 1001:
			case 1002:

				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());

				break;

			default:

				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manageuser);
		setcolor(this, R.color.blue_color);
		initView();
		getData();
	}

	private void getData() {
		ProgressBarUtil.showBar(mContext, "请稍等");
		// The request runs off the UI thread. The operators are gathered here and added to
		// Alllist only when 1000 reaches the handler.
		new Thread(new Runnable() {
			public void run() {
				try {

					JSONObject reqDoc = putProtocol();

					JSONObject reDoc = HttpHelper
							.RequestWithReturn(
									mContext,
									"client/clientsystem/OperatorList",
									reqDoc, myMessageHandler);

					// On a null reply no message is sent from this thread.
					if (reDoc != null) {

						JSONArray operators = reDoc.getJSONArray("operators");
						List<User> fetched = new ArrayList<User>();

						for (int i = 0; i < operators.length(); i++) {

							JSONObject operatorsobj = operators.getJSONObject(i);
							User user=new User();
							// optString yields an empty string for a missing key, so every User
							// field is non-null and search can call contains on it. name takes
							// BranchName and paly takes Name.
							user.code=operatorsobj.optString("Code");
							user.name=operatorsobj.optString("BranchName");
							user.status=operatorsobj.optString("Status");
							user.paly=operatorsobj.optString("Name");
							user.branchid=operatorsobj.optString("BranchId");
							user.operatorid=operatorsobj.optString("Id");
							fetched.add(user);

						}
						myMessageHandler
								.sendMessage(myMessageHandler
										.obtainMessage(1000, fetched));

					}
				} catch (JSONException e) {

					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
							1001, e.getMessage()));

				}
			};
		}).start();
	}

	private void initView() {

		mContext = this;
		mUtil = new CloudUtil(mContext);
		lvUser = (ListView) findViewById(R.id.lvUser);
		etSearch = (EditText) findViewById(R.id.etSearch);

		adapter = new UserlistAdapter(Showlist, mContext);
		lvUser.setAdapter(adapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long id) {
				Intent intent = new Intent(mContext,
						ManageUserInfoActivity.class);

				// The position indexes Showlist, not Alllist, so after a search the tapped row
				// still maps to the right operator.
				intent.putExtra("BranchId", Showlist.get(postion).branchid);
				intent.putExtra("OperatorId", Showlist.get(postion).operatorid);
				startActivityForResult(intent, 1);

			}
		});
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivAdd).setOnClickListener(this);
		findViewById(R.id.ivSearch).setOnClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Clearing the box restores the full list at once. Any non-empty change waits for
				// the search key or the search button.
				if (s.toString().equals("")) {
					Showlist.clear();
					Showlist.addAll(Alllist);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	private JSONObject putProtocol() throws JSONException {

		JSONObject reqDoc = new JSONObject();

		reqDoc.put("AppName", mUtil.AppName());
		reqDoc.put("PKV", mUtil.PKV());
		reqDoc.put("TenantCode", mUtil.RequestTenantCode());
		reqDoc.put("SessionKey", mUtil.RequestSessionKey());
		return reqDoc;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is used for both the detail and the add screens. Only result code 1
		// triggers a refetch, and both lists are emptied first because the 1000 case appends.
		if (requestCode == 1 && resultCode == 1) {
			Alllist.clear();
			Showlist.clear();
			getData();
		}
	};

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack:

			finish();

			break;
		case R.id.ivSearch:
			search();
			break;
		case R.id.ivAdd:

			Intent intent = new Intent(mContext, NewUserFirstActivity.class);
			startActivityForResult(intent, 1);

			break;
		default:
			break;
		}
	}

	public void search() {
		String con = etSearch.getText().toString();

		Showlist.clear();

		for (int i = 0; i < Alllist.size(); i++) {

			// A case-sensitive substring match on code or paly. An empty query matches every
			// entry, so con "" copies all of Alllist.
			if (Alllist.get(i).code.contains(con)
					|| Alllist.get(i).paly.contains(con)) {
				Showlist.add(Alllist.get(i));
			}

		}
		adapter.notifyDataSetChanged();

	}

}
