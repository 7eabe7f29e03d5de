/*
 * One line of a wholesale sheet (item, quantities, original and wholesale price, discount,
 * amounts, unit and memo) passed between components by Java serialization or as a Parcel.
 * writeToParcel and the Parcel constructor, reached through CREATOR, use the same sixteen-field
 * order, and that order is all that ties a written parcel to its reading. The accessors only read
 * or assign public fields.
 */
package com.taltetro.tdhelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WhsleSheetDetailDto implements Serializable,Parcelable {

    public long    Id;
    public long    ItemId;
    public String ItemCode;   //商品代码
    public String ItemName;   //商品名称
    public double Qty;      // 数量
    public double LargeQty;  //大包装数量
    public double OtherQty; //剩余箱数
    public double OriginalPrice;      //原始单价
    public double Price;      //批发价格
    public double Discount;    //折扣
    /**
     * Amount and ChangeAmount are stored values: no setter here recomputes them when Qty, Price or
     * Discount changes.
     */
    public double Amount;     //总金额
    public String Specification;     //规格
    public String UnitName;           //单位
    public String Memo;            //备注
    public double ChangeAmount;  //折让后金额
    public double PackFactor; //辅助单位换算

    /**
     * Reads the fields in writeToParcel's order. LargeQty comes before OtherQty here, the reverse
     * of StockSheetDetail, so a parcel written by one class cannot be read as the other.
     */
    public WhsleSheetDetailDto(Parcel in) {
        Id = in.readLong();
        ItemId = in.readLong();
        ItemCode = in.readString();
        ItemName = in.readString();
        Qty = in.readDouble();
        LargeQty = in.readDouble();
        OtherQty = in.readDouble();
        OriginalPrice = in.readDouble();
        Price = in.readDouble();
        Discount = in.readDouble();
        Amount = in.readDouble();
        Specification = in.readString();
        UnitName = in.readString();
        Memo = in.readString();
        ChangeAmount = in.readDouble();
        PackFactor = in.readDouble();
    }

    /**
     * Leaves the numbers at zero and the strings at null until set.
     */
    public WhsleSheetDetailDto() {
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel. newArray gives
     * typed arrays for parcelled lists.
     */
    public static final Creator<WhsleSheetDetailDto> CREATOR = new Creator<WhsleSheetDetailDto>() {
        @Override
        public WhsleSheetDetailDto createFromParcel(Parcel in) {
            return new WhsleSheetDetailDto(in);
        }

        @Override
        public WhsleSheetDetailDto[] newArray(int size) {
            return new WhsleSheetDetailDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeLong(ItemId);
        dest.writeString(ItemCode);
        dest.writeString(ItemName);
        dest.writeDouble(Qty);
        dest.writeDouble(LargeQty);
        dest.writeDouble(OtherQty);
        dest.writeDouble(OriginalPrice);
        dest.writeDouble(Price);
        dest.writeDouble(Discount);
        dest.writeDouble(Amount);
        dest.writeString(Specification);
        dest.writeString(UnitName);
        dest.writeString(Memo);
        dest.writeDouble(ChangeAmount);
        dest.writeDouble(PackFactor);
    }

    public double getPackFactor() {
        return PackFactor;
    }

    public void setPackFactor(double packFactor) {
        PackFactor = packFactor;
    }

    public double getChangeAmount() {
        return ChangeAmount;
    }

    public void setChangeAmount(double changeAmount) {
        ChangeAmount = changeAmount;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        Qty = qty;
    }

    //从大包装数量
    public double getLargeQty() {
        return LargeQty;
    }

    public void setLargeQty(double largeQty) {
        LargeQty = largeQty;
    }

    //剩余箱数
    public double getOtherQty() {
        return OtherQty;
    }

    public void setOtherQty(double otherQty) {
        OtherQty = otherQty;
    }

    //原始单价
    public double getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        OriginalPrice = originalPrice;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getSpecification() {
        return Specification;
    }

    public void setSpecification(String specification) {
        Specification = specification;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
}
