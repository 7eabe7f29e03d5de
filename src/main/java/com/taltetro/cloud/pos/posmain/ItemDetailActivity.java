/*
 * Edits one sale line item passed in the intent extra "item". The screen shows the item's name,
 * code, quantity and price, and lets the operator change the quantity with plus and minus buttons.
 * Price and discount percentage are typed on an on-screen KeyBoardView instead of the system
 * keyboard, and each edit recomputes the other field from OriginalPrice. Editing depends on the
 * item's discount flags and on operator grants, and a grant dialog can unlock a field. Save checks
 * the limits, writes the edited fields back and returns the item with result 54; pressing minus at
 * quantity 1 returns 52 with no data.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.PosEnumDiscountType;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class ItemDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText etPrice, etDiscount;
	private ImageView ivAdd, ivDes;
	private Item item;
	private Context mContext;
	private TextView tvName, tvCode, tvNum, tvprice, tvSave,tvSend;
	private ImageView ivImg;
	private ImageLoader imageLoader;
	private KeyBoardView keyView;
	/**
	 * Field that keypad input goes to; set by a click, a focus change or a granted unlock, and
	 * read by every keyboard callback and by inputDeal.
	 */
	private EditText etCurrent;
	private ApplicationExt mAppcts = null;

	/**
	 * True only when the item allows discounting; lets the click listener send an unfocusable
	 * field to the grant check instead of the keypad.
	 */
	private boolean canJudgeRight = false;
	/**
	 * Mirrors the gift state; while true, Save skips the discount and minimum-price checks and
	 * forces the price to 0.
	 */
	boolean isSend=false;

	private LinearLayout llKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_itemdetail);
		setTColor(this, getResources().getColor(R.color.blue_color));
		// getData must run first because initView reads item.
		getData();
		initView();
		// Runs after initView, so it can disable fields that initView left enabled;
		// Constant.isLsPro chooses whether AllowDiscount or IsDiscount decides.
		if(Constant.isLsPro){
			if(!item.AllowDiscount){
				etDiscount.setEnabled(false);
				etPrice.setEnabled(false);
			}
		}else{
			if("N".equals(item.IsDiscount)){
				etDiscount.setEnabled(false);
				etPrice.setEnabled(false);
			}		
		}
		

	}

	private void getData() {
		item = (Item) getIntent().getSerializableExtra("item");
		mContext = this;
	}

	private void initView() {

		mAppcts = (ApplicationExt) getApplicationContext();
		imageLoader = ImageLoader.getInstance();

		tvSend=(TextView)findViewById(R.id.tv_send);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etDiscount = (EditText) findViewById(R.id.etDiscount);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		ivDes = (ImageView) findViewById(R.id.ivDes);
		tvName = (TextView) findViewById(R.id.tvName);
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvprice = (TextView) findViewById(R.id.tvPrice);
		tvSave = (TextView) findViewById(R.id.tvSave);
		ivImg = (ImageView) findViewById(R.id.ivImg);

		ivDes.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		tvSave.setOnClickListener(this);
		imageLoader.displayImage(item.ImagePath, ivImg);

		tvName.setText(item.ItemName);
		tvCode.setText(item.ItemCode);
		tvNum.setText(ExtFunc.parseMYDouble(item.SaleQty + ""));
		tvprice.setText("¥" + "" + item.SalePrice);


		// When the operator lacks a grant, the field is made unfocusable rather than disabled, so
		// a tap still reaches lis and can open the grant dialog.
		if (item.IsDiscount.equalsIgnoreCase("N")) {
			etPrice.setEnabled(false);
			etDiscount.setEnabled(false);
			canJudgeRight = false;
		} else {
			canJudgeRight = true;
			if (!ExtFunc.checkGrant(Constant.PosGrant,
					PosEnumOperatorGrant.DiscountOne.getValue())) {
				etDiscount.setFocusable(false);
			}
			if (!ExtFunc.checkGrant(Constant.PosGrant,
					PosEnumOperatorGrant.ChangePrice.getValue())) {
				etPrice.setFocusable(false);
			}
		}
		// The percentage is truncated by the int cast: a sale price of 9.99 over an original of 10
		// gives 99.9, shown as 99%. A zero original shows 100% and avoids dividing by zero.
		if (item.OriginalPrice == 0) {
			etDiscount.setText("100%");
			currentDsicont = "100%";
		} else {
			int count = (int) (item.SalePrice / item.OriginalPrice * 100);
			etDiscount.setText(count + "%");
			currentDsicont = count + "%";
		}
		etPrice.setText("" + item.SalePrice);
		// These snapshots are what keyboard close() restores.
		currentPrice = "" + item.SalePrice;
		initEdittext(etDiscount);
		initEdittext(etPrice);

		// The gift button is shown only with the ForFree grant.
		if(ExtFunc.checkGrant(Constant.PosGrant,
				PosEnumOperatorGrant.ForFree.getValue())){
			tvSend.setVisibility(View.VISIBLE);
		}
		if(item.DiscountType==PosEnumDiscountType.PosPresent){
			isSend=true;
			tvSend.setText("取消赠送");
		}else{
			isSend=false;
			tvSend.setText("赠送");
		}
		// Entering gift mode stores the current discount text and price in
		// temdiscount/temsaleprice, persists the item, then shows 0% and 0. Leaving it restores
		// those values, resets IsDiscount to "N" and DiscountType to None, and persists again.
		tvSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isSend){
					isSend=false;
					tvSend.setText("赠送");
					etDiscount.setText(item.temdiscount);
					etPrice.setText(""+item.temsaleprice);
					item.IsDiscount="N";
					item.DiscountType=PosEnumDiscountType.None;
					// Deleting by Item_id before save keeps one stored row per ItemId.
					Item.deleteAll(Item.class,"Item_id=?",""+item.ItemId);
					item.save();
				}else{
					isSend=true;
					tvSend.setText("取消赠送");
					item.temdiscount=etDiscount.getText().toString();
					// ExtFunc.parseDouble reads the price field the same way tvSave does.
					item.temsaleprice=ExtFunc.parseDouble(etPrice.getText().toString());
					Item.deleteAll(Item.class,"Item_id=?",""+item.ItemId);
					item.save();
					etDiscount.setText("0%");
					etPrice.setText("0");
				}
			}
		});

		etDiscount.setOnClickListener(lis);
		etPrice.setOnClickListener(lis);
		etPrice.setOnFocusChangeListener(listenner);
		etDiscount.setOnFocusChangeListener(listenner);

		keyView = (KeyBoardView) findViewById(R.id.keyView);
		llKey = (LinearLayout) findViewById(R.id.llKey);
		// sure() hides the keypad and keeps the edits; close() reverts both fields to the
		// snapshots.
		keyView.inputListenner = new KeyBoardView.InputListenner() {


			@Override
			public void sure() {
				llKey.setVisibility(View.GONE);

			}

			@Override
			public void input(String str) {
				onNumberClicked(str);
			}

			@Override
			public void close() {
				etDiscount.setText(currentDsicont);
				etPrice.setText(currentPrice);
				llKey.setVisibility(View.GONE);
			}

			@Override
			public void delete() {

				// Rebuilds the buffer from the field without "%", drops the last character and
				// reruns inputDeal so the other field follows; empty text does nothing.
				mInputString.delete(0, mInputString.length());
				mInputString.append(etCurrent.getText().toString().replaceAll("%",
						""));
				if (mInputString.toString().length() != 0) {
					mInputString.delete(mInputString.length() - 1,
							mInputString.length());
					inputDeal(mInputString.toString());

				}
			}
		};
	}

	/**
	 * The buffer is rebuilt from the field on every key. Without a dot, a key is appended only
	 * while the text is under 10 characters. With a dot, a key is appended only when at most one
	 * digit follows the dot and it is not another dot: "12." plus 5 gives "12.5", "12.53" plus 1
	 * is ignored.
	 */
	private void onNumberClicked(String v) {
		mInputString.delete(0, mInputString.length());
		mInputString.append(etCurrent.getText().toString().replaceAll("%", ""));

		int index = mInputString.indexOf(".");
		if (index < 0) {
			if (mInputString.length() < 10) {
				mInputString.append(v);
			}
			inputDeal(mInputString.toString());
		} else {
			// 最多两位小数，且只允许一个小数点
			if (index + 1 == mInputString.length()
					|| mInputString.length() == index + 2) {
				if (!v.equalsIgnoreCase(".")) {
					mInputString.append(v);
					inputDeal(mInputString.toString());
				}
			}
		}
	}

	/**
	 * Writes str into the current field and derives the other field, formatted with at most two
	 * decimals and no grouping, then moves the cursor to the end.
	 */
	public void inputDeal(String str) {
		DecimalFormat formater = new DecimalFormat();
		formater.applyPattern("###0.##");
		if (etCurrent == etDiscount) {
			etDiscount.setText(str + "%");

			// Example: original 20 and discount 85 give 20 * 85 / 100 = 17.
			etPrice.setText(formater.format((item.OriginalPrice * ExtFunc.parseDouble(str)) / 100));
		} else {
			etPrice.setText(str);
			String price = str;
			if (str.endsWith("."))
				price.replaceAll(".", "");
			if (item.OriginalPrice == 0) {
				etDiscount.setText("100%");
			} else {
				// Example: price 15 over original 20 gives 75%.
				etDiscount.setText(formater.format(ExtFunc.parseDouble(price) * 100
						/ item.OriginalPrice) + "%");
			}
		}

		change(etCurrent);

	}

	@Override
	public void onClick(View v) {
		// The quantity lives only in tvNum's text until Save reads it back.
		double qty = ExtFunc.parseDouble((tvNum.getText()).toString());
		switch (v.getId()) {
		case R.id.ivAdd:
			tvNum.setText(ExtFunc.parseMYDouble(++qty + ""));
			break;
		case R.id.ivDes:
			// Pressing minus at 1 ends the screen with result 52 instead of going to 0.
			if (qty == 1) {
				setResult(52);
				finish();
			} else {
				tvNum.setText(ExtFunc.parseMYDouble(--qty + ""));
			}
			break;
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.tvSave:
			double price=ExtFunc.parseDouble(etPrice.getText().toString());
			// "%" is stripped so 75% parses as 75, which is compared with DiscountLimit on the
			// same 0–100 scale.
			double discount=ExtFunc.parseDouble(etDiscount.getText().toString().replace("%",""));
			if(!isSend) {
				if (discount < Constant.DiscountLimit) {
					ShowAlertMessage.ShowAlertDialog(mContext, "折扣不允许低于最低折扣" + (int) Constant.DiscountLimit);
					return;
				} else if (price < item.MinPrice) {
					ShowAlertMessage.ShowAlertDialog(mContext, "售价不允许低于最低售价");
					return;
				}
			}
			item.SaleQty = ExtFunc.parseDouble((tvNum.getText()).toString());
			item.SalePrice = ExtFunc.parseDouble(etPrice.getText().toString());
			// Any text other than exactly "100%" marks a single-item discount; otherwise
			// DiscountType keeps its prior value.
			if(!etDiscount.getText().toString().equals("100%")){
				item.DiscountType=PosEnumDiscountType.DiscountOne;
			}
			// Gift mode overrides the price and type set above.
			if(isSend){
				item.SalePrice=0;
				item.IsDiscount="Y";
				item.DiscountType=PosEnumDiscountType.PosPresent;
			}
			// Example: price 17 and quantity 3 give 51.
			item.saleMoney = item.SalePrice * item.SaleQty;
			Intent intent = new Intent();
			intent.putExtra("item", (Serializable) item);
			setResult(54, intent);
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * On API 10 and below the field takes no input type. Above that, the window hides the soft
	 * keyboard and setShowSoftInputOnFocus(false) is called by reflection; if that call fails, the
	 * trace is printed and the keypad still works.
	 */
	private void initEdittext(EditText mEtInput) {
		// 判断sdk版本，禁止弹出系统软键盘
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			mEtInput.setInputType(InputType.TYPE_NULL);

		} else {
			((Activity) mContext).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			try
			{  
			    Class<EditText> cls = EditText.class;  
			    Method setShowSoftInputOnFocus;  
			    setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",  
			            boolean.class);  
			    setShowSoftInputOnFocus.setAccessible(true);  
			    setShowSoftInputOnFocus.invoke(mEtInput, false);  
			}  
			catch (Exception e)
			{  
			    e.printStackTrace();  
			}

		}
		
	}

	/**
	 * Keeps the cursor at the end so the next keypad digit appears after the existing text.
	 */
	public void change(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private String currentDsicont;
	private String currentPrice;
	/**
	 * If discounting is allowed and the tapped field is unfocusable, the tap goes to the grant
	 * flow; otherwise it targets the field and shows the keypad.
	 */
	public OnClickListener lis = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.etDiscount:

				if(canJudgeRight&&!etDiscount.isFocusable()) {
					onDiscountOne(ExtFunc.checkGrant(Constant.PosGrant,
							PosEnumOperatorGrant.DiscountOne.getValue()), v);
				}else{
					etCurrent = (EditText) v;
					llKey.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.etPrice:
				if(canJudgeRight&&!etPrice.isFocusable()) {
					onChangePrice(ExtFunc.checkGrant(Constant.PosGrant,
							PosEnumOperatorGrant.ChangePrice.getValue()), v);
				}else{
					etCurrent = (EditText) v;
					llKey.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Gaining focus makes the field the keypad target.
	 */
	public OnFocusChangeListener listenner = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etCurrent = (EditText) v;
				llKey.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Without the grant, this opens the grant dialog, whose sure() calls back here with true. With
	 * the grant, it makes the field focusable, so later taps open the keypad directly.
	 */
	private void onDiscountOne(final boolean isGrant,final View view) {
		if (!isGrant) {
			ExtFunc.grantOperation(mContext, R.string.grant_title_023,
					PosEnumOperatorGrant.DiscountOne, 100,
					new PosGrantCheckUtil.DialogLiatenner() {

						@Override
						public void sure() {
							onDiscountOne(true, view);
						}
					});
		} else {

			etCurrent = (EditText) view;
			etDiscount.setFocusable(true);
			llKey.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same flow as onDiscountOne, for the ChangePrice grant and the price field.
	 */
	private void onChangePrice(final boolean isGrant, final View view) {
		if (!isGrant) {
			ExtFunc.grantOperation(mContext, R.string.grant_title_024,
					PosEnumOperatorGrant.ChangePrice, 100,
					new PosGrantCheckUtil.DialogLiatenner() {

						@Override
						public void sure() {
							onChangePrice(true, view);
						}
					});
		} else {

			etCurrent = (EditText) view;
			etPrice.setFocusable(true);
			llKey.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the keypad only when it is hidden.
	 */
	public OnClickListener listnner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (llKey.getVisibility() == View.GONE) {
				llKey.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * Scratch buffer shared by onNumberClicked and delete, cleared at the start of each use.
	 */
	private StringBuffer mInputString = new StringBuffer("");
}
