/*
 * Queries vendors with paging and a search string, and saves a vendor object, reporting each
 * outcome to a Handler. Both methods send AppName, PKV, TenantCode and SessionKey from CloudUtil
 * plus their own fields through HttpHelper.RequestWithReturn. A non-null reply arrives as what
 * 1000 with flag in arg1; an exception arrives as what 1002 with its message in obj.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorHttp {
	private final static String Tag = "VendorHttp";
	private Context cx;
	private Handler handler;
	private CloudUtil mCloudUtil;
	public VendorHttp(Context cx,Handler handler){
		this.cx=cx;
		this.mCloudUtil=new CloudUtil(cx);
		this.handler=handler;
	}
	// Request parameters as logged, without the session key
	private static String forLog(JSONObject param) throws JSONException {
		// The copy drops SessionKey from the log only; the request that is sent keeps it.
		JSONObject copy = new JSONObject(param.toString());
		copy.remove("SessionKey");
		return copy.toString();
	}
	public void onQueryVendor(String relatedurl,int flag,int PageIndex,int PageSize,String SearchStr,boolean IsQuery) {
		JSONObject param;
		try {
			param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey",mCloudUtil.RequestSessionKey());
			// A null SearchStr makes JSONObject.put remove the key, so the field is simply absent
			// from the request.
			param.put("SearchStr",SearchStr);
			param.put("PageIndex",PageIndex);
			param.put("PageSize",PageSize);
			param.put("IsQuery",IsQuery);
			Log.i(Tag,forLog(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			if(infoResponse!=null){
				msg.what=1000;
				msg.arg1=flag;
				msg.obj=infoResponse;
				handler.sendMessage(msg);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
	}
	/**
	 * arg2 is echoed back in msg.arg2 only on success; the 1002 error message carries neither flag
	 * nor arg2.
	 */
	public void saveVendor(String relatedurl,int flag,int arg2,JSONObject vendors) {
		JSONObject param;
		try {
			param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey",mCloudUtil.RequestSessionKey());
			// The vendors object is nested under Vendors without being changed.
			param.put("Vendors",vendors);
			Log.i(Tag,forLog(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			if(infoResponse!=null){
				msg.what=1000;
				msg.arg1=flag;
				msg.arg2=arg2;
				msg.obj=infoResponse;
				handler.sendMessage(msg);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
	}
}
