/*
 * Sends purchase-sheet requests to the cloud backend and reports each result to a caller-supplied
 * Handler: price lookups, reference-order and sheet queries, sheet save, delete and audit. Every
 * public method follows the same path. It builds a JSONObject that starts with the AppName, PKV,
 * TenantCode and SessionKey values from CloudUtil, then adds its own fields. It logs a masked copy
 * and calls HttpHelper.RequestWithReturn synchronously. A non-null response is posted as what 1000
 * with arg1 set to the caller's flag; an exception is posted as what 1002 with its message.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.StockSheetDetail;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LsPurchaseHttp {
	
	private static final String Tag = "LsPurchaseHttp";
	private Context cx;
	/**
	 * Built once from the constructor's context; every request reads its four common fields from
	 * it, so they reflect CloudUtil's values at call time rather than at construction.
	 */
	private CloudUtil mCloudUtil ;
	/**
	 * Receives every 1000 and 1002 message, and is also passed into RequestWithReturn.
	 */
	private Handler handler;
	public  LsPurchaseHttp(Context context, Handler handler) {
		cx = context;
		mCloudUtil = new CloudUtil(context);
		this.handler = handler;
	}

	// 日志中隐藏SessionKey
	private static String maskedParam(JSONObject param) {
		try {
			// Works on a parsed copy so that masking never overwrites the real SessionKey in the
			// param that is sent afterwards.
			JSONObject copy = new JSONObject(param.toString());
			if (copy.has("SessionKey")) {
				copy.put("SessionKey", "***");
			}
			return copy.toString();
		} catch (JSONException e) {
			// A copy that cannot be parsed logs an empty line instead of failing the request.
			return "";
		}
	}

	public void QueryPurItemPrice(String relatedurl, int flag,int AppointPrice, Long[] ItemIds) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("AppointPrice", AppointPrice);
			// With a null array the ItemIds key is left out entirely; an empty array sends ItemIds
			// as [].
			if (ItemIds != null) {
				JSONArray id_jsArray = new JSONArray();
				for (int i = 0; i < ItemIds.length; i++) {
					id_jsArray.put(ItemIds[i]);
				}
				param.put("ItemIds", id_jsArray);
			}
			Log.i(Tag, maskedParam(param));
			// The method waits for this return before posting anything, so the caller only sees
			// results through the handler.
			JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
					relatedurl, param, handler);
			Message msg = Message.obtain();
			// When the response is null this method posts nothing itself, so a caller waiting on
			// flag gets no 1000 or 1002 from here.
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
	 * Looks up by transaction type only; TransNo is sent as given, including null.
	 */
	public void QueryReferOrders(String relatedurl,int flag,String TransNo) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			 param.put("TransNo", TransNo);
			Log.i(Tag, maskedParam(param));
			JSONObject infoResponse  = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
			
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
	 * Like QueryReferOrders but narrows the query to one SheetNo within the TransNo.
	 */
	public void onQueryReferDetail(String relatedurl, int flag,String sheetNo,
			String TransNo) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("SheetNo", sheetNo);
			param.put("TransNo", TransNo);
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
		}

		catch (Exception ex) {
			ex.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
		}
	}
	/**
	 * 查询单据列表
	 * @param relatedurl
	 * @param flag
	 * @param map 查询条件，支持的键：PageNumber、PageSize、SheetNo、StartDate、EndDate、
	 *            Status、TransNo、VendorId、BranchId、WorkerId
	 */
	public void onQuerryPorder(String relatedurl, int flag,
			HashMap map) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			// Filters are applied only for a non-null, non-empty map; otherwise just the four
			// common fields are sent.
			if(map != null && !map.isEmpty()){
				
				// The map is raw, so keys and values are matched via toString; keys outside the
				// ten listed in the javadoc are silently skipped.
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					 if("PageNumber".equals(entry.getKey().toString())){
						 // PageNumber and PageSize become ints, e.g. value "2" is sent as 2; a
						 // non-numeric value throws NumberFormatException and ends as a 1002
						 // message.
						 param.put("PageNumber", Integer.parseInt(entry.getValue().toString()));
					 }else if("PageSize".equals(entry.getKey().toString())){
						 param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
					 }else if("SheetNo".equals(entry.getKey().toString())){
						 
						 param.put("SheetNo", entry.getValue().toString());
					 }else if("StartDate".equals(entry.getKey().toString())){

						 param.put("StartDate", entry.getValue().toString());
					 }else if("EndDate".equals(entry.getKey().toString())){
						 
						 param.put("EndDate", entry.getValue().toString());
					 }else if("Status".equals(entry.getKey().toString())){
						 
						 param.put("Status", entry.getValue().toString());
					 }else if("TransNo".equals(entry.getKey().toString())){
						 
						 param.put("TransNo", entry.getValue().toString());
					 }else if("VendorId".equals(entry.getKey().toString())){
						 
						 // VendorId, BranchId and WorkerId are parsed as longs, so a value such as
						 // "15" is sent as the number 15, not the string.
						 param.put("VendorId", Long.parseLong(entry.getValue().toString()));
					 }else if("BranchId".equals(entry.getKey().toString())){
						 
						 param.put("BranchId", Long.parseLong(entry.getValue().toString()));
					 }else if("WorkerId".equals(entry.getKey().toString())){
						 
						 param.put("WorkerId", Long.parseLong(entry.getValue().toString()));
					 }
				}
				Log.i(Tag, maskedParam(param));
			}
		
			// The request is sent whether or not any filter matched.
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
	 * Fetches one sheet by its numeric Id.
	 */
	public void onQuerryDetail(String relatedurl, int flag, long id) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("Id", id);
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
		}

		catch (Exception ex) {
			ex.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
		}
	}

	

	/**
	 * 
	 * @param relatedurl
	 * @param flag
	 * @param orderitem
	 * @param addlist
	 * @param modifiedlist
	 * @param delelist
	 */

	public void onDishUpdate(String relatedurl, int flag,
			StockSheet orderitem, List<StockSheetDetail> addlist,
			List<StockSheetDetail> modifiedlist, List<StockSheetDetail> delelist) {

		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			
			// TransNo is read once before any setter runs, so both blocks below test the original
			// value.
			String TransNo = orderitem.getTransNo();
			// Display labels are mapped to codes with a stock direction: 收货单 becomes PI with IO
			// "+", 退货单 becomes RO with IO "-".
			if("收货单".equals(TransNo)){
				orderitem.setTransNo("PI");
				orderitem.setIO("+");
			}else if("退货单".equals(TransNo)){
				orderitem.setTransNo("RO");
				orderitem.setIO("-");
			}
			
			// An orderitem that already holds a code still gets its IO set from it, e.g. "RO" sets
			// IO to "-"; any other TransNo keeps its IO unchanged.
			if("PI".equals(TransNo)){
				orderitem.setTransNo("PI");
				orderitem.setIO("+");
			}else if("RO".equals(TransNo)){
				orderitem.setTransNo("RO");
				orderitem.setIO("-");
			}
			
			
			// A Memo holding the literal text "null" is cleared so the serialized Master carries
			// an empty string instead.
			if("null".equals(orderitem.Memo)){
				orderitem.Memo = "";
			}
			
			// Serialized after the edits above, and the edits stay on the caller's StockSheet
			// object.
			param.put("Master", JSONUtils.toJSON(orderitem));// 单头

			// Each list is optional: null omits its key, an empty list sends an empty array, and
			// every entry is serialized with JSONUtils.toJSON.
			if (addlist != null) {
				JSONArray ad_jsArray = new JSONArray();
				for (int i = 0; i < addlist.size(); i++) {
					ad_jsArray.put(JSONUtils.toJSON((addlist.get(i))));
				}
				param.put("AddedItems", ad_jsArray);
			}
			if (modifiedlist != null) {
				JSONArray mod_jsArray = new JSONArray();
				for (int i = 0; i < modifiedlist.size(); i++) {
					mod_jsArray.put(JSONUtils.toJSON((modifiedlist.get(i))));
				}
				param.put("ModifiedItems", mod_jsArray);

			}
			if (delelist != null) {
				JSONArray del_jsArray = new JSONArray();
				for (int i = 0; i < delelist.size(); i++) {
					del_jsArray.put(JSONUtils.toJSON((delelist.get(i))));
				}
				param.put("DeletedItems", del_jsArray);

			}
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
	 * 删除订单
	 * 
	 * @param relatedurl
	 * @param flag
	 * @param id 单据Id
	 */
	public void onOrderDelete(String relatedurl, int flag, long id) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			// Only the sheet Id identifies what to delete; no TransNo is sent.
			param.put("Id", id);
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
	 * Note the argument order differs from the other methods: id and modifcout come before flag.
	 */
	public void onAuditOrder(String relatedurl, long id, int modifcout,
			int flag, String sheetype) {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mCloudUtil.AppName());
			param.put("PKV", mCloudUtil.PKV());
			param.put("TenantCode", mCloudUtil.RequestTenantCode());
			param.put("SessionKey", mCloudUtil.RequestSessionKey());
			param.put("Id", id);
			// The caller's modification count is sent as ModifiedCount next to the sheet Id and
			// its TransNo type.
			param.put("ModifiedCount", modifcout);
			param.put("TransNo", sheetype);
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
