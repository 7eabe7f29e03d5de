/*
 * Builds JSON query requests (a filtered, paged list, two parameterless lists and a single lookup
 * by item code) and reports each outcome to a Handler. Each request starts with AppName, PKV,
 * TenantCode and SessionKey from CloudUtil. It is logged through forLog and passed with the
 * caller's URL to HttpHelper.RequestWithReturn. A non-null reply reaches the handler as what 1000,
 * with the caller's flag in arg1 and the reply in obj. An exception reaches it as what 1002, with
 * its message in obj.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现智能查询的网落请求
 * */
public class StorkQueryHttp {
	private final static String Tag = "StorkQueryHttp";
	private Context cx;
	private Handler handler;
	private CloudUtil mCloudUtil;
	public StorkQueryHttp(Context cx,Handler handler){
		this.cx=cx;
		this.mCloudUtil=new CloudUtil(cx);
		this.handler=handler;
	}

	// Request parameters as logged, without the session key
	private static String forLog(JSONObject param) throws JSONException {
		// Copying through a string keeps SessionKey in the request that is sent while leaving it
		// out of the log line.
		JSONObject copy = new JSONObject(param.toString());
		copy.remove("SessionKey");
		return copy.toString();
	}

	public void onQuerryOption(String relatedurl,int flag, HashMap map) {
    	JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode",  mCloudUtil.RequestTenantCode());
			param.put("SessionKey",  mCloudUtil.RequestSessionKey());
			
			// Unrecognized keys are dropped; PageIndex, PageSize and BranchIds are parsed to ints
			// and every other known key is sent as a string, so {BranchIds:"3", IsDesc:"true"}
			// sends BranchIds 3 and IsDesc as the text "true".
			if(map!=null&&!map.isEmpty()){
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					if("ItemCode".equals(entry.getKey().toString())){
						param.put("ItemCode", entry.getValue().toString());
						continue;
					}else if("PageIndex".equals(entry.getKey().toString())){
					   param.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
					   continue;
					}else if("PageSize".equals(entry.getKey().toString())){
					    param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
						continue;
					}else if("BranchIds".equals(entry.getKey().toString())){
						// Here BranchIds must hold a single integer: a value such as "3,4" makes
						// parseInt throw and the call ends in a 1002 message. The onQuerry methods
						// send BranchIds as a string instead.
						param.put("BranchIds", Integer.parseInt(entry.getValue().toString()));
						continue;
					}else if("CategoryIds".equals(entry.getKey().toString())){
						 param.put("CategoryIds", entry.getValue().toString());
							continue;
					}else if("BrandIds".equals(entry.getKey().toString())){
						 param.put("BrandIds", entry.getValue().toString());
							continue;
					}else if("VendorIds".equals(entry.getKey().toString())){
						 param.put("VendorIds", entry.getValue().toString());
						 continue;
					}else if("StockState".equals(entry.getKey().toString())){
						 param.put("StockState", entry.getValue().toString());
						 continue;
					}else if("ToSort".equals(entry.getKey().toString())){
						 param.put("ToSort", entry.getValue().toString());
						 continue;
					}else if("IsDesc".equals(entry.getKey().toString())){
						 param.put("IsDesc", entry.getValue().toString());
					}
				}
			   // Logged only when the map had entries; a null or empty map sends the base fields
			   // unlogged.
			   Log.i(Tag,forLog(param));
			}
			
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			// A null reply sends nothing to the handler.
			if(infoResponse!=null){
				msg.what=1000;
				msg.arg1=flag;
				msg.obj=infoResponse;
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
    }
	/**
	 * Sends only the four base fields.
	 */
	public void onAdvanceQuerry(String relatedurl,int flag ) {
    	JSONObject param;
		try {
			    param = new JSONObject();
				param.put("AppName", mCloudUtil.AppName());
				param.put("PKV", mCloudUtil.PKV());
				param.put("TenantCode",  mCloudUtil.RequestTenantCode());
				param.put("SessionKey",mCloudUtil.RequestSessionKey());
				Log.i(Tag,forLog(param));
				
		    	JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
				Message msg=Message.obtain();
				if(infoResponse!=null){
					msg.what=1000;
					msg.arg1=flag;
					msg.obj=infoResponse;
					handler.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message msg=Message.obtain();
				msg.what=1002;
				msg.obj=ex.getMessage();
				handler.sendMessage(msg);
			}
    }
	/**
	 * Same base-only request as onAdvanceQuerry; only the caller's URL differs.
	 */
	public void onQuerryCategory(String relatedurl,int flag ) {
		JSONObject param;
		try {
			param=new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			Log.i(Tag,forLog(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			if(infoResponse!=null){
				msg.what=1000;
				msg.arg1=flag;
				msg.obj=infoResponse;
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
    }

	
	
	/**
	 * A null or empty ItemCode returns at once with no request and no message to the handler, so a
	 * caller waiting on flag gets no reply.
	 */
	public void onQuerry(String BranchIds,String ItemCode,String relatedurl,int flag ) {
		if(!TextUtils.isEmpty(ItemCode)){
        JSONObject param;
		try {
			 param = new JSONObject();
			 
				param.put("AppName", mCloudUtil.AppName());
				param.put("PKV", mCloudUtil.PKV());
				param.put("TenantCode", mCloudUtil.RequestTenantCode());
				param.put("SessionKey",mCloudUtil.RequestSessionKey());
				// BranchIds goes out as given, as a string.
				param.put("BranchIds", BranchIds);
				param.put("ItemCode",ItemCode);
				Log.i(Tag,forLog(param));
		    	JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
		    	Message msg=Message.obtain();
				if(infoResponse!=null){
					msg.what=1000;
					msg.arg1=flag;
					msg.obj=infoResponse;
					handler.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message msg=Message.obtain();
				msg.what=1002;
				msg.obj=ex.getMessage();
				handler.sendMessage(msg);
			}
		}
    }

	/**
	 * Same as the four-argument onQuerry plus IsBarCode, sent as a JSON boolean taken from isScan.
	 */
	public void onQuerry(String BranchIds, String ItemCode,boolean isScan, String relatedurl, int flag) {
		if(!TextUtils.isEmpty(ItemCode)){
        JSONObject param;
		try {
			 param = new JSONObject();
			 
				param.put("AppName", mCloudUtil.AppName());
				param.put("PKV", mCloudUtil.PKV());
				param.put("TenantCode", mCloudUtil.RequestTenantCode());
				param.put("SessionKey",mCloudUtil.RequestSessionKey());
				param.put("BranchIds", BranchIds);
				param.put("ItemCode",ItemCode);
				param.put("IsBarCode",isScan);
				Log.i(Tag,forLog(param));
		    	JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
		    	Message msg=Message.obtain();
				if(infoResponse!=null){
					msg.what=1000;
					msg.arg1=flag;
					msg.obj=infoResponse;
					handler.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message msg=Message.obtain();
				msg.what=1002;
				msg.obj=ex.getMessage();
				handler.sendMessage(msg);
			}
		}
	}

}
