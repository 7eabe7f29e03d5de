/*
 * Downloads a point-of-sale client's reference data from a cloud service into the local database
 * on a background thread, and reports to a Handler supplied by the caller. onDownload clears the
 * database and then runs the download steps in a fixed order joined by &&, so the first step that
 * returns false stops the rest and no success message is sent. Each step builds a JSON request
 * with putProtocol and calls HttpHelper.RequestWithReturn. It then maps each returned row to an
 * entity with Gson and saves it. Most steps page by sending the last saved id as StartId.
 * Progress, success and error texts reach the Handler as Message objects whose what field is one
 * of the Message constants.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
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

/*
 1.Promotion
 2.Item payment
 3.Item category
 4.Item brands
 5.Operators
 6.Items
 7.Member categories
 8.Vendors
 9.ItemVendors
 */
public final class CopyOfDataDownLoadUtilBaCK
{
	/**
	 * Used to read resource strings for the messages and passed to every HttpHelper request.
	 */
	private Context mContext;
    /**
     * Values for Message.what on mOutHandler. MessageDownSuccess follows a fully successful
     * onDownload run, MessageProgressMsg carries step and percentage text, and MessageException
     * carries e.toString() from handException.
     */
    public static final  int MessageDownSuccess = 0;
    public static final  int MessageDownFailed  = 1;
    public static final  int MessageProgressMsg = 2;
	public static final  int  MessageException  = 3;
	public static final int GET_PERIPHERAL_INFO_OK=1406171507;

	/**
	 * Every step and handException send to this handler without a null check, so it must be set
	 * before onDownload runs.
	 */
	private Handler mOutHandler = null;
    /**
     * Supplies the AppName, PKV, TenantCode and SessionKey values that putProtocol adds to each
     * request.
     */
    private CloudUtil mUtil;

    public CopyOfDataDownLoadUtilBaCK(Context context,Handler outHandler) {
        mContext = context;
        mOutHandler   = outHandler;
		mUtil = new CloudUtil();

    }
    /**
     * isNull is true both for an absent key and for a JSON null, and both cases return "". Any
     * other value comes from JSONObject.optString. obj must not be null.
     */
    public   static String optString( JSONObject  obj  , String  mapKey)
    {
        if(obj.isNull(mapKey))
        {
            return "";
        }
        else
        {
            return  obj.optString(mapKey);
        }
    }


    /**
     * synchronized covers only creating and starting the thread. The download itself runs on the
     * new thread, so a second call does not wait for a running download.
     */
    public synchronized void onDownload()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
            	// Clearing happens before the first request, so if a step fails the tables hold
            	// only the rows saved by the steps that ran before it.
            	DbHelper.clearDb();


