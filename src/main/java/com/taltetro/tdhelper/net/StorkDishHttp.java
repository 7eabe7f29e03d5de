/*
 * Builds JSON requests for records addressed by Id (paged queries, detail, delete, save with item
 * lists, a people list and an audit) and reports each outcome to a Handler. Every public method
 * starts from four fields taken from CloudUtil: AppName, PKV, TenantCode and SessionKey. It then
 * adds its own fields, logs the request through forLog and passes it with the caller's URL to
 * HttpHelper.RequestWithReturn. A non-null reply reaches the handler as what 1000, with the
 * caller's flag in arg1 and the reply in obj. Any exception reaches it as what 1002, with the
 * exception message in obj.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.ItemStockChecks;
import com.taltetro.tdhelper.StockCheckDetail;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接操作商品的类请求网络
 * 
 */
public class StorkDishHttp {
	private final static String Tag = "StorkDishHttp";
	private Context cx;
	/**
	 * Receives every success and error message, and is also handed to HttpHelper with each
	 * request.
	 */
	private Handler handler;
	/**
	 * Source of the app name, PKV, tenant code and session key put into each request; built from
	 * the context in the constructor and shared by all calls.
	 */
	private CloudUtil mCloudUtil;
	public StorkDishHttp(Context cx,Handler handler){
		this.cx=cx;
		this.mCloudUtil=new CloudUtil(cx);
		this.handler=handler;
	}

	// Request parameters as logged, without the session key
	private static String forLog(JSONObject param) throws JSONException {
		// Round-tripping through a string gives a separate object, so removing the key here leaves
		// the request that is actually sent untouched.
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
			
			// Only the keys named below are copied and any other key is dropped; PageIndex and
			// PageSize go out as ints, the rest as strings. For example {PageIndex:"2",
			// SheetNo:"A1", Foo:"x"} adds PageIndex 2 and SheetNo "A1" and nothing for Foo.
			if(map!=null&&!map.isEmpty()){
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					if("PageIndex".equals(entry.getKey().toString())){
					   // A value that is not an integer makes parseInt throw
					   // NumberFormatException, which the catch below turns into a 1002 message; a
					   // null key or value fails the same way through toString.
					   param.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
					   continue;
					}else if("PageSize".equals(entry.getKey().toString())){
					    param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
						continue;
					}else if("SheetNo".equals(entry.getKey().toString())){
						param.put("SheetNo", entry.getValue().toString());
						continue;
					}else if("StartDate".equals(entry.getKey().toString())){
						 param.put("StartDate", entry.getValue().toString());
							continue;
					}else if("EndDate".equals(entry.getKey().toString())){
						 param.put("EndDate", entry.getValue().toString());
							continue;
					}else if("DiffState".equals(entry.getKey().toString())){
						 param.put("DiffState", entry.getValue().toString());
						 continue;
					}else if("Status".equals(entry.getKey().toString())){
						 param.put("Status", entry.getValue().toString());
						 continue;
					}else if("ApproverId".equals(entry.getKey().toString())){
						 param.put("ApproverId", entry.getValue().toString());
						 continue;
					}else if("OperId".equals(entry.getKey().toString())){
						 param.put("OperId", entry.getValue().toString());
					}
				}
			   // Logging happens only inside this branch, so a call with a null or empty map sends
			   // the four base fields without logging them.
			   Log.i(Tag,forLog(param));
			}
			
			// Waits for the helper's return value before deciding which message to send.
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			// When the reply is null no message is sent from here, so the handler hears nothing
			// back for this request.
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
	public void onQuerryDetail(String relatedurl,int flag,long id) {
    	JSONObject param;
		try {
			param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode",  mCloudUtil.RequestTenantCode());
			param.put("SessionKey",mCloudUtil.RequestSessionKey());
			// Id is sent as a JSON number.
			param.put("Id",id);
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
	 * Same request shape as onQuerryDetail; only the URL supplied by the caller differs.
	 */
	public void onOrderDelete(String relatedurl, int flag, long id) {
    	JSONObject param;
		try {
			param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode",  mCloudUtil.RequestTenantCode());
			param.put("SessionKey",mCloudUtil.RequestSessionKey());
			param.put("Id",id);
			Log.i(Tag,forLog(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			if(infoResponse!=null){
				msg.what=1000;
				msg.arg1=flag;
				msg.obj=infoResponse;
				handler.sendMessage(msg);
			}
		}  catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
    }

	
	
	/**
	 * Sends one master record together with three optional item lists in a single request.
	 */
	public void onDishUpdate(String relatedurl, int flag, ItemStockChecks orderitem, List<StockCheckDetail> addlist, List<StockCheckDetail> modifiedlist, List<StockCheckDetail> delelist) {
    	JSONObject param;
			try {
				param = new JSONObject();
				param.put("AppName", mCloudUtil.AppName());
				param.put("PKV", mCloudUtil.PKV());
				param.put("TenantCode",  mCloudUtil.RequestTenantCode());
				param.put("SessionKey",mCloudUtil.RequestSessionKey());
				// The master is converted with JSONUtils.toJSON; a null orderitem is passed to it
				// as is.
				param.put("Master",JSONUtils.toJSON(orderitem));
				// A null list leaves its key out of the request, while an empty list sends an
				// empty array; item order is kept, so two added items become a two-element
				// AddedItems array in list order.
				if(addlist!=null){
					JSONArray ad_jsArray=new JSONArray();
					for(int i=0;i<addlist.size();i++){
						ad_jsArray.put(JSONUtils.toJSON(addlist.get(i)));
					}
					param.put("AddedItems",ad_jsArray);
				}
				if(modifiedlist!=null){
					JSONArray mod_jsArray=new JSONArray();
					for(int i=0;i<modifiedlist.size();i++){
						mod_jsArray.put(JSONUtils.toJSON(modifiedlist.get(i)));
					}
					param.put("ModifiedItems",mod_jsArray);
				}
				if(delelist!=null){
					JSONArray del_jsArray=new JSONArray();
					for(int i=0;i<delelist.size();i++){
						del_jsArray.put(JSONUtils.toJSON(delelist.get(i)));
					}
					param.put("DeletedItems",del_jsArray);
				}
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
	 * Sends only the four base fields.
	 */
	public void onQueryPeople(String relatedurl, int flag) {
    	JSONObject param;
		try {
			param = new JSONObject();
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
		}  catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
    }

	/**
	 * Unlike the other methods, flag comes last here, after id and the count.
	 */
	public void onAuditOrder(String relatedurl, long id, int modifcout,int flag) {
		JSONObject param;
		try {
			param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("Id",id);
			param.put("ModifiedCount",modifcout);
			// SheetType is the same fixed value on every call of this method.
			param.put("SheetType","GL");
			Log.i(Tag,forLog(param));

			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param,handler);
			Message msg=Message.obtain();
			if(infoResponse!=null){
				msg.what=1000;
				msg.arg1=flag;
				msg.obj=infoResponse;
				handler.sendMessage(msg);
			}
		}  catch (Exception ex) {
			ex.printStackTrace();
			Message msg=Message.obtain();
			msg.what=1002;
			msg.obj=ex.getMessage();
			handler.sendMessage(msg);
		}
	}

}
