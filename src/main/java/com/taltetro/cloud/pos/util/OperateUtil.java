/*
 * Sets sale lines and bill member data for member or non-member pricing, and parks ("hangs") a
 * bill. fetch saves the bill to a file named by a millisecond timestamp and clears member pricing
 * when a member is set. It then records a Fetch row and saves the lines flagged 1 under that same
 * number, emptying the caller's list. UseMember copies a looked-up MemberInfo into the bill, and
 * posmainMorefuncMemberCleaned clears it again. Both reprice through
 * updateAllItemPriceInSaleFlows, which applies member prices first and then lets a lower promotion
 * price win.
 */
package com.taltetro.cloud.pos.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Fetch;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.boxpay.FileHelper;
import com.taltetro.tdhelper.model.PosEnumDiscountType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OperateUtil {

    /**
     * Shared instance made by getInstance from the first context passed in; later contexts are
     * ignored.
     */
    private static OperateUtil util;
    private ApplicationExt mAppcts = null;


    public OperateUtil(Context mContext) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
    }

    public static OperateUtil getInstance(Context mContext) {
        if (util == null) {
            util = new OperateUtil(mContext);
        }
        return util;
    }

    /**
     * HangBillNo ties the saved bill file, the Fetch row and every parked line together; if the
     * timestamp cannot be parsed it stays null and is used as is.
     */
    public void fetch(BillInfo mBillInfo, List<Item> list) {
        String HangBillNo = null;
        try {
            HangBillNo = getCurrentTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        FileHelper helper = new FileHelper(ApplicationExt.mContext, HangBillNo);
        helper.saveBillInfoObj(mBillInfo);

        // Member pricing is cleared only when a member is attached.
        if (mBillInfo.MemberInfo.MemberId != 0) {
            posmainMorefuncMemberCleaned(mBillInfo, list);
        }
        Fetch fetch = new Fetch();
        fetch.Num = HangBillNo;
        fetch.Date = getCurrentTime(0);
        fetch.Time = getCurrentTime(1);
        fetch.teanId = "" + Constant.TenantId;
        fetch.save();
        // The caller's list is cleared after deepCopyList returns, so it ends empty while the
        // returned items are flagged 1, tagged with the bill number and saved.
        List<Item> copiedList = ExtFunc.deepCopyList(list);
        list.clear();
        for (Item item : copiedList) {
            item.flag = 1;
            item.fetchNo = HangBillNo;
            item.save();
        }
    }


    /**
     *
     * @param type 0 是月日   1 是具体时辰
     */
    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime(int type) {
        // Only 0 ("MM月dd日") and 1 ("HH:mm") are handled; any other type leaves the format null,
        // and the format call then throws a NullPointerException.
        SimpleDateFormat sDateFormat = null;
        if (type == 0) {
            sDateFormat = new SimpleDateFormat("MM月dd日");
        } else if (type == 1) {
            sDateFormat = new SimpleDateFormat("HH:mm");
        }
        String date = sDateFormat.format(new java.util.Date());
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime() throws ParseException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        long ti = sDateFormat.parse(date).getTime();
        return String.valueOf(ti);
    }

    /**
     * 挂单时防止会员计算出错
     */
    public void posmainMorefuncMemberCleaned(BillInfo mBillIfo, List<Item> list) {
        // MemberId is set to 0 before repricing, so every line takes the non-member branch and
        // type 0 resets it to its original price. The remaining member fields are blanked
        // afterwards.
        long oldMemberId = mBillIfo.MemberInfo.MemberId;
        try {
            mBillIfo.MemberInfo.MemberId = 0;

            updateAllItemPriceInSaleFlows(0, mBillIfo, list);

            mBillIfo.MemberInfo.MemberCode = "";
            mBillIfo.MemberInfo.MemberName = "";
            mBillIfo.MemberInfo.Birthday = "";
            mBillIfo.MemberInfo.AccountScore = 0;
            mBillIfo.MemberInfo.MemberCategoryId = 0;
            mBillIfo.MemberInfo.CategoryCode = "";
            mBillIfo.MemberInfo.CategoryName = "";
            mBillIfo.MemberInfo.DiscountRate = 0;
            mBillIfo.MemberInfo.Scheme = "";
            mBillIfo.MemberInfo.IsCountScore = "";
            mBillIfo.MemberInfo.cardNum = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Fields are copied only for a non-null memberInfo, but the repricing with type 1 runs either
     * way, using whatever member the bill already holds.
     */
    public void UseMember(MemberInfo memberInfo, BillInfo mBillInfo, List<Item> list) {
        if (memberInfo != null) {
            mBillInfo.MemberInfo.AccountScore = memberInfo.AccountScore;
            mBillInfo.MemberInfo.Birthday = memberInfo.Birthday;
            mBillInfo.MemberInfo.MemberCategoryId = memberInfo.category.CategoryId;
            mBillInfo.MemberInfo.MemberCode = memberInfo.Code;
            mBillInfo.MemberInfo.MemberName = memberInfo.Name;
            mBillInfo.MemberInfo.cardNum = memberInfo.cardNum;
            mBillInfo.MemberInfo.CategoryName = memberInfo.category.Name;
            mBillInfo.MemberInfo.CategoryCode = memberInfo.category.Code;
            mBillInfo.MemberInfo.DiscountRate = memberInfo.category.DiscountRate;
            mBillInfo.MemberInfo.IsCountScore = memberInfo.category.IsCountScore;
            mBillInfo.MemberInfo.Scheme = memberInfo.category.Scheme;
            mBillInfo.MemberInfo.MemberId = memberInfo.Id;
            mBillInfo.MemberInfo.Sex = memberInfo.Sex;
            mBillInfo.MemberInfo.phone = memberInfo.Phone;
            mBillInfo.MemberInfo.remainValue = memberInfo.RemainAmt;
            mBillInfo.MemberInfo.remainScore = memberInfo.RemainScore;
            mBillInfo.MemberInfo.hasPwd = memberInfo.hasPwd;
            mBillInfo.MemberInfo.isSaving = memberInfo.isSaving;
            mBillInfo.MemberInfo.Status = memberInfo.Status;
            mBillInfo.MemberInfo.isPaidByScore = memberInfo.isPaidByScore;
            mBillInfo.MemberInfo.ExchangeScoreWorthAmount = memberInfo.ExchangeScoreWorthAmount;
            mBillInfo.MemberInfo.ExchangeScoreForPaying = memberInfo.ExchangeScoreForPaying;
        }
        updateAllItemPriceInSaleFlows(1, mBillInfo, list);

    }

    /**
     * type 为 0 时把商品恢复原价并清空会员类别
     *
     * @param type
     * @param mBillInfo
     * @param list
     */
    public void updateAllItemPriceInSaleFlows(int type, BillInfo mBillInfo, List<Item> list) {
        // For each line with a member set and Scheme not "N": "P", "2", "3", "4" and "5" pick
        // VipPrice to VipPrice5 when it is nonzero and below the current SalePrice, and any other
        // scheme applies DiscountRate. With no member set, member-priced lines go back to their
        // original price. Type 0 then forces the original price, and a promotion price or discount
        // replaces SalePrice only when lower.
        if (list.size() != 0) {
            for (Item sale : list) {
                if (mBillInfo.MemberInfo.MemberId != 0) {
                    if (!mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("N")) {
                        if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("P")) {
                            if (sale.VipPrice != 0 && sale.VipPrice < sale.SalePrice) {
                                sale.SalePrice = sale.VipPrice;
                                sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                // saleMoney is always recomputed from the new price and quantity,
                                // rounded to two places: 17 × 3 gives 51.00.
                                sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                            }
                        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("2")) {
                            if (sale.VipPrice2 != 0 && sale.VipPrice2 < sale.SalePrice) {
                                sale.SalePrice = sale.VipPrice2;
                                sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                            }
                        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("3")) {
                            if (sale.VipPrice3 != 0 && sale.VipPrice3 < sale.SalePrice) {
                                sale.SalePrice = sale.VipPrice3;
                                sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                            }
                        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("4")) {
                            if (sale.VipPrice4 != 0 && sale.VipPrice4 < sale.SalePrice) {
                                sale.SalePrice = sale.VipPrice4;
                                sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                            }
                        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("5")) {
                            if (sale.VipPrice5 != 0 && sale.VipPrice5 < sale.SalePrice) {
                                sale.SalePrice = sale.VipPrice5;
                                sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                            }
                        } else if (mBillInfo.MemberInfo.DiscountRate > 0 && mBillInfo.MemberInfo.DiscountRate < 100) {
                            // Example: OriginalPrice 20 and DiscountRate 85 give 20 × 85 × 0.01 =
                            // 17.00, applied if below SalePrice and the line is flagged "Y"
                            // (ismemberdiscount under isLsPro, otherwise IsDiscount).
                            double vipPrice = ExtFunc.round((sale.OriginalPrice * mBillInfo.MemberInfo.DiscountRate * 0.01f), 2);
                            if (vipPrice < sale.SalePrice) {

                                if (Constant.isLsPro) {
                                    if ("Y".equals(sale.ismemberdiscount)) {
                                        sale.SalePrice = vipPrice;
                                        sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                        sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                                    }
                                } else {
                                    if ("Y".equals(sale.IsDiscount)) {
                                        sale.SalePrice = vipPrice;
                                        sale.DiscountType = PosEnumDiscountType.MemberPrice;
                                        sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Only lines priced by member price are reverted; promotion-priced lines keep
                    // their price.
                    if (sale.DiscountType == PosEnumDiscountType.MemberPrice) {
                        sale.SalePrice = sale.OriginalPrice;
                        sale.DiscountType = PosEnumDiscountType.None;
                        sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                    }
                }
                // Category id becomes 0 before the promotion lookup below, so promotions are then
                // looked up for category 0.
                if (type == 0) {
                    mBillInfo.MemberInfo.MemberCategoryId = 0;
                    sale.SalePrice = sale.OriginalPrice;
                    sale.isCard = false;
                    sale.DiscountType = PosEnumDiscountType.None;
                    sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                }
                // A special price takes precedence; only when it is empty is the discount tried.
                // Example: OriginalPrice 20 with discount "90" gives 20 × 90 / 100 = 18, applied
                // only if below SalePrice.
                String price = SysParm.GetPromotionMinSpecPrice(sale.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                if (TextUtils.isEmpty(price)) {

                    String discount = SysParm.GetPromotionMinSpecDiscount(sale.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                    if (!TextUtils.isEmpty(discount)) {
                        double disPrice = sale.OriginalPrice * Double.parseDouble(discount) / 100;
                        if (disPrice < sale.SalePrice) {
                            sale.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                            sale.SalePrice = disPrice;
                            sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                        }
                    }
                } else {
                    double pprice = Double.parseDouble(price);
                    if (pprice < sale.SalePrice) {
                        sale.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
                        sale.SalePrice = pprice;
                        sale.saleMoney = ExtFunc.round((sale.SalePrice * sale.SaleQty), 2);
                    }
                }
            }
        }
    }

}
