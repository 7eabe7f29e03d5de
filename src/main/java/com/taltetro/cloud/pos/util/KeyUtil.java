/*
 * Translates between internal metric keys (such as "GMV" or "TodayCashInAmount") and the Chinese
 * display labels shown for them, in both directions, and supplies the label lists and longer
 * Chinese definitions for the same keys. There are two separate vocabularies: a six-key sales set
 * handled by getName, getAllName and getSName, and a larger set of stock, today and yesterday keys
 * handled by getName2, getAllName2, getSName2 and getDefiniteBySName. Every method is static and
 * stateless, and each call builds its answer from literal strings. Any key or label a method does
 * not recognise yields an empty string rather than an error.
 */
package com.taltetro.cloud.pos.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static lookup methods; nothing here is ever instantiated or cached, so the
 * methods can be called in any order and from any thread.
 */
public class KeyUtil {
    /**
     * Maps one of the six sales keys to its Chinese label, e.g. "GMV" gives "实收金额" (amount
     * actually received) and "BillCount" gives "销售笔数" (number of sales). Keys from the getName2
     * set, such as "TodayBillCount", are not known here and give "".
     */
    public static String getName(String skey){
        // Stays "" when no branch matches, so callers get an empty label, not null, for an unknown
        // key.
        String name = "";
        // The comparison is called on skey itself, so a null argument throws NullPointerException;
        // matching is exact and case-sensitive.
        if(skey.equals("GMV")){
            name = "实收金额";
        }else if(skey.equals("SaleAmt")){
            name = "Pos金额";
        }else if(skey.equals("GrossAmount")){
            name = "毛利";
        }else if(skey.equals("PerCustomerTransaction")){
            name = "客单价";
        }else if(skey.equals("BillCount")){
            name = "销售笔数";
        }else if(skey.equals("GrossSaleAmount")){
            name = "毛利销售金额";
        }
        return name;
    }
    /**
     * Maps the stock key and the Today/Yesterday daily keys to Chinese labels; each Today key has
     * a Yesterday twin whose label differs only in the "今日" (today) or "昨日" (yesterday) prefix,
     * e.g. "TodayCashInAmount" gives "今日现金收入" and "YesterdayCashInAmount" gives "昨日现金收入".
     */
    public static String getName2(String skey){
        // Unknown keys, including the six keys that getName handles, fall through and return "".
        String name = "";
        // StockAmount is the only key in this set with no day prefix.
        if(skey.equals("StockAmount")){
            name = "库存金额";
        }else if(skey.equals("TodaySaleAmount")){
            name = "今日销售额";
        }else if(skey.equals("TodayBillCount")){
            name = "今日销售笔数";
        }else if(skey.equals("TodaySavingAmount")){
            name = "今日充值额";
        }else if(skey.equals("TodaySavingCount")){
            name = "今日充值笔数";
        }else if(skey.equals("TodayReturnSavingAmount")){
            name = "今日充值退款";
        }else if(skey.equals("TodayReturnSavingCount")){
            name = "今日充值退款笔数";
        }else if(skey.equals("TodayReturnAmount")){
            name = "今日退货额";
        }else if(skey.equals("TodayReturnCount")){
            name = "今日退货笔数";
        }else if(skey.equals("TodayMemberAddCount")){
            name = "今日新增会员数";
        }else if(skey.equals("TodayCashInAmount")){
            name = "今日现金收入";
        }else if(skey.equals("TodayCashInCount")){
            name = "今日现金收入笔数";
        }else if(skey.equals("TodayCashOutAmount")){
            name = "今日现金支出";
        }else if(skey.equals("TodayCashOutCount")){
            name = "今日现金支出笔数";
        }else if(skey.equals("TodayWxInAmount")){
            name = "今日微信收入";
        }else if(skey.equals("TodayWxOutAmount")){
            name = "今日微信支出";
        }else if(skey.equals("TodayAlipayInAmount")){
            name = "今日支付宝收入";
        }else if(skey.equals("TodayAlipayOutAmount")){
            name = "今日支付宝支出";
        }else if(skey.equals("TodayCardInAmount")){
            name = "今日银行卡收入";
        }else if(skey.equals("TodayCardOutAmount")){
            name = "今日银行卡支出";
        }else if(skey.equals("TodaySavingInAmount")){
            name = "今日储值卡收入";
        }else if(skey.equals("TodaySavingOutAmount")){
            name = "今日储值卡支出";
        }else if(skey.equals("TodayOtherInAmount")){
            name = "今日其它收入";
        }else if(skey.equals("TodayOtherOutAmount")){
            name = "今日其它支出";
        }else if(skey.equals("TodayGrossAmount")){
            name = "今日毛利";
        }else if(skey.equals("YesterdaySaleAmount")){
            name = "昨日销售金额";
        }else if(skey.equals("YesterdayBillCount")){
            name = "昨日销售笔数";
        }else if(skey.equals("YesterdaySavingAmount")){
            name = "昨日充值额";
        }else if(skey.equals("YesterdaySavingCount")){
            name = "昨日充值笔数";
        }else if(skey.equals("YesterdayReturnSavingAmount")){
            name = "昨日充值退款";
        }else if(skey.equals("YesterdayReturnSavingCount")){
            name = "昨日充值退款笔数";
        }else if(skey.equals("YesterdayReturnAmount")){
            name = "昨日退货额";
        }else if(skey.equals("YesterdayReturnCount")){
            name = "昨日退货笔数";
        }else if(skey.equals("YesterdayMemberAddCount")){
            name = "昨日新增会员数";
        }else if(skey.equals("YesterdayCashInAmount")){
            name = "昨日现金收入";
        }else if(skey.equals("YesterdayCashInCount")){
            name = "昨日现金收入笔数";
        }else if(skey.equals("YesterdayCashOutAmount")){
            name = "昨日现金支出";
        }else if(skey.equals("YesterdayCashOutCount")){
            name = "昨日现金支出笔数";
        }else if(skey.equals("YesterdayWxInAmount")){
            name = "昨日微信收入";
        }else if(skey.equals("YesterdayWxOutAmount")){
            name = "昨日微信支出";
        }else if(skey.equals("YesterdayAlipayInAmount")){
            name = "昨日支付宝收入";
        }else if(skey.equals("YesterdayAlipayOutAmount")){
            name = "昨日支付宝支出";
        }else if(skey.equals("YesterdayCardInAmount")){
            name = "昨日银行卡收入";
        }else if(skey.equals("YesterdayCardOutAmount")){
            name = "昨日银行卡支出";
        }else if(skey.equals("YesterdaySavingInAmount")){
            name = "昨日储值卡收入";
        }else if(skey.equals("YesterdaySavingOutAmount")){
            name = "昨日储值卡支出";
        }else if(skey.equals("YesterdayOtherInAmount")){
            name = "昨日其它收入";
        }else if(skey.equals("YesterdayOtherOutAmount")){
            name = "昨日其它支出";
        }else if(skey.equals("YesterdayGrossAmount")){
            name = "昨日毛利";
        }else if(skey.equals("YesterdaySXPInAmount")){
            name = "昨日思迅Pay收入";
        }else if(skey.equals("YesterdaySXPOutAmount")){
            name = "昨日思迅Pay支出";
        }else if(skey.equals("TodaySXPInAmount")){
            name = "今日思迅Pay收入";
        }else if(skey.equals("TodaySXPOutAmount")){
            name = "今日思迅Pay支出";
        }
        return name;
    }
    /**
     * Returns a longer Chinese definition for each key getName2 knows, explaining what the figure
     * includes and excludes; unknown keys give "" and a null key throws NullPointerException.
     */
    public static String getDefiniteBySName(String skey){
        String name = "";
        if(skey.equals("StockAmount")){
            // Stock is valued at goods cost, not at selling price.
            name = "商品库存成本金额";
        }else if(skey.equals("TodaySaleAmount")){
            // Gross sales, not net of returns; returns are reported separately under the
            // ReturnAmount keys.
            name = "销售商品的金额、未扣除退货";
        }else if(skey.equals("TodayBillCount")){
            name = "销售单的笔数，不包含退货单";
        }else if(skey.equals("TodaySavingAmount")){
            // Member top-up amount excludes any bonus credit and is not net of top-up refunds.
            name = "会员充值金额，不包括赠送金额，未扣除充值退款";
        }else if(skey.equals("TodaySavingCount")){
            name = "会员充值的笔数，不包含充值退款";
        }else if(skey.equals("TodayReturnSavingAmount")){
            name = "会员充值退款金额";
        }else if(skey.equals("TodayReturnSavingCount")){
            name = "会员充值退款笔数";
        }else if(skey.equals("TodayReturnAmount")){
            name = "商品退货的金额";
        }else if(skey.equals("TodayReturnCount")){
            name = "商品退货的笔数";
        }else if(skey.equals("TodayMemberAddCount")){
            name = "新增的会员数量";
        }else if(skey.equals("TodayCashInAmount")){
            // Each payment-method "In" amount adds goods sales and member top-ups paid by that
            // method, before returns and top-up refunds, e.g. 100 cash sales plus 50 cash top-ups
            // gives 150 even if 20 was refunded in cash; that 20 appears under the matching "Out"
            // key.
            name = "销售商品金额（现金）+ 会员充值金额（现金），未扣除退货、充值退款";
        }else if(skey.equals("TodayCashInCount")){
            name = "销售商品笔数（现金）+ 会员充值笔数（现金），不包含退货、充值退款";
        }else if(skey.equals("TodayCashOutAmount")){
            name = "商品退货金额（现金）+充值退款金额（现金）";
        }else if(skey.equals("TodayCashOutCount")){
            name = "商品退货笔数（现金）+充值退款笔数（现金）";
        }else if(skey.equals("TodayWxInAmount")){
            name = "销售商品金额（微信）+ 会员充值金额（微信），未扣除退货、充值退款";
        }else if(skey.equals("TodayWxOutAmount")){
            name = "商品退货金额（微信）+充值退款金额（微信）";
        }else if(skey.equals("TodayAlipayInAmount")){
            name = "销售商品金额（支付宝）+ 会员充值金额（支付宝），未扣除退货、充值退款";
        }else if(skey.equals("TodayAlipayOutAmount")){
            name = "商品退货金额（支付宝）+充值退款金额（支付宝）";
        }else if(skey.equals("TodayCardInAmount")){
            name = "销售商品金额（银行卡）+ 会员充值金额（银行卡），未扣除退货、充值退款";
        }else if(skey.equals("TodayCardOutAmount")){
            name = "商品退货金额（银行卡）+充值退款金额（银行卡）";
        }else if(skey.equals("TodaySavingInAmount")){
            // Unlike the other payment methods, the stored-value-card "In" amount counts goods
            // sales only, with no top-up part, and its "Out" amount counts goods returns only.
            name = "销售商品金额（储值卡），未扣除退货";
        }else if(skey.equals("TodaySavingOutAmount")){
            name = "商品退货金额（储值卡）";
        }else if(skey.equals("TodayOtherInAmount")){
            name = "销售商品金额（其它）+会员充值金额（其它），未扣除退货、充值退款";
        }else if(skey.equals("TodayOtherOutAmount")){
            name = "商品退货金额（其它）+充值退款金额（其它）";
        }else if(skey.equals("TodayGrossAmount")){
            // Gross profit is the only pair whose definition names the day; every other Yesterday
            // definition repeats its Today wording word for word.
            name = "今日商品销售毛利润";
        }else if(skey.equals("YesterdaySaleAmount")){
            // Yesterday definitions reuse the Today text, so the day a figure belongs to comes
            // only from its key or label.
            name = "销售商品的金额、未扣除退货";
        }else if(skey.equals("YesterdayBillCount")){
            name = "销售单的笔数，不包含退货单";
        }else if(skey.equals("YesterdaySavingAmount")){
            name = "会员充值金额，不包括赠送金额，未扣除充值退款";
        }else if(skey.equals("YesterdaySavingCount")){
            name = "会员充值的笔数，不包含充值退款";
        }else if(skey.equals("YesterdayReturnSavingAmount")){
            name = "会员充值退款金额";
        }else if(skey.equals("YesterdayReturnSavingCount")){
            name = "会员充值退款笔数";
        }else if(skey.equals("YesterdayReturnAmount")){
            name = "商品退货的金额";
        }else if(skey.equals("YesterdayReturnCount")){
            name = "商品退货的笔数";
        }else if(skey.equals("YesterdayMemberAddCount")){
            name = "新增的会员数量";
        }else if(skey.equals("YesterdayCashInAmount")){
            name = "销售商品金额（现金）+ 会员充值金额（现金），未扣除退货、充值退款";
        }else if(skey.equals("YesterdayCashInCount")){
            name = "销售商品笔数（现金）+ 会员充值笔数（现金），不包含退货、充值退款";
        }else if(skey.equals("YesterdayCashOutAmount")){
            name = "商品退货金额（现金）+充值退款金额（现金）";
        }else if(skey.equals("YesterdayCashOutCount")){
            name = "商品退货笔数（现金）+充值退款笔数（现金）";
        }else if(skey.equals("YesterdayWxInAmount")){
            name = "销售商品金额（微信）+ 会员充值金额（微信），未扣除退货、充值退款";
        }else if(skey.equals("YesterdayWxOutAmount")){
            name = "商品退货金额（微信）+充值退款金额（微信）";
        }else if(skey.equals("YesterdayAlipayInAmount")){
            name = "销售商品金额（支付宝）+ 会员充值金额（支付宝），未扣除退货、充值退款";
        }else if(skey.equals("YesterdayAlipayOutAmount")){
            name = "商品退货金额（支付宝）+充值退款金额（支付宝）";
        }else if(skey.equals("YesterdayCardInAmount")){
            name = "销售商品金额（银行卡）+ 会员充值金额（银行卡），未扣除退货、充值退款";
        }else if(skey.equals("YesterdayCardOutAmount")){
            name = "商品退货金额（银行卡）+充值退款金额（银行卡）";
        }else if(skey.equals("YesterdaySavingInAmount")){
            name = "销售商品金额（储值卡），未扣除退货";
        }else if(skey.equals("YesterdaySavingOutAmount")){
            name = "商品退货金额（储值卡）";
        }else if(skey.equals("YesterdayOtherInAmount")){
            name = "销售商品金额（其它）+会员充值金额（其它），未扣除退货、充值退款";
        }else if(skey.equals("YesterdayOtherOutAmount")){
            name = "商品退货金额（其它）+充值退款金额（其它）";
        }else if(skey.equals("YesterdayGrossAmount")){
            name = "昨日商品销售毛利润";
        }else if(skey.equals("YesterdaySXPInAmount")){
            name = "销售商品金额（思迅Pay）+ 会员充值金额（思迅Pay），未扣除退货、充值退款";
        }else if(skey.equals("YesterdaySXPOutAmount")){
            name = "商品退货金额（思迅Pay）+充值退款金额（思迅Pay）";
        }else if(skey.equals("TodaySXPInAmount")){
            name = "销售商品金额（思迅Pay）+ 会员充值金额（思迅Pay），未扣除退货、充值退款";
        }else if(skey.equals("TodaySXPOutAmount")){
            name = "商品退货金额（思迅Pay）+充值退款金额（思迅Pay）";
        }
        return name;
    }
    /**
     * Returns a new list of the six sales labels in the same order as getName's branches; each
     * call builds a fresh mutable ArrayList, so callers may change it without affecting later
     * calls.
     */
    public static List<String> getAllName(){
        List<String> nameList = new ArrayList<String>();
        nameList.add("实收金额");
        nameList.add("Pos金额");
        nameList.add("毛利");
        nameList.add("客单价");
        nameList.add("销售笔数");
        nameList.add("毛利销售金额");
        return nameList;
    }
    /**
     * Returns a new mutable list of all labels that getName2 can produce, one for each of its
     * keys, for use as the full choice list for the daily metrics.
     */
    public static List<String> getAllName2(){
        List<String> nameList = new ArrayList<String>();
        nameList.add("库存金额");
        nameList.add("今日销售额");
        nameList.add("今日销售笔数");
        nameList.add("今日充值额");
        nameList.add("今日充值笔数");
        nameList.add("今日充值退款");
        nameList.add("今日充值退款笔数");
        nameList.add("今日退货额");
        nameList.add("今日退货笔数");
        nameList.add("今日新增会员数");
        nameList.add("今日现金收入");
        nameList.add("今日现金收入笔数");
        nameList.add("今日现金支出");
        nameList.add("今日现金支出笔数");
        nameList.add("今日微信收入");
        nameList.add("今日微信支出");
        nameList.add("今日支付宝收入");
        nameList.add("今日支付宝支出");
        nameList.add("今日银行卡收入");
        nameList.add("今日银行卡支出");
        nameList.add("今日储值卡收入");
        nameList.add("今日储值卡支出");
        nameList.add("今日其它收入");
        nameList.add("今日其它支出");
        nameList.add("今日毛利");
        // Yesterday's sales label reads "销售金额" (sales amount) while today's reads "销售额"; getSName2
        // expects these exact strings, so matching a label against the other day's wording fails.
        nameList.add("昨日销售金额");
        nameList.add("昨日销售笔数");
        nameList.add("昨日充值额");
        nameList.add("昨日充值笔数");
        nameList.add("昨日充值退款");
        nameList.add("昨日充值退款笔数");
        nameList.add("昨日退货额");
        nameList.add("昨日退货笔数");
        nameList.add("昨日新增会员数");
        nameList.add("昨日现金收入");
        nameList.add("昨日现金收入笔数");
        nameList.add("昨日现金支出");
        nameList.add("昨日现金支出笔数");
        nameList.add("昨日微信收入");
        nameList.add("昨日微信支出");
        nameList.add("昨日支付宝收入");
        nameList.add("昨日支付宝支出");
        nameList.add("昨日银行卡收入");
        nameList.add("昨日银行卡支出");
        nameList.add("昨日储值卡收入");
        nameList.add("昨日储值卡支出");
        // The four SXP labels are placed before yesterday's "other" and gross entries, so list
        // order does not follow getName2's branch order; code that pairs list positions with keys
        // must look each label up through getSName2 instead.
        nameList.add("昨日思迅Pay收入");
        nameList.add("昨日思迅Pay支出");
        nameList.add("今日思迅Pay收入");
        nameList.add("今日思迅Pay支出");
        nameList.add("昨日其它收入");
        nameList.add("昨日其它支出");
        nameList.add("昨日毛利");
        return nameList;
    }

