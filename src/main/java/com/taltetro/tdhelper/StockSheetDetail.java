/*
 * Holds one line of a stock sheet (item, quantities, unit, prices, amounts and memo) as a plain
 * object that can pass between Android components by Java serialization or as a Parcel. The Parcel
 * path is symmetric: writeToParcel writes the twenty fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so the two must
 * always be changed together. The getters and setters only read or assign the public fields, with
 * no checks, rounding or recalculation between quantities, prices and amounts.
 */
package com.taltetro.tdhelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StockSheetDetail implements Serializable,Parcelable {
    public long Id;
    public long ItemId;
    public String ItemCode;
    public String ItemName;
    /**
     * Starts as an empty string rather than null, so a freshly built detail returns "" from
     * getItemType until it is set. After unparceling it holds whatever was written, which may be
     * null.
     */
    public String ItemType = "";
    public double Qty;//数量
    public double OtherQty;//剩余数量
    public double LargeQty;//从大数量
    public String Specification;//规格
    public double PackFactor;//包装因子

    public String UnitName;//计量单位
    public double Price;//成本价
    public double Amount;//金额
    public double ChangeAmount;//改价金额
    public String IsStock;
    public long UnitId;

    public double OriginalQty;  //原始数量
    public double OriginalPrice;    //原始成本单价

    public double PurcPrice;   //采购价格
    public String Memo;    //备注

    /**
     * Leaves every numeric field at zero and every string except ItemType at null. Callers fill
     * the fields directly or through the setters.
     */
    public StockSheetDetail(){

    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. A Parcel carries no field
     * names, so reading them in a different order or as a different type would silently shift
     * every later field.
     */
    protected StockSheetDetail(Parcel in) {
        Id = in.readLong();
        ItemId = in.readLong();
        ItemCode = in.readString();
        ItemName = in.readString();
        ItemType = in.readString();
        Qty = in.readDouble();
        OtherQty = in.readDouble();
        LargeQty = in.readDouble();
        Specification = in.readString();
        PackFactor = in.readDouble();
        UnitName = in.readString();
        Price = in.readDouble();
        Amount = in.readDouble();
        ChangeAmount = in.readDouble();
        IsStock = in.readString();
        UnitId = in.readLong();
        OriginalQty = in.readDouble();
        OriginalPrice = in.readDouble();
        PurcPrice = in.readDouble();
        Memo = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild instances. newArray lets it allocate
     * typed arrays for parcelled lists.
     */
    public static final Creator<StockSheetDetail> CREATOR = new Creator<StockSheetDetail>() {
        @Override
        public StockSheetDetail createFromParcel(Parcel in) {
            return new StockSheetDetail(in);
        }

        @Override
        public StockSheetDetail[] newArray(int size) {
            return new StockSheetDetail[size];
        }
    };

    public String getItemType() {
        return ItemType;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }

    public String getIsStock() {
        return IsStock;
    }

    public void setIsStock(String isStock) {
        IsStock = isStock;
    }

    public long getUnitId() {
        return UnitId;
    }

    public void setUnitId(long unitId) {
        UnitId = unitId;
    }

    public double getOriginalQty() {
        return OriginalQty;
    }

    public void setOriginalQty(double originalQty) {
        OriginalQty = originalQty;
    }

    public double getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        OriginalPrice = originalPrice;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getSpecification(){ return Specification; }
    public void setSpecification(String specification) { Specification = specification; }

    public double getPackFactor(){ return PackFactor; }
    public void setPackFactor(double packFactor) { PackFactor = packFactor; }

    public long getId() { return Id; }
    public void setId(long id) { Id = id; }

    public long getItemId() { return ItemId; }
    public void setItemId(long itemId) { ItemId = itemId; }

    public String getItemCode() { return ItemCode; }
    public void setItemCode(String itemCode) { ItemCode = itemCode; }

    public String getItemName() { return ItemName; }
    public void setItemName(String itemName) { ItemName = itemName; }

    public double getQty() { return Qty; }
    public void setQty(double qty) { Qty = qty; }

    public double getOtherQty() { return OtherQty; }
    public void setOtherQty(double otherQty) { OtherQty = otherQty; }

    public double getLargeQty() { return LargeQty; }
    public void setLargeQty(double largeQty) { LargeQty = largeQty;}

    public String getUnitName() { return UnitName; }
    public void setUnitName(String unitName) { UnitName = unitName; }

    public double getPrice() { return Price; }
    public void setPrice(double price) { Price = price; }

    public double getAmount() { return Amount; }
    public void setAmount(double amount) { Amount = amount; }

    public double getPurcPrice() {
        return PurcPrice;
    }

    public void setPurcPrice(double purcPrice) {
        PurcPrice = purcPrice;
    }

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
        dest.writeString(ItemType);
        dest.writeDouble(Qty);
        dest.writeDouble(OtherQty);
        dest.writeDouble(LargeQty);
        dest.writeString(Specification);
        dest.writeDouble(PackFactor);
        dest.writeString(UnitName);
        dest.writeDouble(Price);
        dest.writeDouble(Amount);
        dest.writeDouble(ChangeAmount);
        dest.writeString(IsStock);
        dest.writeLong(UnitId);
        dest.writeDouble(OriginalQty);
        dest.writeDouble(OriginalPrice);
        dest.writeDouble(PurcPrice);
        dest.writeString(Memo);
    }
}
