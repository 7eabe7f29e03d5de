/*
 * A detail line of a chain sheet (item, quantity, large-pack quantity, price, amount,
 * specification, pack factor, unit, memo and changed amount) sent between components by Java
 * serialization or as a Parcel. The Parcel constructor, reached through CREATOR, reads the
 * thirteen fields in exactly the order writeToParcel writes them. All other methods only read or
 * assign public fields, so Amount and ChangeAmount are never recomputed from Qty or Price here.
 */
package com.taltetro.tdhelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class chainSheetDetailDto implements Serializable,Parcelable {

    public long    Id;
    public long    ItemId;
    public double Qty;      // 数量
    public double LargeQty;
    public double Price;      //批发价格
    public double Amount;
    public String ItemCode;
    public String ItemName;
    public String Specification;
    public double PackFactor;
    public String UnitName;
    public String Memo;
    public double ChangeAmount;
    public double getChangeAmount() {
        return ChangeAmount;
    }

    public void setChangeAmount(double changeAmount) {
        ChangeAmount = changeAmount;
    }

    /**
     * Leaves the numbers at zero and the strings at null.
     */
    public chainSheetDetailDto() {

    }

    /**
     * The order here is numbers first, then code, name and specification, with ChangeAmount last.
     * It differs from the other detail classes, so their parcels are not interchangeable with this
     * one.
     */
    public chainSheetDetailDto(Parcel in) {
        Id = in.readLong();
        ItemId = in.readLong();
        Qty = in.readDouble();
        LargeQty = in.readDouble();
        Price = in.readDouble();
        Amount = in.readDouble();
        ItemCode = in.readString();
        ItemName = in.readString();
        Specification = in.readString();
        PackFactor = in.readDouble();
        UnitName = in.readString();
        Memo = in.readString();
        ChangeAmount = in.readDouble();
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray supplies typed
     * arrays for parcelled lists.
     */
    public static final Creator<chainSheetDetailDto> CREATOR = new Creator<chainSheetDetailDto>() {
        @Override
        public chainSheetDetailDto createFromParcel(Parcel in) {
            return new chainSheetDetailDto(in);
        }

        @Override
        public chainSheetDetailDto[] newArray(int size) {
            return new chainSheetDetailDto[size];
        }
    };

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

    public double getLargeQty() {
        return LargeQty;
    }

    public void setLargeQty(double largeQty) {
        LargeQty = largeQty;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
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

    public double getPackFactor() {
        return PackFactor;
    }

    public void setPackFactor(double packFactor) {
        PackFactor = packFactor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeLong(ItemId);
        dest.writeDouble(Qty);
        dest.writeDouble(LargeQty);
        dest.writeDouble(Price);
        dest.writeDouble(Amount);
        dest.writeString(ItemCode);
        dest.writeString(ItemName);
        dest.writeString(Specification);
        dest.writeDouble(PackFactor);
        dest.writeString(UnitName);
        dest.writeString(Memo);
        dest.writeDouble(ChangeAmount);
    }
}
