/*
 * Sends message-notification requests to the cloud backend: message list, message tips and
 * low-stock warnings. All three methods send only the four common fields from CloudUtil (AppName,
 * PKV, TenantCode, SessionKey) to a caller-given URL, and they differ only in the endpoint. Each
 * call blocks on HttpHelper.RequestWithReturn. It then posts what 1000 with arg1 set to flag and
 * the response as obj, or what 1002 with the exception message.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知相关请求
 */
public class MsgNotifyHttp {

	/**
	 * An instance field read from getClass(), so a subclass would log under its own simple name.
	 */
	private final String Tag = this.getClass().getSimpleName();
	private Context cx;
	private CloudUtil mCloudUtil ;
	private Handler handler;
	
	public  MsgNotifyHttp(Context context, Handler handler) {
		cx = context;
		mCloudUtil = new CloudUtil(context);
		this.handler = handler;
	}

	// 日志中隐藏SessionKey
	private static String maskedParam(JSONObject param) {
		try {
			// Masks on a parsed copy so the request keeps its real SessionKey; a parse failure
			// logs "".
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
	 *获取消息
	 * 
	 * @param relatedurl
	 * @param flag
	 */
	public void LsGetMsg(String relatedurl,int flag) {
		// With no request-specific fields, relatedurl alone decides what is fetched.
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			Log.i(Tag, maskedParam(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
					relatedurl, param, handler);
			Message msg = Message.obtain();
			// A null response posts no message, so the handler hears nothing for that flag.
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
	 *获取消息提示
	 * 
	 * @param relatedurl
	 * @param flag
	 */
	public void GetMsgTips(String relatedurl,int flag) {
		// Same body as LsGetMsg; callers pick the tips endpoint through relatedurl.
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			Log.i(Tag, maskedParam(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
					relatedurl, param, handler);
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
	 * 查询低库存预警消息
	 * 
	 * @param relatedurl
	 * @param flag
	 */
	public void QueryLowStork(String relatedurl,int flag) {
		// Same request shape again; the low-stock query is chosen only by relatedurl.
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			Log.i(Tag, maskedParam(param));
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
					relatedurl, param, handler);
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

}
