/*
 * Shows a member top-up screen where an on-screen keypad fills the charge and gift amounts, the
 * gift is looked up from server rules, and the top-up is posted to the server. Each edit of the
 * charge field restarts a 200 ms delay, after which refresh() requests the member's top-up rules;
 * ruleHandler then enables manual gift entry or fills the gift from the rules. Confirming on the
 * keypad calls goPay(): a negative amount is posted at once as cash, otherwise PayActivity is
 * opened and its result leads to pay(). pay() sends the request on a worker thread, and
 * memberQueryHandler returns the amounts to the caller with result code 214 and finishes.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.KeyBoardDesView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.net.MemberHttp;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivBack;
	private EditText etCharge, etSend,etCurrent;
	private Context mContext;
	private LinearLayout llKey;
	
	private long memberId;
	private String paymentId;
	private TextView tv_member_detail;
	LinearLayout layoutCategory ;
	private KeyBoardDesView keyView;
	private CloudUtil mUtil;
	private ImageView ivClose;
	/**
	 * Set in goPay() and read later by the pay() worker thread and by memberQueryHandler, so both
	 * must be set before pay() runs.
	 */
	double sendMoney=0, rechargeMoney=0;//赠送金额,充值金额
	
	
	public MemberHttp memberHttp;
    public static final int FlagMemberRechargeRule		= 10092;//拉取会员充值规则
    /**
     * Receives the rule reply from MemberHttp: what 1000 means success and arg1 carries the
     * request flag. The gift field ends in one of three states: editable when
     * IsAllowOpenMemberTopUpGift is not "Y", locked and empty when gifts are on but no rules come
     * back, or filled by showGiveMoney(). Any parse failure is only logged.
     */
    private final Handler ruleHandler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
		    switch (msg.what) {
	        case 1000:											//业务处理成功
	        	switch (msg.arg1) {
	            case FlagMemberRechargeRule:									/* 拉取会员充值规则 */
	            	ProgressBarUtil.dismissBar(mContext);
	                try {
	                    JSONObject jsobj = new JSONObject(msg.obj.toString());
	                    int code = jsobj.optInt("Code");
	                    if (code == 0) {		
	                    	JSONArray jsonArray = jsobj.optJSONArray("MemberTopUpGifts");
	                        boolean IsExist = false;
	                        String value = jsobj.optString("IsAllowOpenMemberTopUpGift");
	                        if("Y".equals(value)){
	                        	IsExist = true;
	                        }
	                        if(!IsExist){//未开启充值赠送，可手动输入赠送金额
	                        	ifHasRule = false;
	                    		etSend.setEnabled(true);
	                        	// This break leaves only the inner switch on arg1; the outer case
	                        	// 1000 then ends at its own break.
	                        	break;
	                        }else if(IsExist && (jsonArray==null || jsonArray.length()<1)){//有规则，没有赠送，默认0
	                        	ifHasRule = true;
	                    		etSend.setEnabled(false);
	                    		etSend.setText("");
	                    		break;
	                        }else//有规则，有赠送，显示规则赠送值
	                        showGiveMoney(jsonArray);
	                    } else {
	                    	Toast.makeText(mContext, ""+jsobj.getString("Message"), Toast.LENGTH_LONG).show();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            break;
	        }
	        break;
	        case 1001:                            				//业务处理失败
	        	ProgressBarUtil.dismissBar(mContext);
	            ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
	        break;
	        case 1002:                        					    //网络访问异常
	        	ProgressBarUtil.dismissBar(mContext);
	            ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
	        break;
	        case 1007:                      				//网络访问超时
	        	ProgressBarUtil.dismissBar(mContext);
	            ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
	        break;
	    }
		return false;
	}});
	
	/**
	 * When false, the delayed task no longer calls refresh(), so once the server reports gifts
	 * off, later charge edits send no further rule requests.
	 */
	boolean ifHasRule = true;
	/**
	 * Shared scratch buffer for the keypad handlers; each use first clears it and reloads it from
	 * the focused field.
	 */
	private StringBuffer mInputString = new StringBuffer("");
	/**
	 * The first rule's IsAccumulate picks the mode. With 1, the first rule's DonateAmount is used
	 * as is. With 0, the rule with the largest PayAmount not above the charge wins. For example,
	 * with rules of 100, 200 and 500 and a charge of 350, the 200 rule's gift is shown. Any other
	 * IsAccumulate value leaves the gift field untouched.
	 */
	private void showGiveMoney(JSONArray jsonArray) throws JSONException {
		JSONObject obj = jsonArray.getJSONObject(0);
		if(obj.optInt("IsAccumulate")==1){
			double donateAmount = obj.optDouble("DonateAmount");
        	ifHasRule = true;
    		etSend.setEnabled(false);
        	etSend.setText(String.format("%s", donateAmount));
		}else if(obj.optInt("IsAccumulate")==0){
			double closeBig = 0;
			int markRuleIndex = -1;
			// A charge that cannot be parsed throws here, and the exception is caught by
			// ruleHandler's catch.
			double baseMoney = Double.parseDouble(etCharge.getText().toString());
			for(int i=0;i<jsonArray.length();i++){
				double compareMoney = jsonArray.getJSONObject(i).optDouble("PayAmount");
				if(compareMoney<=baseMoney){
					// closeBig starts at 0, so a rule whose PayAmount is 0 or less is never
					// picked.
					if(compareMoney>closeBig){
						closeBig = compareMoney;
						markRuleIndex = i;
					}
				}
			}
			// If the charge is below every rule, etSend is cleared.
			if(markRuleIndex != -1){
				double donateAmount = jsonArray.getJSONObject(markRuleIndex).optDouble("DonateAmount");
	        	ifHasRule = true;
	    		etSend.setEnabled(false);
	        	etSend.setText(String.format("%s", donateAmount));
			}else{
	        	ifHasRule = true;
	    		etSend.setEnabled(false);
	    		etSend.setText("");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recharge);
		memberHttp = new MemberHttp(RechargeActivity.this,ruleHandler);
		setTColor(RechargeActivity.this, getResources().getColor(R.color.white_color));
		getData();
		initView();
	}
	
	//监听充值金额，延迟后刷新赠送规则
		TextWatcher mTextWatcher = new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change cancels the pending task and queues it again, so only the last edit
				// within 200 ms triggers a rule request.
				cur_time = System.currentTimeMillis();
				if (handler != null) {
					handler.removeCallbacks(webthread);
					handler.postDelayed(webthread, delaytime);
				}
			}
		};

		long cur_time;
		int delaytime = 200;
		private Handler handler = new Handler();
		/**
		 * Only posted to the Handler and never started, so run() executes on the UI thread like
		 * any posted Runnable.
		 */
		private Thread webthread = new Thread(new Runnable() {
			@Override
			public void run() { //调用后台服务
				long time = System.currentTimeMillis();
				// The elapsed-time check is an extra guard on top of the delay: it runs the
				// refresh only if no edit has happened in the last 200 ms.
				if ((time - cur_time) >= delaytime && ifHasRule) {
					refresh();
				}
			}
		});
		
		/**
		 * Text that cannot be parsed stops the request without any message. The parsed value goes
		 * into chargeAmoutD because the worker thread reads it from the field.
		 */
		public void refresh(){
			String chargeAmout = ""+etCharge.getText();
			// Skips the partial inputs the keypad can produce, such as "-" or "." typed alone, and
			// a zero charge.
			if(!"".equals(chargeAmout.trim()) && !"0".equals(chargeAmout.trim()) && !"-".equals(chargeAmout.trim()) && !".".equals(chargeAmout.trim())){
				try {
					chargeAmoutD = Double.parseDouble(chargeAmout);
				} catch (NumberFormatException e) {
					return;
				}
				// In the isLsPro mode no rules are requested, so the gift field keeps its current
				// state.
				if(!Constant.isLsPro){
					new Thread(){
						@Override
						public void run() {
							memberHttp.GetMemberRechargeRule(FlagMemberRechargeRule, ""+memberId, chargeAmoutD);
						}
					}.start();
				}
			}
		}
		
		double chargeAmoutD;
		/**
		 * Must run before initView(), because initEdittext() casts mContext to reach the window.
		 */
		private void getData() {
			memberId = getIntent().getLongExtra("id", 0L);
			mContext = RechargeActivity.this;
		}
		
		
	private void initView() {
		etSend = (EditText)findViewById(R.id.etSend);
		etCharge = (EditText)findViewById(R.id.etCharge);
		keyView = (KeyBoardDesView) findViewById(R.id.keyView);
		llKey = (LinearLayout)findViewById(R.id.llKey);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tv_member_detail = (TextView)findViewById(R.id.tv_member_detail);
		
		ivBack.setOnClickListener(this);
		ivClose.setVisibility(View.GONE);
		
		initEdittext(etCharge);
		initEdittext(etSend);
		
		
		// Every keypad action works on etCurrent, which is whichever of the two fields last gained
		// focus.
		keyView.inputListenner = new KeyBoardDesView.InputListenner() {
			@Override
			public void sure() {
				goPay();
			}
			
			@Override
			public void input(String str) {
				onNumberClicked(str);
			}
			
			@Override
			public void close() {
				llKey.setVisibility(View.GONE);
			}
			
			@Override
			public void delete() {
				mInputString.delete(0, mInputString.length());
				// Any "%" is removed before the last character is dropped; if the field is empty,
				// nothing changes.
				mInputString.append(etCurrent.getText().toString().replaceAll("%", ""));
				if(mInputString.toString().length() != 0){
					mInputString.delete(mInputString.length() - 1, mInputString.length());
					etCurrent.setText(mInputString.toString());
					change(etCurrent);
				}
			}
		};
		
		etSend.setOnFocusChangeListener(listenr);
		etCharge.setOnFocusChangeListener(listenr);
		if (Constant.isLsPro) {
			tv_member_detail.setVisibility(View.GONE);
		}else {
			tv_member_detail.setVisibility(View.VISIBLE);
		}
		
		tv_member_detail.setOnClickListener(this);
		
		etCharge.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Limits input to a leading minus sign, at most six characters before any decimal point, and
	 * at most two digits after it. For example, "12.3" plus "4" becomes "12.34", while "12.34"
	 * plus "5" and "123456" plus "7" are ignored.
	 */
	private void onNumberClicked( String str) {
		// A minus sign is accepted only as the first character.
		if (str.equals("-")) {
			if (etCurrent.getText().toString().length() > 0) {
				return;
			}
		}
		mInputString.delete(0, mInputString.length());
		mInputString.append(etCurrent.getText().toString());
		int index = 	mInputString.indexOf(".");
		if(index < 0){
			if (mInputString.length() < 6) {
				mInputString.append(str);
			}
			etCurrent.setText(mInputString.toString());
		}else{
			// The point is the last character or has exactly one digit after it, so there is still
			// room for one decimal digit. A second point is refused.
			if(index + 1 == mInputString.length() || mInputString.length() == index+2){
				if(!str.equalsIgnoreCase(".")){
					mInputString.append(str);
					etCurrent.setText(mInputString.toString());
				}
			}
		}
		// Moves the cursor to the end, because setText would otherwise leave it at the start.
		change(etCurrent);
	}

	private View.OnFocusChangeListener listenr = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange( View arg0, boolean arg1) {
			if(arg1){
				etCurrent = ((EditText)arg0);
			}
		}
	};
	
	
	/**
	 * Keeps the system keyboard from opening while leaving the field focusable, so that only
	 * KeyBoardDesView supplies input. On API 10 and below the field is given no input type; on
	 * later versions the soft input is hidden for the window and setShowSoftInputOnFocus(false) is
	 * called by reflection. A failed reflective call is only logged.
	 */
	private void initEdittext( EditText mEtInput) {
		if (android.os.Build.VERSION.SDK_INT <= 10) {
	        mEtInput.setInputType(InputType.TYPE_NULL);
	    } else {
	        ((Activity) mContext).getWindow().setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        try {
	            Class<EditText> cls = EditText.class;
	            Method setShowSoftInputOnFocus;
	            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
	                    boolean.class);
	            setShowSoftInputOnFocus.setAccessible(true);
	            setShowSoftInputOnFocus.invoke(mEtInput, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
		
	}
	
	/**
	 * Places the cursor after the last character so that new keypad input appends.
	 */
	public void change(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.tv_member_detail:
			Intent intent = new Intent(RechargeActivity.this, RechargeDetailActivity.class);
			intent.putExtra("id", memberId);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * The double-click guard stops one confirm from starting two payments. A negative amount skips
	 * PayActivity and goes straight to a cash posting. Any other amount is sent to PayActivity
	 * with type 0, meaning a member top-up.
	 */
	private void goPay(){
		if(ButtonUtil.isFastDoubleClick()){
			return;
		}
		if(TextUtils.isEmpty(etCharge.getText().toString())){
			ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.RechargeMoneyNoEmpty));
			return;
		}
		// ExtFunc.parseDouble reads the gift, whether typed by hand or filled from the rules.
		sendMoney = ExtFunc.parseDouble(etSend.getText().toString());
		//若充值金额为空 传实充值金额0
		if(TextUtils.isEmpty(etCharge.getText().toString())){
			rechargeMoney = 0;
		}else{
			rechargeMoney = ExtFunc.parseDouble(etCharge.getText().toString());
		}
		if (rechargeMoney < 0) {
			charge();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, PayActivity.class);
		Bundle bunle = new Bundle();
		bunle.putInt("type", 0); // 0：会员充值  1：订单支付
		bunle.putDouble("amount", rechargeMoney);
		intent.putExtras(bunle);
		// Request code 10 is matched in onActivityResult together with PayActivity.RESULT_PAID.
		startActivityForResult(intent, 10);
	}
	
	/**
	 * Posts with the cash payment set up in SysParm. If none exists, an alert is shown and nothing
	 * is sent.
	 */
	private void charge(){
		Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
		if(payment == null){
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pospay_Message1003));
		}else{
			paymentId = payment.payId+"";
			pay(paymentId,PosEnumPayWay.Cash.getValue(), "", "","");
		}
	}
	
	/**
	 * Builds the member-saving request on a worker thread while a progress bar is shown. A
	 * non-null response sends message 8 to memberQueryHandler. A JSONException while building the
	 * request stops it without any message.
	 */
	public void pay(final String paymentid, final String paymentCode, final String cardno,final String flowno, final String MemberSavingMemo){
		ProgressBarUtil.showBar(mContext, "请稍等,正在充值");
		mUtil = new CloudUtil(mContext);

		Thread payThread = new Thread() {

			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("AppName", mUtil.AppName());
					param.put("PKV", mUtil.PKV());
					param.put("TenantCode", mUtil.RequestTenantCode());
					param.put("SessionKey", mUtil.RequestSessionKey());
					param.put("PaymentId", paymentid);
					// The member id is sent in hex; for example, 255 becomes "ff".
					param.put("HexMemberId", Long.toHexString(memberId));
					// KoolPay sends the card number; every other payment method sends the flow
					// number in the same field.
					if (paymentCode.equals(PosEnumPayWay.KoolPay.getValue())) {
						param.put("PayCardNo", cardno);
					} else {
						param.put("PayCardNo", flowno);
					}
					param.put("RealAmount", mUtil.Encrypt( rechargeMoney + ""));
					// The stored balance added is the charge plus the gift; for example, 100 plus
					// 20 is sent encrypted as "120.0".
					param.put("SavingRemainAmt", mUtil.Encrypt((rechargeMoney +sendMoney)+ ""));
					param.put("Memo", MemberSavingMemo);
					JSONObject memberGetResponse = HttpHelper.RequestWithReturn( mContext, "client/clientmember/membersaving",param, memberQueryHandler);
					if (memberGetResponse == null) {
						return;
					} else {
						Message msg = memberQueryHandler.obtainMessage();
						msg.what = 8;
						memberQueryHandler.sendMessage(msg);
					}
				} catch (JSONException e) {

				}
			}
		};
		payThread.start();
		}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the one used in goPay(). Any other result, such as a cancel, leaves
		// the screen open without posting.
		if (requestCode == 10 && resultCode == PayActivity.RESULT_PAID) {
			String paymentid = data.getStringExtra("paymentid");
			paymentCode = data.getStringExtra("paymentCode");
			String cardno = data.getStringExtra("cardno");
			String flowno = data.getStringExtra("flowno");
			CashAmt = data.getDoubleExtra("CashAmt",0);// 现金找零
			String MemberSavingMemo = data.getStringExtra("MemberSavingMemo");//获取会员储值备注
			memberSavingMemo = MemberSavingMemo;
			pay(paymentid, paymentCode, cardno, flowno,MemberSavingMemo);
			// Assigned after pay() starts, but memberQueryHandler runs on the main thread only
			// after this method returns, so it still sees this value.
			paymentId = paymentid;
		}
	}

	double CashAmt;
	/**
	 * Handles the result of the member-saving request. The progress bar is dismissed for every
	 * message; codes 1001 and 1002 show msg.obj in a dialog.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler memberQueryHandler = new Handler() {
		@Override
		public void handleMessage( final Message msg) {
			ProgressBarUtil.dismissBar(mContext);
			Intent intent = new Intent();
			switch (msg.what) {
			case 8:
				intent.putExtra("id", paymentId);//支付方式id
				intent.putExtra("paymentCode", paymentCode);//支付编码
				// "all" is the charge plus the gift as a string, and "charge" is the charge alone,
				// both taken from the values goPay() set.
				intent.putExtra("all", (rechargeMoney + sendMoney)+"");
				intent.putExtra("charge", rechargeMoney+"");
				intent.putExtra("CashAmt", CashAmt);// 现金找零
				intent.putExtra("memberSavingMemo", memberSavingMemo);//获取会员储值备注
				// Result code 214 tells the calling screen that the top-up succeeded, and this
				// screen then closes.
				RechargeActivity.this.setResult(214, intent);
				RechargeActivity.this.finish();
				break;
			case 1002:
				final MessageDialog dialog = new MessageDialog(	mContext, msg.obj.toString());
				dialog.show();
				break;
			case 1001:
				final MessageDialog dialog1 = new MessageDialog(mContext,msg.obj.toString());
				dialog1.show();
				break;
			default:
				break;
			}
		};
	};
	private String paymentCode = "";
	private String memberSavingMemo = "";
}