    /**
     * Inverse of getName: maps each of the six sales labels back to its key, so
     * getSName(getName("SaleAmt")) returns "SaleAmt". Labels from the getName2 set, or any unknown
     * label, return "".
     */
    public static String getSName(String name){
        // Stays "" when nothing matches; passing the "" that getName returns for an unknown key
        // gives "" back.
        String skey = "";
        if(name.equals("实收金额")){
            skey = "GMV";
        }else if(name.equals("Pos金额")){
            skey = "SaleAmt";
        }else if(name.equals("毛利")){
            skey = "GrossAmount";
        }else if(name.equals("客单价")){
            skey = "PerCustomerTransaction";
        }else if(name.equals("销售笔数")){
            skey = "BillCount";
        }else if(name.equals("毛利销售金额")){
            skey = "GrossSaleAmount";
        }
        return skey;
    }
    /**
     * Inverse of getName2: each label that getName2 returns maps back to the key it came from,
     * e.g. "今日微信支出" gives "TodayWxOutAmount" and "昨日毛利" gives "YesterdayGrossAmount". Matching is
     * exact, so a label with extra whitespace or the other day's wording returns "", and a null
     * label throws NullPointerException.
     */
    public static String getSName2(String name){
        String skey = "";
        if(name.equals("库存金额")){
            skey = "StockAmount";
        }else if(name.equals("今日销售额")){
            skey = "TodaySaleAmount";
        }else if(name.equals("今日销售笔数")){
            skey = "TodayBillCount";
        }else if(name.equals("今日充值额")){
            skey = "TodaySavingAmount";
        }else if(name.equals("今日充值笔数")){
            skey = "TodaySavingCount";
        }else if(name.equals("今日充值退款")){
            skey = "TodayReturnSavingAmount";
        }else if(name.equals("今日充值退款笔数")){
            skey = "TodayReturnSavingCount";
        }else if(name.equals("今日退货额")){
            skey = "TodayReturnAmount";
        }else if(name.equals("今日退货笔数")){
            skey = "TodayReturnCount";
        }else if(name.equals("今日新增会员数")){
            skey = "TodayMemberAddCount";
        }else if(name.equals("今日现金收入")){
            skey = "TodayCashInAmount";
        }else if(name.equals("今日现金收入笔数")){
            skey = "TodayCashInCount";
        }else if(name.equals("今日现金支出")){
            skey = "TodayCashOutAmount";
        }else if(name.equals("今日现金支出笔数")){
            skey = "TodayCashOutCount";
        }else if(name.equals("今日微信收入")){
            skey = "TodayWxInAmount";
        }else if(name.equals("今日微信支出")){
            skey = "TodayWxOutAmount";
        }else if(name.equals("今日支付宝收入")){
            skey = "TodayAlipayInAmount";
        }else if(name.equals("今日支付宝支出")){
            skey = "TodayAlipayOutAmount";
        }else if(name.equals("今日银行卡收入")){
            skey = "TodayCardInAmount";
        }else if(name.equals("今日银行卡支出")){
            skey = "TodayCardOutAmount";
        }else if(name.equals("今日储值卡收入")){
            skey = "TodaySavingInAmount";
        }else if(name.equals("今日储值卡支出")){
            skey = "TodaySavingOutAmount";
        }else if(name.equals("今日其它收入")){
            skey = "TodayOtherInAmount";
        }else if(name.equals("今日其它支出")){
            skey = "TodayOtherOutAmount";
        }else if(name.equals("今日毛利")){
            skey = "TodayGrossAmount";
        }else if(name.equals("昨日销售金额")){
            skey = "YesterdaySaleAmount";
        }else if(name.equals("昨日销售笔数")){
            skey = "YesterdayBillCount";
        }else if(name.equals("昨日充值额")){
            skey = "YesterdaySavingAmount";
        }else if(name.equals("昨日充值笔数")){
            skey = "YesterdaySavingCount";
        }else if(name.equals("昨日充值退款")){
            skey = "YesterdayReturnSavingAmount";
        }else if(name.equals("昨日充值退款笔数")){
            skey = "YesterdayReturnSavingCount";
        }else if(name.equals("昨日退货额")){
            skey = "YesterdayReturnAmount";
        }else if(name.equals("昨日退货笔数")){
            skey = "YesterdayReturnCount";
        }else if(name.equals("昨日新增会员数")){
            skey = "YesterdayMemberAddCount";
        }else if(name.equals("昨日现金收入")){
            skey = "YesterdayCashInAmount";
        }else if(name.equals("昨日现金收入笔数")){
            skey = "YesterdayCashInCount";
        }else if(name.equals("昨日现金支出")){
            skey = "YesterdayCashOutAmount";
        }else if(name.equals("昨日现金支出笔数")){
            skey = "YesterdayCashOutCount";
        }else if(name.equals("昨日微信收入")){
            skey = "YesterdayWxInAmount";
        }else if(name.equals("昨日微信支出")){
            skey = "YesterdayWxOutAmount";
        }else if(name.equals("昨日支付宝收入")){
            skey = "YesterdayAlipayInAmount";
        }else if(name.equals("昨日支付宝支出")){
            skey = "YesterdayAlipayOutAmount";
        }else if(name.equals("昨日银行卡收入")){
            skey = "YesterdayCardInAmount";
        }else if(name.equals("昨日银行卡支出")){
            skey = "YesterdayCardOutAmount";
        }else if(name.equals("昨日储值卡收入")){
            skey = "YesterdaySavingInAmount";
        }else if(name.equals("昨日储值卡支出")){
            skey = "YesterdaySavingOutAmount";
        }else if(name.equals("昨日其它收入")){
            skey = "YesterdayOtherInAmount";
        }else if(name.equals("昨日其它支出")){
            skey = "YesterdayOtherOutAmount";
        }else if(name.equals("昨日毛利")){
            skey = "YesterdayGrossAmount";
        }else if(name.equals("昨日思迅Pay收入")){
            skey = "YesterdaySXPInAmount";
        }else if(name.equals("昨日思迅Pay支出")){
            skey = "YesterdaySXPOutAmount";
        }else if(name.equals("今日思迅Pay收入")){
            skey = "TodaySXPInAmount";
        }else if(name.equals("今日思迅Pay支出")){
            skey = "TodaySXPOutAmount";
        }
        // An empty result means the label was not recognised; callers that pass the value on as a
        // key should check for "" first.
        return skey;
    }
}