                    // The && chain short-circuits. For example, if downloadPayments returns false,
                    // the category, brand, operator, member category and item steps never run.
                    if(downLoadPromotion()
						   && downloadPayments()
						   && downloadItemCategory()
						   && downloadItemBrand()
						   && downloadOperators()
                           && downloadMemberCategories()
						   && downloadItemInfo()
                               )
                    {
                        // Sent only when all seven steps return true. A failed run gets no message
                        // from here, only whatever the failing step posted itself.
                        Message msg = new Message();
                        msg.what = MessageDownSuccess;
                        msg.obj  = mContext.getResources().getString(R.string.posmain_download_success);
                        mOutHandler.sendMessage(msg);
                    }
            }
        };
        thread.start();
    }

    /**
     * Shared by downLoadPromotion and getData. The other download methods declare a local startId
     * and leave this field alone. downLoadPromotion resets it to 0 at the start of each run and
     * getData advances it to the last promotion id.
     */
    private long startId = 0;

    /**
     * Pages item multiple codes 100 at a time, saving each ItemMultcode and carrying its
     * ItemMultcodeId into the next request as StartId.
     */
    private boolean downloadItemBarcode()
    {
        try {
            JSONObject  param = new JSONObject();
            long startId = 0;

            Message msg = new Message();
            msg.what = MessageProgressMsg;
            msg.obj = "6."+mContext.getResources().getString(R.string.posmain_download_message);
            mOutHandler.sendMessage(msg);

            while (true)
            {
                // The same param object is reused on every pass and the puts overwrite its keys,
                // so StartId is the only value that changes between pages.
                putProtocol(param);
                param.put("StartId",startId);
                param.put("RequestCount",100);
                JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/itemmultcodes", param,
                        mOutHandler);
                if(jsonResponse==null){
                    return false;
                }

                int count   =  jsonResponse.optInt("Count",0);

                if(count>0){
                    JSONArray array = jsonResponse.optJSONArray("ItemMultcodes");
                    int length =  array.length();
                    // If Count differs from the array length, this throws; the catch posts the
                    // error as MessageException and the method returns false. If Count is positive
                    // but the array is absent, optJSONArray gives null and the resulting
                    // NullPointerException takes the same path.
                    if(count!=length)
                    {
                        throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error4));
                    }
                    for (int i=0;i<length;i++)
                    {
                        JSONObject  obj =  array.optJSONObject(i);
                        Gson gson = new Gson();
                        ItemMultcode c =  gson.fromJson(obj.toString(), ItemMultcode.class);
                        startId = c.ItemMultcodeId;
                        c.save();
                    }
                }
                // The loop stops on a page of fewer than 50 rows. With RequestCount 100, a page of
                // 60 rows still leads to another request.
                if(!(count>0 && count>=50))
                {
                    break;
                }
            }
            return true;

        }
        catch (Exception e)
        {
            // Posts e.toString() to the caller as MessageException before the method returns
            // false.
            handException(e);
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                handException(e1);
            }
        }
        return false;
    }
    /**
     * 品牌
     * */
    private boolean downloadItemBrand(){
        // Pages brands 200 per request from the brands endpoint, reusing the loop shape of the
        // other paged steps.
        try {
            JSONObject  param = new JSONObject();
            long startId = 0;

            Message msg = new Message();
            msg.what = MessageProgressMsg;
            msg.obj = "4."+mContext.getResources().getString(R.string.posmain_download_brands);
            mOutHandler.sendMessage(msg);

            while (true)
            {
                putProtocol(param);
                param.put("StartId",startId);
                param.put("RequestCount",200);
                JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/brands", param,
                        mOutHandler);
                if(jsonResponse==null){
                    return false;
                }

                int count   =  jsonResponse.optInt("Count",0);

                if(count>0){
                    JSONArray array = jsonResponse.optJSONArray("Brands");
                    int length =  array.length();
                    if(count!=length)
                    {
                        throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error2));
                    }
                    for (int i=0;i<length;i++)
                    {
                        JSONObject  obj =  array.optJSONObject(i);
                        Gson gson = new Gson();
                        Brand c =  gson.fromJson(obj.toString(), Brand.class);
                        // The row's "Id" is copied into BrandId with getLong, which throws if it
                        // is missing. That id then becomes the StartId of the next request.
                        c.BrandId   =  obj.getLong("Id");
                        startId             = c.BrandId;
                        c.save();
                    }
                }
                // Example with RequestCount 200: pages of 200, 200 and 40 rows make three
                // requests. A last page of exactly 50 rows still triggers one more request, which
                // returns Count 0 and ends the loop.
                if(!(count>0 && count>=50))
                {
                    break;
                }
            }
            return true;

        }
        catch (Exception e) {
            handException(e);
            e.printStackTrace();
            try {
                return false;
            }
            catch (Exception e1)
            {
                handException(e1);
            }
        }
        return false;
    }

    /**
     * Unlike the other steps, this one only prints a failure and does not post MessageException.
     * Its progress label also uses a colon after the step number.
     */
    private boolean downLoadPromotion()
    {
        Message msg = new Message();
        msg.what = MessageProgressMsg;
        msg.obj = "1:"+mContext.getResources().getString(R.string.posmain_download_promotion);
        mOutHandler.sendMessage(msg);

        try{

            // The reset is needed because getData advances this shared field. Without it, a second
            // onDownload would begin after the previous run's last promotion id.
            startId = 0;
            JSONObject param = new JSONObject();
            while (true){
                putProtocol(param);
                param.put("StartId",startId);
                param.put("RequestCount",200);

                JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/promotionitems", param, mOutHandler);
                if(jsonResponse==null)
                {
                    return false;
                }
                //返回的数据条数
                int count   =  jsonResponse.optInt("Count",0);

                    // getData runs for every response, including one with Count 0, so a response
                    // without "Items" throws and this step returns false.
                    getData(jsonResponse);
                    // The promotion loop asks for 200 rows and continues while a page holds at
                    // least 50, as the other paged steps do.
                    if(!(count>0 && count>=50)){
                        break;
                    }
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Saves each row of "Items" as a Promotion, copying "Id" into PromotionId and advancing the
     * shared startId so the next page starts after it.
     */
    private   void getData(JSONObject jsonResponse) {
        JSONArray JsonStr;
        // getJSONArray throws when "Items" is absent. The catch below prints the trace and
        // rethrows, so downLoadPromotion sees the error.
        try {
            JsonStr = jsonResponse.getJSONArray("Items");
            for (int i = 0; i < JsonStr.length(); i++) {
                JSONObject obj =  JsonStr.optJSONObject(i);
                Gson gson = new Gson();
                Promotion promotion = gson.fromJson(obj.toString(), Promotion.class);
                promotion.PromotionId = obj.getLong("Id");
                startId    = promotion.PromotionId;
                // Keeps the part before "T" and removes the dashes, so "YYYY-MM-DDThh:mm:ss"
                // becomes "YYYYMMDD". A missing date gives "" through optString and an empty
                // split.
                String[] sT = obj.optString("EndDate").split("T");
                String[] bT = obj.optString("BeginDate").split("T");
                String endTime = sT[0].replaceAll("-", "").trim();
                String beginTime = bT[0].replaceAll("-", "").trim();
                promotion.BeginDate=beginTime;
                promotion.EndDate=endTime;
                promotion.save();
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

	/**
	 * 付款方式
	 * */
	private boolean downloadPayments(){

		// Payments come from one request of up to 50 rows with no paging loop, so only the rows in
		// that single response are saved.
		try {
			JSONObject  param = new JSONObject();

			Message msg = new Message();
			msg.what = MessageProgressMsg;
			msg.obj = "2."+mContext.getResources().getString(R.string.posmain_download_payments);
			mOutHandler.sendMessage(msg);

			long startId = 0;
			putProtocol(param);
			param.put("StartId",startId);
			param.put("RequestCount",50);
			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/payments", param,
					mOutHandler);
			if(jsonResponse==null){
				return false;
			}

			int count   =  jsonResponse.optInt("Count",0);

			if(count>0){

				JSONArray array = jsonResponse.optJSONArray("Payments");
				int length =  array.length();
				if(count!=length)
				{
					throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error6));
				}
				for (int i=0;i<length;i++)
				{
					JSONObject  obj =  array.optJSONObject(i);
					Gson gson = new Gson();
					Payment pay =  gson.fromJson(obj.toString(), Payment.class);
					// optLong leaves payId at 0 when "Id" is missing, whereas the other steps use
					// getLong, which throws.
					pay.payId 			= obj.optLong("Id");

					pay.save();
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handException(e);
			return false;
		}

	}

	/**
	 * 商品类别
	 * */
	private boolean downloadItemCategory(){

	    // Pages item categories 100 per request, carrying the last saved CategoryId forward as
	    // StartId.
	    try {
            JSONObject  param = new JSONObject();
            long startId = 0;

            Message msg = new Message();
            msg.what = MessageProgressMsg;
            msg.obj = "3."+mContext.getResources().getString(R.string.posmain_download_categories);
            mOutHandler.sendMessage(msg);

            while (true)
            {

                putProtocol(param);
                param.put("StartId",startId);
                param.put("RequestCount",100);
                JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/categories", param,
                        mOutHandler);
                if(jsonResponse==null){
                    return false;
                }

                int count   =  jsonResponse.optInt("Count",0);

                if(count>0){

                    JSONArray array = jsonResponse.optJSONArray("Categories");
                    int length =  array.length();
                    if(count!=length)
                    {
                        throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error1));
                    }
                    for (int i=0;i<length;i++)
                    {
                        JSONObject  obj =  array.optJSONObject(i);
                        Gson gson = new Gson();
                        Category c =  gson.fromJson(obj.toString(), Category.class);
                        // getLong throws if "Id" is absent, which fails the whole step through the
                        // catch below.
                        c.CategoryId   =  obj.getLong("Id");
                        startId 	   =  c.CategoryId;
                        c.save();
                    }
                }

                if(!(count>0 && count>=50))
                {
                    break;
                }
            }
            return true;

        }
        catch (Exception e)
        {
            handException(e);
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                handException(e1);
            }
        }
        return false;
	}
	


	/**
	 * Pages items 300 per request. After the first page it posts a percentage progress message
	 * computed from the "Total" field of the first response.
	 */
	private boolean downloadItemInfo(){

		Message msg = new Message();
		msg.what = MessageProgressMsg;
		msg.obj = "6."+mContext.getResources().getString(R.string.posmain_download_items);
		mOutHandler.sendMessage(msg);
		try {

			JSONObject  param = new JSONObject();
			long startId = 0;
			int skipCount  = 0;
			int total      = 0;

			while (true)
			{

				// skipCount counts the rows requested so far, including the current page, so it is
				// 300 on the first request and 600 on the second.
				skipCount += 300;
				putProtocol(param);
				param.put("StartId",startId);
				param.put("RequestCount",300);
				JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/items", param,
						mOutHandler);
				if(jsonResponse==null){
					return false;
				}

				int count   =  jsonResponse.optInt("Count",0);

				// Total is read only while it is still 0, so in practice it comes from the first
				// response that reports one.
				if(total==0){
					total = jsonResponse.optInt("Total",0);
				}

				// No percentage is sent for the first page. With Total 1000, the second page gives
				// 600*100/1000 = 60%, and the fourth gives 1200*100/1000 = 120, which is capped
				// below.
				if(skipCount!=300){

					int p = (int) ExtFunc.round(skipCount * 100.0	/ total, 1);

					// Only values above 100 become 99; a computed value of exactly 100 is sent
					// unchanged.
					if (p > 100) {
						p = 99;
					}

					Message pMsg = new Message();
					pMsg.what = MessageProgressMsg;
					pMsg.obj = "6." + mContext.getResources().getString(R.string.posmain_download_items) + "" + p + "%";
					mOutHandler.sendMessage(pMsg);
				}

				if(count>0){
					JSONArray array = jsonResponse.optJSONArray("Items");
					int length =  array.length();
					if(count!=length)
					{
						throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error3));
					}
					for (int i=0;i<length;i++)
					{
						JSONObject  obj =  array.optJSONObject(i);
						Gson gson = new Gson();
						Item item =  gson.fromJson(obj.toString(), Item.class);
						item.ItemId   =  obj.getLong("Id");
						// Each item is saved with OriginalPrice equal to the downloaded SalePrice.
						item.OriginalPrice = item.SalePrice;
                        startId 	   =  item.ItemId;
						item.save();
					}
				}
				// Items stop on a page of fewer than 300 rows, matching their RequestCount, while
				// the other paged steps use a threshold of 50.
				if(!(count>0&&count>=300 )){
					break;
				}

			}

			return true;
		}
		catch (Exception e)
		{
			handException(e);
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				handException(e1);
			}
		}
		return false;
	}

	/**
	 * 会员类型
	 * */
	private boolean downloadMemberCategories(){
		// Member categories come from the clientmember endpoint in one request of up to 50 rows.
		// There is no loop, so startId stays 0.
		try {
			JSONObject  param = new JSONObject();
			long startId = 0;

			Message msg = new Message();
			msg.what = MessageProgressMsg;
			msg.obj = "7."+mContext.getResources().getString(R.string.posmain_download_message);
			mOutHandler.sendMessage(msg);

				putProtocol(param);
				param.put("StartId",startId);
				param.put("RequestCount",50);
				JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientmember/membercategories", param,
						mOutHandler);
				if(jsonResponse==null){
					return false;
				}

				int count   =  jsonResponse.optInt("Count",0);

				if(count>0){
					JSONArray array = jsonResponse.optJSONArray("Categories");
					int length =  array.length();
					if(count!=length)
					{
						throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error5));
					}
					for (int i=0;i<length;i++)
					{
						JSONObject  obj =  array.optJSONObject(i);
						Gson gson = new Gson();
						MemberCategory c =  gson.fromJson(obj.toString(), MemberCategory.class);
						// Each row's "Id" becomes CategoryId on the MemberCategory before it is
						// saved.
						c.CategoryId   =  obj.getLong("Id");
						c.save();
					}
				}
			return true;

		}
		catch (Exception e)
		{
			handException(e);
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				handException(e1);
			}
		}
		return false;
	}

	/**
	 * 营业员
	 * */
	private boolean downloadOperators(){
		// Pages operators 50 per request, so every full page of 50 leads to another request until
		// a shorter or empty page arrives.
		try {
			JSONObject  param = new JSONObject();
			long startId = 0;

			Message msg = new Message();
			msg.what = MessageProgressMsg;
			msg.obj = "5."+mContext.getResources().getString(R.string.posmain_download_operators);
			mOutHandler.sendMessage(msg);

			while (true)
			{

				putProtocol(param);
				param.put("StartId",startId);
				param.put("RequestCount",50);
				JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/Operators", param,
						mOutHandler);
				if(jsonResponse==null)
				{
					return false;
				}

				int count   =  jsonResponse.optInt("Count",0);

				if(count>0){
					JSONArray array = jsonResponse.optJSONArray("Operators");
					int length =  array.length();
					if(count!=length)
					{
						throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error8));
					}
					for (int i=0;i<length;i++)
					{
						JSONObject  obj =  array.optJSONObject(i);
						Gson gson = new Gson();
						Operator c =  gson.fromJson(obj.toString(), Operator.class);
						// OperatorId is taken from "Id" and then carried forward as the StartId of
						// the next page.
						c.OperatorId   =  obj.getLong("Id");
						startId 	   =  c.OperatorId;
						c.save();
					}
				}

				if(!(count>0 && count>=50))
				{
					break;
				}
			}
			return true;

		}
		catch (Exception e)
		{
			handException(e);
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				handException(e1);
			}
		}
		return false;
	}
	 //供应商
	private boolean downloadVendors(){
		// Pages vendors 50 per request, posting progress with the step label "8.".
		try {
			JSONObject  param = new JSONObject();
			long startId = 0;

			Message msg = new Message();
			msg.what = MessageProgressMsg;
			msg.obj = "8."+mContext.getResources().getString(R.string.posmain_download_message);
			mOutHandler.sendMessage(msg);

			while (true)
			{

				putProtocol(param);
				param.put("StartId",startId);
				param.put("RequestCount",50);
				JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/vendors", param,
						mOutHandler);
				if(jsonResponse==null){
					return false;
				}

				int count   =  jsonResponse.optInt("Count",0);

				if(count>0){
					JSONArray array = jsonResponse.optJSONArray("Vendors");
					int length =  array.length();
					if(count!=length)
					{
						throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error7));
					}
					for (int i=0;i<length;i++)
					{
						JSONObject  obj =  array.optJSONObject(i);
						Gson gson = new Gson();
						Vendor c =  gson.fromJson(obj.toString(), Vendor.class);

						// StartId comes from VendorId as Gson mapped it from the row, since no
						// "Id" is copied explicitly here.
						startId 	   =  c.VendorId;
						c.save();
					}
				}
				if(!(count>0 && count>=50))
				{
					break;
				}
			}
			return true;

		}
		catch (Exception e)
		{
			handException(e);
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				handException(e1);
			}
		}
		return false;
	}


	/**
	 * 商品供应商
	 * */
	private boolean downloadItemVendors(){
		// Pages item-vendor rows 50 per request, taking the next StartId from each saved row's Id
		// field.
		try {
			JSONObject  param = new JSONObject();
			long startId = 0;

			Message msg = new Message();
			msg.what = MessageProgressMsg;
			msg.obj = "9."+mContext.getResources().getString(R.string.posmain_download_message);
			mOutHandler.sendMessage(msg);

			while (true)
			{

				putProtocol(param);
				param.put("StartId",startId);
				param.put("RequestCount",50);
				JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/ItemVendors", param,
						mOutHandler);
				if(jsonResponse==null){
					return false;
				}

				int count   =  jsonResponse.optInt("Count",0);

				if(count>0){
					JSONArray array = jsonResponse.optJSONArray("ItemVendors");
					int length =  array.length();
					if(count!=length)
					{
						// A mismatch between Count and the array length uses the same error
						// resource as the operators step.
						throw  new Exception(mContext.getResources().getString(R.string.navigation_download_error8));
					}
					for (int i=0;i<length;i++)
					{
						JSONObject  obj =  array.optJSONObject(i);
						Gson gson = new Gson();
						ItemVendor c =  gson.fromJson(obj.toString(), ItemVendor.class);

						startId 	   =  c.Id;
						c.save();
					}
				}
				if(!(count>0 && count>=50))
				{
					break;
				}
			}
			return true;

		}
		catch (Exception e)
		{
			handException(e);
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				handException(e1);
			}
		}
		return false;
	}


	
	/**
	 * obtainMessage fills in both what and obj, so the caller receives e.toString() as the message
	 * object.
	 */
	private void handException(Exception e)
	 {
		 mOutHandler.sendMessage(mOutHandler.obtainMessage(MessageException,  e.toString()));
	 }

	/**
	 * Called before every request, on each page as well. The JSONException it declares is caught
	 * by the calling step's catch, which makes that step return false.
	 */
	private void putProtocol(JSONObject param) throws JSONException
	{
		param.put( "AppName" 		, mUtil.AppName());
		param.put( "PKV"     		, mUtil.PKV());
		param.put( "TenantCode"     , mUtil.RequestTenantCode());
		param.put( "SessionKey"     , mUtil.RequestSessionKey());
	}
}
