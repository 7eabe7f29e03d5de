/*
 * Shows a dialog whose mode is chosen by type. Type 1 shows a searchable list of salesmen plus a
 * spinner; any other type shows a password field. In list mode, data holds the displayed rows and
 * dataIndex holds, for each row, the position of its source entry, so row i maps back to
 * dataIndex.get(i). Typing in etAssistant reruns onQuerry, which refilters both lists and
 * refreshes the adapter. Constant.isLsPro decides whether rows come from the Salesman list or from
 * the listName strings. Results go to DialogLiatenner.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Salesman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputPwdDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String message;
	private String sure ,cancel;

	private TextView tvTitle,tvCancel,tvSure;
	private EditText etPwd,etAssistant;
	public DialogLiatenner listenner;
	/**
	 * Stays -1 with the context-only constructor. Only 0 and 1 are handled when sure is tapped.
	 */
	private int type = -1;


	private LinearLayout llCashier;
	private Spinner spCate;
	private ImageView ivDelete;
	private ListView lv_codeName;
	private SimpleAdapter cnAdapter;
	private ArrayList<HashMap<String, String>> data;
	private List<Salesman> list;//优化版专用
	private List<String>  listName = new ArrayList<String>();
	/**
	 * Holds a position set either from a row click through dataIndex or directly from the spinner
	 * selection. -1 means nothing has been picked yet.
	 */
	private int postion=-1;
	private List<Integer> dataIndex = new ArrayList<Integer>();
	private ArrayAdapter<String> typeAdapter;

	public InputPwdDialog(Context context) {
		super(context);
		this.mContext=context;
	}

	public InputPwdDialog(Context context, String message, String sure, String cancel, int type) {
		super(context, R.style.DialogMorePay);
		this.mContext=context;
		this.message=message;
		this.sure=sure;
		this.cancel=cancel;
		this.type = type;
	}

	/** 优化版专用*/
	public InputPwdDialog(Context context, String message, String sure, String cancel, int type,List<Salesman> list,List<String>  listName ) {
		super(context,  R.style.DialogMorePay);
		this.mContext = context;
		this.message = message;
		this.sure = sure;
		this.cancel = cancel;
		this.type = type;
		this.list = list;
		this.listName = listName;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_input_pwd);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

	private void initView() {
		// mContext must be an Activity, or this cast throws a ClassCastException. The display
		// width sets the panel width below.
		WindowManager wm = ((Activity)mContext).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		tvTitle=((TextView)findViewById(R.id.tvT));
		tvCancel=((TextView)findViewById(R.id.tvCancel));
		tvSure=((TextView)findViewById(R.id.tvSure));
		etPwd=((EditText)findViewById(R.id.etPwd));
		llCashier = (LinearLayout) findViewById(R.id.llCashier);
		
		tvSure.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		
		tvTitle.setText(message);
		tvCancel.setText(cancel);
		tvSure.setText(sure);
		LinearLayout ll=(LinearLayout)findViewById(R.id.ll);
		ViewGroup.LayoutParams param=ll.getLayoutParams();
		// The panel is the screen width minus ExtFunc.dip2px(mContext, 100).
		param.width=width - ExtFunc.dip2px(mContext, 100);
		ll.setLayoutParams(param);

		if (type == 1) {
			spCate = (Spinner) findViewById(R.id.spCate);
			etAssistant = (EditText) findViewById(R.id.etAssistant);
			ivDelete = (ImageView) findViewById(R.id.ivDelete);
			lv_codeName = (ListView) findViewById(R.id.lv_codeName);

			etPwd.setVisibility(View.GONE);
			llCashier.setVisibility(View.VISIBLE);
			tvSure.setVisibility(View.GONE);
			data = new ArrayList<HashMap<String, String>>();
			data.clear();

				if (Constant.isLsPro == true) {//优化版
					for (Salesman saman : list) {
						HashMap<String, String> mapItem = new HashMap<>();
						mapItem.put("listCode", saman.Code);
						mapItem.put("listName", saman.Name);
						data.add(mapItem);
						dataIndex.add(list.indexOf(saman));
					}

				} else {

					for (String s : listName) {
                    // Only strings longer than 5 characters after trimming become rows. For a
                    // 10-character string, the code is characters 0–3 and the name is characters
                    // 5–8, dropping the last character.
                    if (s.trim().length() > 5) {
								HashMap<String, String> mapItem = new HashMap<>();
								mapItem.put("listCode", s.substring(0, 4));
								mapItem.put("listName", s.substring(5, s.length() - 1));
								data.add(mapItem);
								// indexOf returns the first match, so duplicate strings all map to
								// the position of the first one.
								dataIndex.add(listName.indexOf(s));

						}
					}
				}


			cnAdapter = new SimpleAdapter(mContext, data,
					R.layout.item_saleman, new String[] { "listCode", "listName"},
					new int[] { R.id.tv_1, R.id.tv_2});
			lv_codeName.setAdapter(cnAdapter);

			lv_codeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			        // A row click reports the salesman of that row straight away and closes the dialog. tvSure
			        // is hidden in this mode.
			        postion = dataIndex.get(i);
					if (listenner != null) listenner.sure(list.get(postion));
					dismiss();
				}
			});


			etAssistant.addTextChangedListener(textWatcher);

			// The spinner shows every listName entry unfiltered, and selecting one writes its
			// spinner position straight into postion.
			ArrayAdapter<String> IndusAdapter = new ArrayAdapter<String>(mContext,
					R.layout.adapter_spinner, listName);
			IndusAdapter
					.setDropDownViewResource(R.layout.adapter_spinner);
			spCate.setAdapter(IndusAdapter);
			spCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					postion = arg2;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					postion = 0;
				}
			});
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etAssistant.setText("");
				}
			});

		} else {
			etPwd.setVisibility(View.VISIBLE);
			llCashier.setVisibility(View.GONE);
			tvSure.setVisibility(View.VISIBLE);
		}

	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so the list narrows while the user types. Surrounding spaces
			// are trimmed before matching.
			String query = etAssistant.getText().toString().trim();
			onQuerry(query);
		}

	};

	private void onQuerry(String query) {
		data.clear();
		dataIndex.clear();
		if (Constant.isLsPro == true) {//优化版申记搜索
			for (Salesman saman : list) {
				// contains is case-sensitive, and an empty query matches every entry, which
				// restores the full list.
				if (saman.Code.contains(query)||saman.Name.contains(query)) {
					HashMap<String, String> mapItem = new HashMap<>();
					mapItem.put("listCode", saman.Code);
					mapItem.put("listName", saman.Name);
					data.add(mapItem);
					dataIndex.add(list.indexOf(saman));
				}
			}

		} else {
			for (String s : listName) {
				if (s.contains(query) && s.trim().length() > 5) {
					HashMap<String, String> mapItem = new HashMap<String, String>();
					mapItem.put("listCode", s.substring(0, 4));
					mapItem.put("listName", s.substring(5, s.length() - 1));
					data.add(mapItem);
					dataIndex.add(listName.indexOf(s));
				}
			}
		}
		// cnAdapter exists only after list-mode setup, so this check skips the refresh in password
		// mode.
		if (cnAdapter != null) {
			cnAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSure:
			// The if covers only the inner if-else. Without a listener nothing is reported, but
			// the dialog is still dismissed.
			if (listenner != null)
			if (type == 0) {
				listenner.sure(etPwd.getText().toString());
			} else if (type == 1) {
				listenner.sure(list.get(postion));
			}
			dismiss();
			break;
		case R.id.tvCancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * The String overload receives the typed password and the Salesman overload receives the
	 * picked salesman.
	 */
	public interface DialogLiatenner {
		void sure(String pwd);

		void sure(Salesman salesman);
	}


	
	
}
