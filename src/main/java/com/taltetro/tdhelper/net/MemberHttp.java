/*
 * Sends member and coupon requests to the cloud backend and reports results through a
 * caller-supplied Handler. Each method builds a JSONObject from CloudUtil's AppName, PKV,
 * TenantCode and SessionKey plus its own fields. It calls HttpHelper.RequestWithReturn
 * synchronously and posts what 1000 with arg1 set to flag on success, or what 1002 on failure.
 * Unlike the others, the endpoint paths are fixed here rather than passed in. The result shapes
 * differ: getMemberIdByCode posts a Long id, while the others post the raw response JSONObject.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.model.DiscountCouUploadItem;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHttp 
{
	private static final String Tag = "MemberHttp";
	private Context cx;
	private CloudUtil mCloudUtil ;
	private Handler handler;
	
	public  MemberHttp(Context context, Handler handler)
	{
		cx = context;
		mCloudUtil = new CloudUtil(context);
		this.handler = handler;
	}

	// 日志中隐藏SessionKey
	private static String maskedParam(JSONObject param) {
		try {
			// Masks only on a parsed copy so the SessionKey actually sent stays intact; a parse
			// failure logs an empty string.
			JSONObject copy = new JSONObject(param.toString());
			if (copy.has("SessionKey")) {
				copy.put("SessionKey", "***");
			}
			return copy.toString();
		} catch (JSONException e) {
			return "";
		}
	}
	
	/**
	 * 获取充值规则
	 * @param MemberId 会员Id。
	 * @param PayAmount 金额
	 */
	public void GetMemberRechargeRule(int flag,String MemberId,double PayAmount)
	{
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("MemberId", MemberId);
			param.put("PayAmount", PayAmount);

			
			Log.i(Tag, maskedParam(param));
			// A null response posts nothing from this method; only exceptions produce 1002.
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, "client/clientmember/GetMemberTopUpGifts", param, handler);
			
			Message msg = Message.obtain();
			if (infoResponse != null) {
				msg.what = 1000;
				msg.arg1 = flag;
				msg.obj = infoResponse; 
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * 根据会员卡号获取会员Id
	 * @param memberCode 会员卡号
	 * @param flag
	 */
	public void getMemberIdByCode(String memberCode,final int flag)	{
		// Declared outside the try so it stays null when the response is null.
		JSONObject memberObj = null;
		try {

			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("MemberCode", memberCode);

			// This request is not logged, unlike the other methods here.
			JSONObject memberGetResponse = HttpHelper.RequestWithReturn(cx, "client/clientmember/memberget", param, handler);
			// Both the MemberCategory and Member objects must be present in the response for the
			// lookup to count as found.
			JSONObject categoryObj=memberGetResponse!=null?memberGetResponse.optJSONObject("MemberCategory"):null;
			if (memberGetResponse != null) {
				memberObj = memberGetResponse.optJSONObject("Member");
			}

			if (categoryObj != null &&
					memberObj != null ) {
				// optLong yields 0 when Id is missing or not numeric, so a found member can still
				// post 0.
				final long id = memberObj.optLong("Id");
				Message message = Message.obtain();
				message.what=1000;
				message.arg1=flag;
				// The id is boxed to a Long, so the handler must cast obj to Long, not JSONObject.
				message.obj=id;
				handler.sendMessage(message);
			}else {
				// A missing response, member or category all post 1002 with no obj.
				Message msg = Message.obtain();
				msg.what = 1002;
				handler.sendMessage(msg);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 *查询某会员的所有优惠券（需要输入会员Id，或者是卡号）
	 * @param memberCode
	 * @param flag
	 * @param itemList
	 */
	public void queryDiscountCouponList(String memberCode, int flag, final List<DiscountCouUploadItem> itemList){
		try {
			    JSONObject param = new JSONObject();
				param.put("AppName", mCloudUtil.AppName());
				param.put("PKV", mCloudUtil.PKV());
				param.put("TenantCode", mCloudUtil.RequestTenantCode());
				param.put("SessionKey", mCloudUtil.RequestSessionKey());
				// The member code is sent under the MemberId key, so either an Id or a card number
				// goes in this one field.
				param.put("MemberId" , memberCode);
				// A null itemList omits Items; otherwise each DiscountCouUploadItem is serialized
				// with JSONUtils.toJSON in list order.
				if(itemList != null){
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<itemList.size();i++){
						jsonArray.put(JSONUtils.toJSON(itemList.get(i)));
					}
					param.put("Items",jsonArray);
				}
				Log.i(Tag, maskedParam(param));
				JSONObject infoResponse  = HttpHelper.RequestWithReturn(cx, "/client/ClientCoupon/QueryCouponByMember", param, handler);
				
				Message msg = Message.obtain();
				// A null response posts 1002 without obj, while an exception posts 1002 with its
				// message.
				if (infoResponse == null) {
					msg.what=1002;
					handler.sendMessage(msg);
				} else {
					msg.what=1000;
					msg.arg1=flag;
					msg.obj=infoResponse;
					handler.sendMessage(msg);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
		}


	}

	/**
	 * 使用优惠券前校验优惠券
	 * @param CouponCode
	 * @param flag
	 * @param itemList
	 *
	 */
	public void verifyDiscountCoupon(String CouponCode, int flag,final List<DiscountCouUploadItem> itemList){
		try {
			    JSONObject param = new JSONObject();
				param.put("AppName", mCloudUtil.AppName());
				param.put("PKV", mCloudUtil.PKV());
				param.put("TenantCode", mCloudUtil.RequestTenantCode());
				param.put("SessionKey", mCloudUtil.RequestSessionKey());
				// Validation is by coupon code plus the optional Items list, built the same way as
				// in queryDiscountCouponList.
				param.put("CouponCode" , CouponCode);
				if(itemList != null){
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<itemList.size();i++){
						jsonArray.put(JSONUtils.toJSON(itemList.get(i)));
					}
					param.put("Items",jsonArray);
				}
				Log.i(Tag, maskedParam(param));
				JSONObject infoResponse  = HttpHelper.RequestWithReturn(cx, "/client/ClientCoupon/ValidateCouponByCode", param, handler);
				
				// A refused coupon (null response) posts 1002 without obj, as an exception does.
				Message msg = Message.obtain();
				if (infoResponse != null) {
					msg.what=1000;
					msg.arg1=flag;
					msg.obj=infoResponse;
					handler.sendMessage(msg);
				} else {
					msg.what=1002;
					handler.sendMessage(msg);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
		}

	}

}
