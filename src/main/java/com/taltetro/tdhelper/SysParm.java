/*
 * Stores named system parameters as key/value rows through the SugarRecord ORM, and looks up
 * active promotions for an item. setSystem deletes any rows with the key before saving a new one,
 * which keeps getSystem's first match current. The two promotion lookups build the same filter
 * from the current date and time (getCurrentTime), the weekday bit (getDay), and the branch, mode,
 * member category and item. They then walk the sorted rows with a stop rule and keep the one with
 * the largest PromotionId.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ConstantUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@Table(name = "SysParms")
public class SysParm extends SugarRecord {
    public String value;
    private String key;
    private static ApplicationExt mAppcts = null;

    /**
     * Builds an unsaved row; save() is what persists it.
     */
    public SysParm(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public SysParm() {
    }

    public static void setContext(ApplicationExt cts) {
        mAppcts = cts;
    }

    //通过系统参数名称来取系统参数值
    public static String getSystem(String key, String moren) {
        // Returns the default when no row matches. If several rows share the key, the first row
        // the query returns wins.
        List<SysParm> list = find(SysParm.class, "key= ?", key);

        return (list.size() == 0) ? moren : list.get(0).value;
    }


    //保存系统参数
    public static void setSystem(String key, String value) {
        // Removing existing rows first stops writes made through this method from piling up
        // duplicates for a key.
        deleteAll(SysParm.class, "key= ?", key);

        SysParm parm = new SysParm(key, value);
        parm.save();
    }

    //根据Code查询支付方式
    public static Payment queryPaymentByCode(String code) {
        // Returns null both when the query result is null and when it is empty.
        List<Payment> list = Payment.find(Payment.class, "Code =?", code);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    //查询有效的最优折
    public static String GetPromotionMinSpecDiscount(long itemId, long MemberCategoryId) {
        //取系统日期时间
        String[] data = getCurrentTime().split("\\:");
        // 0 for Sunday through 6 for Saturday, so the argument 1 << dayOfWeek picks one bit of
        // Week. For example, Wednesday is 3, giving 8.
        int dayOfWeek = getDay();

        //查询促销数据
        Class<Promotion> c = Promotion.class;
        // The placeholders are, in order: branch, mode type, caller's member category, date
        // (yyyyMMdd), weekday bit, time (HHmm) and item. Categories -1, -2 and 0 always pass this
        // filter, while a positive category must equal the caller's. Begin_time = End_time = 0
        // means the promotion applies all day. (? & [Week]) != 0 keeps promotions whose Week mask
        // contains today's bit.
        String selectMinSpecPrice = "Branch_id = ? and Mode_type = ? and(Member_category_id = -1 or  Member_category_id = -2 or  Member_category_id = 0  or (Member_category_id > 0 and Member_category_id = ?)) and (? between Begin_date and End_date) and ((? & [Week]) != 0)and ((Begin_time = 0 and End_time = 0) or (? between Begin_time and End_time)) and Item_id = ?";
        //查询条件
        String[] s = {String.valueOf(Constant.BranchId), ConstantUtil.discount, MemberCategoryId + "", data[0], (1 << dayOfWeek) + "", data[1], itemId + ""};
        // Rows come ordered by the Discount column ascending, so the loop meets the lowest
        // discounts first.
        Iterator<Promotion> iterator = Promotion.findAsIterator(c, selectMinSpecPrice, s, null, "Discount asc", null);
        //取PromotionId最大的那一个
        long maxPId = 0;
        String LastDiscount = "";
        while (iterator.hasNext()) {
            Promotion promotion = iterator.next();
            // Stops at the first row with category "0" when the caller's category is 0, or with
            // "-2" when it is not 0. That row and all later ones are ignored. Of the rows seen
            // before the stop, the largest PromotionId wins. For example, with rows (0.8, id 5,
            // -1), (0.9, id 7, -1) and (0.95, id 9, "0") and caller category 0, ids 5 then 7 are
            // taken and the walk breaks at id 9, so 0.9 is returned.
            if (promotion.MemberCategoryId.equals("0") && MemberCategoryId == 0 || promotion.MemberCategoryId.equals("-2") && MemberCategoryId != 0) {
                break;
            }

            if (promotion.PromotionId > maxPId) {
                maxPId = promotion.PromotionId;
                LastDiscount = promotion.Discount;
            }
        }
        // "" when no row qualifies before the stop.
        return LastDiscount;
    }

    //查询有效的最优价
    public static String GetPromotionMinSpecPrice(long itemId, long MemberCategoryId) {

        //取系统日期时间
        String[] data = getCurrentTime().split("\\:");
        int dayOfWeek = getDay();

        //查询促销数据
        Promotion.listAll(Promotion.class);
        Class<Promotion> c = Promotion.class;
        String selectMinSpecPrice = "Branch_id = ? and Mode_type = ? and (Member_category_id = -1 or  Member_category_id = -2 or  Member_category_id = 0  or (Member_category_id > 0 and Member_category_id = ?)) and (? between Begin_date and End_date) and ((? & [Week]) != 0) and ((Begin_time = 0 and End_time = 0) or (? between Begin_time and End_time)) and Item_id = ?";
        //查询条件
        String[] s = {String.valueOf(Constant.BranchId), ConstantUtil.price, MemberCategoryId + "", data[0], (1 << dayOfWeek) + "", data[1], itemId + ""};
        // Uses the same filter as GetPromotionMinSpecDiscount but with the price mode type and
        // ordered by Special_price. The loop below applies the same stop rule and
        // largest-PromotionId choice, returning SpecialPrice.
        Iterator<Promotion> iterator = Promotion.findAsIterator(c, selectMinSpecPrice, s, null, "Special_price asc", null);
        //取PromotionId最大的那一个
        long maxPId = 0;
        String LastPrice = "";
        while (iterator.hasNext()) {
            Promotion promotion = iterator.next();
            if (promotion.MemberCategoryId.equals("0") && MemberCategoryId == 0 || promotion.MemberCategoryId.equals("-2") && MemberCategoryId != 0) {
                break;
            }
            if (promotion.PromotionId > maxPId) {
                maxPId = promotion.PromotionId;
                LastPrice = promotion.SpecialPrice;
            }
        }
        // "" when no row qualifies before the stop.
        return LastPrice;
    }


    public static String getCurrentTime() {
        // Uses the device's local time zone. Callers split on ':' to get the date part for
        // Begin_date/End_date and the four-digit hour-minute part for Begin_time/End_time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd:HHmm");
        String date = sDateFormat.format(new Date());
        return date;
    }

    /**
     * Converts Calendar's 1..7 range (Sunday = 1) to 0..6, so 1 << getDay() is a single-bit mask
     * from 1 for Sunday up to 64 for Saturday.
     */
    public static int getDay() {
        Date today = new Date();//获取当前时间
        Calendar c = Calendar.getInstance();//创建日历的实例
        c.setTime(today);//设置为当前时间（获取日期）
        //DAY_OF_WEEK 为星期日时返回1
        //The first day of the week in the Gregorian and Julian calendars is SUNDAY.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
