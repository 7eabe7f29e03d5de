/*
 * Downloads store reference data from the cloud server into the local database on a background
 * thread, and reports progress, success and errors to a caller-supplied Handler. onDownload either
 * resumes an unfinished item download, using the static counters below, or clears the database and
 * runs the download steps in a fixed order, ending with items. Each step builds a JSON request
 * with putProtocol, saves every returned record through a model's save(), and pages by sending the
 * last saved Id as the next StartId. A step returns false on failure, which ends the run for every
 * step except the multi-barcode one. stopRun sets isStop, which is read only by the item loop and
 * the final success check.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.tdhelper.Brand;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.ItemMultcode;
import com.taltetro.tdhelper.ItemVendor;
import com.taltetro.tdhelper.MemberCategory;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.Promotion;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataDownLoadUtil {
	private Context mContext;
	/**
	 * Receives every progress, success and exception message, posted from the worker thread.
	 */
	private Handler mOutHandler;
	private CloudUtil mUtil;
	/**
	 * Written by stopRun on the caller's thread and read by the worker, hence volatile.
	 */
	private volatile Boolean isStop = false;
	/**
	 * Used only by downLoadPromotion and getData to carry the last promotion Id between pages; the
	 * other steps declare their own local startId.
	 */
	private long startId = 0;
	private String Tag = "下载异常";
	/**
	 * Count of items saved so far, kept static so that a later instance can resume; zero together
	 * with FlagItemtotal means a full download is needed.
	 */
	public static long Flagloaded = 0;
	/**
	 * Id of the last saved item, sent as StartId when item paging resumes.
	 */
	public static volatile long FlagItemStartId =0;
	/**
	 * Total item count reported by the server's first item response; it stays set until the item
	 * download completes.
	 */
	public static long FlagItemtotal =0;
	/**
	 * Worker started by the latest onDownload, cleared again by stopRun.
	 */
	private Thread thread;
	
	public static final int MessageDownSuccess=0;//下载成功
	public static final int MessageDownFailed=1;//下载失败
	public static final int MessageProgressMsg=2;//进度
	public static final int MessageException=3;//异常
	public static final int GET_PERIPHERAL_INFO_OK = 1406171507;

	public DataDownLoadUtil(Context context, Handler outHandler) {
		mContext = context;
		mOutHandler = outHandler;// 一个监听异步线程执行完毕的傀儡接口

		mUtil = new CloudUtil();
	}

	/**
	 * Each call starts a new worker thread; synchronized only serialises the creation of that
	 * thread.
	 */
	public synchronized void onDownload() {
		isStop = false;
		 thread=new Thread() {
			 
			@Override
			public void run() {
			
				boolean needAll=false;
				// A full download is needed if either counter is zero, meaning no item download
				// was left half done.
				if(Flagloaded==0||FlagItemtotal==0){
					needAll=true;
				}
				if(!needAll){
					// 继续上次未完成的商品下载
					int rate = (int) ExtFunc.round(Flagloaded * 100.0 / FlagItemtotal, 1);
					
					Message msg = new Message();
					msg.what = MessageProgressMsg;
					// Maps item progress into the 20–100 band with integer arithmetic, e.g. rate
					// 50 gives 50*4/5+20 = 60.
					msg.obj = rate * 4 / 5 + 20;
					mOutHandler.sendMessage(msg);
					
					if (!downloadItemInfo()){
						return;
					}
				}else{
					// Resets the counters before clearing the database, so that the item step
					// later starts from StartId 0 with a fresh total.
					FlagItemStartId =  0;
					Flagloaded = 0;
					FlagItemtotal =0;
					// The steps below run in order, and each `return` abandons the rest of the
					// chain without a success message.
					DbHelper.clearDb();
					if(!downLoadPromotion()){
						return;
					}
					if (!downloadPayments()) {// 下载支付方式	
						return;
					}
					if (!downloadItemCategory()) {// 下载商品分类
						return;
					}
					if (!downloadItemBrand()) {// 下载商品品牌
						return;
					}
					
					if(!downloadOperators()){
						return;
					}
					
					if(!downloadItemBarcode()){
						// 一品多码下载失败时不中止
					}
					if (!downloadMemberCategories()) {// 下载会员类别
						return;
					}
					if (!downloadVendors()) {
						return;
					}
					if(!downloadItemVendors()){
						return;
					}
					if (!downloadItemInfo()) {
						return;
					}
				}
				
				// Skipped after stopRun, so a stopped run reports neither success nor failure.
				if (!isStop) {
					Message msg = new Message();
					msg.what = MessageDownSuccess;
					msg.obj = mContext.getResources().getString(R.string.posmain_download_success);
					mOutHandler.sendMessage(msg);// 窗口数据下载成功
				}
			}
		};
		thread.start();
	}

	// 下载支付方式接口
	private boolean downloadPayments() {
		// Any exception, including the count mismatch thrown below, lands in the catch block,
		// which posts MessageException and returns false.
		try {
			JSONObject param = new JSONObject();
			long startId = 0;
			putProtocol(param);

			// Makes a single request for at most 50 records; there is no paging loop here.
			int recordCount = 50;
			param.put("StartId", startId);
			param.put("RequestCount", recordCount);

			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
					"client/clientitems/payments", param, mOutHandler);
			if (jsonResponse == null)
				return false;

			int count = jsonResponse.optInt("Count", 0);
			if (count > 0) {
				JSONArray jsonArray = jsonResponse.optJSONArray("Payments");
				int arrayLength = jsonArray.length();
				// The reported Count must equal the array length, or the whole step fails before
				// anything more is saved.
				if (count != arrayLength) {
					throw new Exception(mContext.getResources().getString(R.string.navigation_download_error6));
				}

				for (int i = 0; i < arrayLength; i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					Gson gson = new Gson();
					Payment model = gson.fromJson(obj.toString(), Payment.class);
					// Sets payId from the JSON "Id" field after Gson mapping.
					model.payId = obj.optLong("Id");
					model.save();
				}
				
				
			}

			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			// Fixed progress value for this step, which is not on the 20–100 scale used for items.
			msg.obj = 2;
			mOutHandler.sendMessage(msg);

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			handException(ex);
			return false;
		}
	}

	// 下载商品分类
	private boolean downloadItemCategory() {
		try {
			JSONObject param = new JSONObject();
			long startId = 0;
			putProtocol(param);
			// 下载数据的条数参数
			int recordCount = 9999;// 下载商品分类条数最大
			param.put("StartId", startId);
			param.put("RequestCount", recordCount);

			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
					"client/clientitems/categories", param, mOutHandler);
			if (jsonResponse == null)
				return false;

			int count = jsonResponse.optInt("Count", 0);
			if (count > 0) {
				JSONArray jsonArray = jsonResponse.optJSONArray("Categories");
				int arrayLength = jsonArray.length();
				if (count != arrayLength) {
					throw new Exception(mContext.getResources().getString(R.string.navigation_download_error1));
				}
				for (int i = 0; i < arrayLength; i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					Gson gson = new Gson();
					Category model = gson.fromJson(obj.toString(), Category.class);
					// CategoryId
					model.CategoryId = obj.getLong("Id");
					long id = model.CategoryId;
					// 转换一下PairentId为0
					if ("null".equals(obj.getString("ParentId")))
						model.ParentId = 0;
					model.save();
				}
			}
			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			msg.obj = 3;
			mOutHandler.sendMessage(msg);

			return true;
		} catch (Exception ex) {
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	// 下载商品品牌
	private boolean downloadItemBrand() {
		try {
			JSONObject param = new JSONObject();
			long startId = 0;
			int recordCount = 200;
			JSONObject jsonResponse;
			// Keyset paging: each request asks for records after startId, the Id of the last brand
			// saved.
			do {
				// The same param object is reused, so each put overwrites the previous page's
				// values.
				putProtocol(param);

				param.put("StartId", startId);
				param.put("RequestCount", recordCount);

				jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/brands", param, mOutHandler);
				if (jsonResponse == null)
					return false;

				int count = jsonResponse.optInt("Count", 0);
				if (count > 0) {
					JSONArray jsonArray = jsonResponse.optJSONArray("Brands");
					int arrayLength = jsonArray.length();
					if (count != arrayLength) {
						throw new Exception(mContext.getResources().getString(R.string.navigation_download_error2));
					}

					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						Gson gson = new Gson();
						Brand model = gson.fromJson(obj.toString(), Brand.class);
						model.BrandId = obj.getLong("Id");
						startId = model.BrandId;
						model.save();
					}
				}

				// A short page ends the loop. For example, pages of 200 and 37 need two requests,
				// and a last full page of 200 costs one more request that returns 0.
				if (count <= 0 || count < recordCount)
					break;
			} while (true);

			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			msg.obj = 4;
			mOutHandler.sendMessage(msg);

			return true;
		} catch (Exception ex) {
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	// 下载会员类别
	private boolean downloadMemberCategories() {
		try {
			JSONObject param = new JSONObject();
			long startId = 0;
			putProtocol(param);

			// Makes a single request for up to 50 member categories.
			int recordCount = 50;
			param.put("StartId", startId);
			param.put("RequestCount", recordCount);

			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
					"client/clientmember/membercategories", param, mOutHandler);
			if (jsonResponse == null)
				return false;

			int count = jsonResponse.optInt("Count", 0);

			if (count > 0) {
				JSONArray jsonArray = jsonResponse.optJSONArray("Categories");
				int arrayLength = jsonArray.length();
				if (count != arrayLength) {
					throw new Exception(mContext.getResources().getString(R.string.navigation_download_error5));
				}
				for (int i = 0; i < arrayLength; i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					Gson gson = new Gson();
					MemberCategory model = gson.fromJson(obj.toString(),MemberCategory.class);
					// CategoryId
					model.CategoryId = obj.getLong("Id");
					long id = model.CategoryId;
					model.save();
				}
			}

			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			// Reports progress 10 once the categories are saved.
			msg.obj = 10;
			mOutHandler.sendMessage(msg);
			return true;
		} catch (Exception ex) {
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	// 下载供应商
	private boolean downloadVendors() {
		try {
			JSONObject param = new JSONObject();
			long startId = 0;

			int recordCount = 50;

			// Progress 15 is posted before any request, so it shows even if this step then fails.
			Message msg1 = new Message();
			msg1.what = MessageProgressMsg;
			msg1.obj = 15;
			mOutHandler.sendMessage(msg1);

			JSONObject jsonResponse;
			do {
				putProtocol(param);
				param.put("StartId", startId);
				param.put("RequestCount", recordCount);

				jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/vendors", param, mOutHandler);
				if (jsonResponse == null)
					return false;

				int count = jsonResponse.optInt("Count", 0);

				if (count > 0) {
					JSONArray jsonArray = jsonResponse.optJSONArray("Vendors");
					int arrayLength = jsonArray.length();
					if (count != arrayLength) {
						throw new Exception(mContext.getResources()
								.getString(R.string.navigation_download_error7));
					}
					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						Gson gson = new Gson();
						Vendor model = gson.fromJson(obj.toString(),
								Vendor.class);
						model.VendorId = obj.getLong("Id");
						startId = model.VendorId;
						model.save();
					}
				}

				// Same stop rule as for brands, with a page size of 50.
				if (count <= 0 || count < recordCount)
					break;
			} while (true);

			return true;
		} catch (Exception ex) {
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	// 下载商品供应关系
	private boolean downloadItemVendors() {
		try {
			JSONObject param = new JSONObject();
			long startId = 0;

			int recordCount = 50;

			Message msg1 = new Message();
			msg1.what = MessageProgressMsg;
			// Progress 20 is posted up front, matching the lower end of the item progress band.
			msg1.obj = 20;
			mOutHandler.sendMessage(msg1);

			JSONObject jsonResponse;
			do {
				putProtocol(param);
				param.put("StartId", startId);
				param.put("RequestCount", recordCount);

				jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/ItemVendors", param, mOutHandler);
				if (jsonResponse == null)
					return false;

				int count = jsonResponse.optInt("Count", 0);

				if (count > 0) {
					JSONArray jsonArray = jsonResponse
							.optJSONArray("ItemVendors");
					int arrayLength = jsonArray.length();
					if (count != arrayLength) {
						throw new Exception(mContext.getResources()
								.getString(R.string.navigation_download_error8));
					}
					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						Gson gson = new Gson();
						ItemVendor model = gson.fromJson(obj.toString(),
								ItemVendor.class);
						// The paging key here is the Gson-mapped Id field, not read separately
						// from the JSON as in the other steps.
						startId = model.Id;
						model.save();
					}
				}

				if (count <= 0 || count < recordCount)
					break;
			} while (true);

			return true;
		} catch (Exception ex) {
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	// 下载商品信息
	private boolean downloadItemInfo() {
		try {
			JSONObject param = new JSONObject();
			JSONObject jsonResponse;
			int recordCount = 120;
			int count;
			do {
				putProtocol(param);

				// Starts after FlagItemStartId, so a resumed run continues after the last item it
				// saved.
				param.put("StartId", FlagItemStartId);
				param.put("RequestCount", recordCount);
				Log.i(Tag,"FlagItemStartId"+FlagItemStartId);
				Log.i(Tag,"RequestCount120");
				jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/items", param, mOutHandler);
				if (jsonResponse == null) {
					return false;
				}

				count = jsonResponse.optInt("Count", 0);

				// Total is captured only once, so a resumed run keeps the total from its first
				// response.
				if (FlagItemtotal==0) {
					FlagItemtotal = jsonResponse.optInt("Total", 0);
				}
				int rate=0;
				if (FlagItemtotal!=0) {
					// The percentage is computed before this page is saved, so each progress
					// message reflects the pages already loaded.
					rate = (int)ExtFunc.round(Flagloaded*100.0 / FlagItemtotal, 1);
				}
				Mylog.i(Tag,"rate="+rate);
				if (count > 0) {
					JSONArray jsonArray = jsonResponse.optJSONArray("Items");
					int arrayLength = jsonArray.length();
					if (count != arrayLength) {
						throw new Exception(mContext.getResources()
								.getString(R.string.navigation_download_error3));
					}

					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						Gson gson = new Gson();
						Item model = gson.fromJson(obj.toString(), Item.class);
						String ItemName = obj.getString("ItemName");
						if("zzzzz".equals(ItemName)){
							Log.e("ItemName ",ItemName);
						}
						model.ItemId = obj.getLong("Id");
						model.OriginalPrice=model.SalePrice;
						// In this mode the discount flags become "Y"/"N", and getBoolean fails the
						// step if "AllowMemberDiscount" is missing.
						if(Constant.isLsPro){
							String AllowDiscount = obj.optString("AllowDiscount");
							model.IsDiscount = "true".equals(AllowDiscount) ? "Y" : "N" ;
							
							boolean AllowMemberDiscount = obj.getBoolean("AllowMemberDiscount");
							if(AllowMemberDiscount){
								model.ismemberdiscount = "Y";
							}else{
								model.ismemberdiscount = "N";
							}
						}
						// The resume state is updated for every record, so an interruption leaves
						// the counters pointing after the last item handled.
						FlagItemStartId = model.ItemId;
						Flagloaded++;
						model.save();
						// Stops once the total is reached, and any extra rows in this page are not
						// saved.
						if (Flagloaded >= FlagItemtotal) {
							break;
						}
					}
				}
				Message msg = new Message();
				msg.what = MessageProgressMsg;
				msg.obj = rate*4/5+20;
				mOutHandler.sendMessage(msg);
			} while (!isStop && Flagloaded < FlagItemtotal && count>0 && count >= recordCount);
			// A stop returns true but leaves the counters set, so the next onDownload resumes
			// instead of clearing the database.
			if (isStop) {
				return true;
			}
			Message msg = new Message();
			msg.what = MessageProgressMsg;
			msg.obj = 100;
			mOutHandler.sendMessage(msg);
			// Clearing the counters after completion makes the next onDownload perform a full
			// download.
			FlagItemStartId =  0;
			Flagloaded = 0;
			FlagItemtotal =0;
			return true;
		} catch (Exception ex) {
			Mylog.i(Tag, "报错"+ex.getMessage().toString());
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}
	
	//商品一品多码
	private boolean downloadItemBarcode() {
		try {
			JSONObject param = new JSONObject();
			long currentCount = 0;
			JSONObject jsonResponse;
			do {
				putProtocol(param);

				// Pages of 100. The variable currentCount actually holds the last saved Id and is
				// sent as StartId.
				int recordCount = 100;
				param.put("StartId", currentCount);
				param.put("RequestCount", recordCount);

				jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/itemmultcodes", param, mOutHandler);
				if (jsonResponse == null) {
					return false;
				}

				int count = jsonResponse.optInt("Count", 0);
				
				Mylog.i(Tag,"一品多码"+count);

				if (count > 0) {
					JSONArray jsonArray = jsonResponse.optJSONArray("ItemMultcodes");
					int arrayLength = jsonArray.length();
					if (count != arrayLength) {
						throw new Exception(mContext.getResources().getString(R.string.navigation_download_error4));
					}

					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						Gson gson = new Gson();
						ItemMultcode model = gson.fromJson(obj.toString(), ItemMultcode.class);
						model.ItemMultcodeId = obj.getLong("Id");
						currentCount = model.ItemMultcodeId;
						model.save();
					}
				}

				if (count <= 0 || count < recordCount) break;

			} while (true);

			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			// Reports progress 6 after all multi-barcode pages are saved.
			msg.obj = 6;
			mOutHandler.sendMessage(msg);
			return true;

		} catch (Exception ex) {
			Mylog.i(Tag, "一品多码"+ex.getMessage().toString());
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}
	
	// 下载操作员
	private boolean downloadOperators() {
		try {
			JSONObject param = new JSONObject();
			long currentCount = 0;
			JSONObject jsonResponse;
			do {
				putProtocol(param);

				// Pages of 50, keyed by the last saved OperatorId.
				int recordCount = 50;
				param.put("StartId", currentCount);
				param.put("RequestCount", recordCount);

				jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/Operators", param, mOutHandler);
				if (jsonResponse == null) {
					return false;
				}

				int count = jsonResponse.optInt("Count", 0);

				if (count > 0) {
					JSONArray jsonArray = jsonResponse.optJSONArray("Operators");
					int arrayLength = jsonArray.length();
					if (count != arrayLength) {
						throw new Exception(mContext.getResources().getString(R.string.navigation_download_error8));
					}

					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						Gson gson = new Gson();
						Operator model = gson.fromJson(obj.toString(), Operator.class);
						model.OperatorId = obj.getLong("Id");
						currentCount = model.OperatorId;
						model.save();
					}
				}

				if (count <= 0 || count < recordCount) break;

			} while (true);

			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			// Reports progress 5 after all operators are saved.
			msg.obj = 5;
			mOutHandler.sendMessage(msg);
			return true;

		} catch (Exception ex) {
			handException(ex);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Posts MessageException with the exception's toString() as the message object, and the
	 * Handler shows it to the user.
	 */
	private void handException(Exception ex) {
		mOutHandler.sendMessage(mOutHandler.obtainMessage(MessageException,
				ex.toString()));
	}

	/**
	 * Adds the app name, PKV, tenant code and session key from CloudUtil to every request; it
	 * throws JSONException if a put fails.
	 */
	private void putProtocol(JSONObject param) throws JSONException {
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("TenantCode", mUtil.RequestTenantCode());
		param.put("SessionKey", mUtil.RequestSessionKey());
	}
	
	/**
	 * Pages by 200 until a response's Count is not exactly 200; getData saves each page and moves
	 * the startId field forward.
	 */
	private Boolean downLoadPromotion() {
		Boolean isok = true;
		try {
			// Resets the shared field so that each call starts from the first promotion.
			startId = 0;
			JSONObject param = new JSONObject();
			int count = 0;
			do {
				putProtocol(param);

				param.put("StartId", startId);
				param.put("RequestCount", 200);

				JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
						"client/clientitems/promotionitems", param, mOutHandler);
				if (jsonResponse == null)
					return false;

				count = jsonResponse.optInt("Count", 0);

				getData(jsonResponse);
			} while (count == 200);

			Message msg = mOutHandler.obtainMessage();
			msg.what = MessageProgressMsg;
			msg.obj = 1;
			mOutHandler.sendMessage(msg);

		} catch (JSONException e) {
			// Only JSONException is caught here; a null response returns false directly.
			e.printStackTrace();

			isok = false;
		}

		return isok;
	}
	
	/**
	 * Builds each Promotion field by field from the JSON instead of using Gson, and stamps it with
	 * the branch and tenant from Constant.
	 */
	private void getData(JSONObject jsonResponse ){
		try {
			JSONArray JsonStr = jsonResponse.getJSONArray("Items");
			for (int i = 0; i < JsonStr.length(); i++) {
				JSONObject obj = JsonStr.optJSONObject(i);
				Promotion model = new Promotion();
				model.BranchId = String.valueOf(Constant.BranchId);
				model.TenantId = String.valueOf(Constant.TenantId);
				model.PromotionId = obj.optLong("Id");
				model.ModeType = obj.optString("ModeType");
				model.ItemId = obj.optString("ItemId");
				model.ItemCode = obj.optString("ItemCode");
				model.ItemName = obj.optString("ItemName");
				model.MemberCategoryId = obj.optString("MemberCategoryId");
				model.OrignalPrice = obj.optString("OrignalPrice");
				model.SpecialPrice = obj.optString("SpecialPrice");
				// 折扣取自WelfareValue字段
				if(Constant.isLsPro){
					model.Discount = obj.optString("WelfareValue");
					
					if("40".equals(model.ModeType)){
						model.ModeType = "21";
					}
				}else{
					model.Discount = obj.optString("Discount");
				}
				
				model.BeginTime = obj.optLong("BeginTime");
				model.EndTime = obj.optLong("EndTime");
				model.Week = obj.optString("Week");

				if(model.ItemId.equals("4554275")){
					System.out.println("===");
				}
				// Advances the paging cursor to this promotion's Id for the next request.
				startId = model.PromotionId;
				String EndDate = obj.optString("EndDate");
				String BeginDate = obj.optString("BeginDate");
				// Keeps only the date part before "T" and removes the dashes, so
				// "YYYY-MM-DDThh:mm:ss" becomes "YYYYMMDD". A missing field gives "" and stays
				// empty.
				String[] temps = EndDate.split("T");
				String[] temps1 = BeginDate.split("T");
				String EndDate1 = temps[0].replaceAll("-", "").trim();
				String BeginDate1 = temps1[0].replaceAll("-", "").trim();
				model.BeginDate = BeginDate1;
				model.EndDate = EndDate1;
				model.save();
			}

		

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the item loop checks isStop, so earlier steps already running finish their requests;
	 * the flag also suppresses the success message.
	 */
	public void stopRun() {
		this.isStop = true;
		if (thread != null) {
			thread.interrupt();// 当用这个方法时，在run里面最好加上try...catch;这样不仅可以在线程阻塞状态时终止线程的阻塞状态，还能使线程结束
			thread = null;
		}
	}
	
	/**
	 * Returns "" when the key is missing or holds JSON null; otherwise it returns the
	 * JSONObject.optString value.
	 */
	public static String optString(JSONObject obj, String mapKey) {
		if (obj.isNull(mapKey))
			return "";
		return obj.optString(mapKey);
	}
}
