/*
 * Product and sale-line record: Sugar ORM stores it in the Items table, and Parcelable lets it be
 * written into a Parcel. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, since a Parcel carries no names; enums go by ordinal with -1 for null. @Ignore
 * fields are not stored but are still parceled, and clone gives a shallow copy.
 */
package com.taltetro.tdhelper;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.taltetro.tdhelper.model.PosEnumDiscountType;

import java.io.Serializable;

@Table(name = "Items")
public class Item extends SugarRecord implements Serializable, Cloneable, Parcelable {
    //商品id
    public long ItemId;
    //租户id
    public long TenantId;
    //品牌id
    public long BrandId;
    //商品编码
    public String ItemCode;
    //商品简称
    public String ShortName;
    //商品名称
    public String ItemName;
    //助记符
    public String Mnemonic;
    //规格
    public String Specification;
    //品类id
    public long CategoryId;
    //单位id
    public long UnitId;
    //单位名称
    public String UnitName = "";
    //进价
    public double PurcPrice = 0.00;
    //售价
    public double SalePrice = 0.00;
    //vip价格
    public double VipPrice = 0.00;
    /**
     * Further VIP price levels, each 0 until set; VipPrice through VipPrice5 are parceled in
     * order.
     */
    public double VipPrice2 = 0.00;
    public double VipPrice3 = 0.00;
    public double VipPrice4 = 0.00;
    public double VipPrice5 = 0.00;
    //最低售价
    public double MinPrice = 0;
    //是否允许变价(是,否)
    public  boolean AllowchangePrice;
    //是否允许打折
    public String IsDiscount = "";
    public String  ismemberdiscount="";
    //是否积分
    public  boolean IsScore;
    //积分(允许积分，总是积分，从不积分)
    public  String ItemIsScore;

    //是否允许赠送
    public  boolean AllowGive;
    //是否允许顾客优惠
    public  boolean AllowDiscount;
    //促销剩余金额
    public double saleMoney = 0.00;
    //原价
    public double OriginalPrice = 0.00;
    public boolean AllowPromotion = true;
    public boolean AllowMemberDiscount = true;

    //图片
    public String ImagePath = "";
    //扣率类型(无、金额、折率)
    public PosEnumDiscountType DiscountType = PosEnumDiscountType.None;
    //商品类型(普通商品、预付卡、次卡)
    public String ItemType = "";
    //供应商id
    public long VendorId;
    //预设缺省扣率值
    public double DeductValue = 0.00;
    //扣率类型(无、金额、百分比)
    public String DeductType = "";
    /**
     * Codes for comparing with ItemType; the field defaults to an empty string, which matches
     * neither.
     */
    public static final String ItemTypeNormal = "G";
    public static final String ItemTypePackage = "P";

    //包装系数
    public double PackFactor = 1;
    //购买周期(天)
    public short PurchaseCycle;
    //有效期
    public int ValidityDays = 0;
    //是否管理库存
    public String IsStock = "Y";
    //生产日期
    @Ignore
    public String ProductionDate = "1970-01-01";


    //状态
    public String Status = "";
    //是否启用序列号
    public String IsSerialNo = "N";
    //是否需要颜色尺码
    public String IsColorSize = "N";
    /**
     * Starts null, unlike most strings here, which start empty; writeString and readString carry
     * null through.
     */
    public String Description = null;
    //销售数量
    public double SaleQty = 0.00;
    //计量方式
    public String MeasureFlag = "";
    //保存的是订单的数量
    public int flag = 0;
    public String fetchNo = "";
    public long SalesmanId;
    public String SalesmanCode = "";
    public String SalesmanName = "";
    //已退数量
    public double ReturnQty = 0.00;
    //选择的退货数量
    public double chooseReturnQty = 0.00;

    /**
     * temdiscount starts null, while temsaleprice and initialstock start at 0; all three are
     * parceled.
     */
    public String temdiscount;
    public double temsaleprice;
    public double initialstock;
    public String ColorSizeNo = "";
    public String ColorSizeName = "";
    public double TradePrice;
    public double TradePrice2;
    public double TradePrice3;
    public double TradePrice4;
    public double TradePrice5;
    public double DistributionPrice;
    public double SalesmanAmt = 0.00;
    public long HexId = 0;
    /**
     * Two backup sets of discount type, sale price and sale money, starting at None and 0; both
     * types are parceled by ordinal like DiscountType.
     */
    public PosEnumDiscountType BakDiscountType = PosEnumDiscountType.None;
    public double BakSalePrice = 0.00;
    public double BakSaleMoney = 0.00;
    public PosEnumDiscountType BakDiscountType2 = PosEnumDiscountType.None;
    public double BakSalePrice2 = 0.00;
    public double BakSaleMoney2 = 0.00;
    //标记是否被选中
    @Ignore
    public Boolean check = false;
    @Ignore
    public String cardID = "";
    @Ignore
    public Boolean isCard = false;

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument one, so this keeps a
     * public no-argument constructor available.
     */
    public Item() {
    }

    /**
     * Object.clone copies every field as is, primitives by value and object fields by shared
     * reference, inherited fields included. It is public but still declares
     * CloneNotSupportedException, so callers must handle it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // PurchaseCycle is a short written as an int; the constructor casts it back, which loses
        // nothing since the value came from a short.
        dest.writeInt(this.PurchaseCycle);
        dest.writeDouble(this.TradePrice);
        dest.writeDouble(this.DistributionPrice);
        // Each boolean goes as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.AllowchangePrice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsScore ? (byte) 1 : (byte) 0);
        dest.writeString(this.ItemIsScore);
        dest.writeByte(this.AllowGive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.AllowDiscount ? (byte) 1 : (byte) 0);
        dest.writeLong(this.VendorId);
        dest.writeLong(this.ItemId);
        dest.writeLong(this.TenantId);
        dest.writeString(this.ItemCode);
        dest.writeString(this.ItemName);
        dest.writeString(this.ShortName);
        dest.writeString(this.Mnemonic);
        dest.writeString(this.Specification);
        dest.writeLong(this.UnitId);
        dest.writeString(this.UnitName);
        dest.writeLong(this.CategoryId);
        dest.writeLong(this.BrandId);
        dest.writeDouble(this.PurcPrice);
        dest.writeDouble(this.SalePrice);
        dest.writeDouble(this.VipPrice);
        dest.writeDouble(this.VipPrice2);
        dest.writeDouble(this.VipPrice3);
        dest.writeDouble(this.VipPrice4);
        dest.writeDouble(this.VipPrice5);
        dest.writeDouble(this.MinPrice);
        dest.writeString(this.IsDiscount);
        dest.writeString(this.ismemberdiscount);
        dest.writeDouble(this.saleMoney);
        dest.writeDouble(this.OriginalPrice);
        dest.writeString(this.ImagePath);
        dest.writeString(this.temdiscount);
        dest.writeDouble(this.temsaleprice);
        dest.writeDouble(this.initialstock);
        // Written by ordinal, or -1 when null; the reader indexes values() with it, so the
        // constant order must match on both sides, e.g. ordinal 2 reads back as the third declared
        // constant.
        dest.writeInt(this.DiscountType == null ? -1 : this.DiscountType.ordinal());
        dest.writeString(this.ItemType);
        dest.writeString(this.DeductType);
        dest.writeDouble(this.DeductValue);
        dest.writeDouble(this.PackFactor);
        dest.writeInt(this.ValidityDays);
        dest.writeString(this.IsStock);
        dest.writeString(this.Status);
        dest.writeString(this.IsSerialNo);
        dest.writeString(this.IsColorSize);
        dest.writeString(this.Description);
        dest.writeDouble(this.SaleQty);
        dest.writeString(this.MeasureFlag);
        dest.writeInt(this.flag);
        dest.writeString(this.fetchNo);
        dest.writeLong(this.SalesmanId);
        dest.writeString(this.SalesmanCode);
        dest.writeString(this.SalesmanName);
        dest.writeDouble(this.ReturnQty);
        dest.writeDouble(this.chooseReturnQty);
        dest.writeString(this.ColorSizeNo);
        dest.writeString(this.ColorSizeName);
        dest.writeDouble(this.SalesmanAmt);
        dest.writeLong(this.HexId);
        dest.writeInt(this.BakDiscountType == null ? -1 : this.BakDiscountType.ordinal());
        dest.writeDouble(this.BakSalePrice);
        dest.writeDouble(this.BakSaleMoney);
        dest.writeInt(this.BakDiscountType2 == null ? -1 : this.BakDiscountType2.ordinal());
        dest.writeDouble(this.BakSalePrice2);
        dest.writeDouble(this.BakSaleMoney2);
        // check and isCard are boxed Booleans, so writeValue is used to keep null distinct from
        // false.
        dest.writeValue(this.check);
        dest.writeString(this.cardID);
        dest.writeValue(this.isCard);
        dest.writeString(this.ProductionDate);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding one field
     * shifts every later read. Field initializers run before this body, so fields not in the
     * parcel keep their declared defaults: AllowPromotion and AllowMemberDiscount come back true
     * and TradePrice2 to TradePrice5 come back 0.
     */
    protected Item(Parcel in) {
        this.PurchaseCycle = (short) in.readInt();
        this.TradePrice = in.readDouble();
        this.DistributionPrice = in.readDouble();
        this.AllowchangePrice = in.readByte() != 0;
        this.IsScore = in.readByte() != 0;
        this.ItemIsScore = in.readString();
        this.AllowGive = in.readByte() != 0;
        this.AllowDiscount = in.readByte() != 0;
        this.VendorId = in.readLong();
        this.ItemId = in.readLong();
        this.TenantId = in.readLong();
        this.ItemCode = in.readString();
        this.ItemName = in.readString();
        this.ShortName = in.readString();
        this.Mnemonic = in.readString();
        this.Specification = in.readString();
        this.UnitId = in.readLong();
        this.UnitName = in.readString();
        this.CategoryId = in.readLong();
        this.BrandId = in.readLong();
        this.PurcPrice = in.readDouble();
        this.SalePrice = in.readDouble();
        this.VipPrice = in.readDouble();
        this.VipPrice2 = in.readDouble();
        this.VipPrice3 = in.readDouble();
        this.VipPrice4 = in.readDouble();
        this.VipPrice5 = in.readDouble();
        this.MinPrice = in.readDouble();
        this.IsDiscount = in.readString();
        this.ismemberdiscount = in.readString();
        this.saleMoney = in.readDouble();
        this.OriginalPrice = in.readDouble();
        this.ImagePath = in.readString();
        this.temdiscount = in.readString();
        this.temsaleprice = in.readDouble();
        this.initialstock = in.readDouble();
        int tmpDiscountType = in.readInt();
        // -1 restores null; any other value indexes values(), so an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.DiscountType = tmpDiscountType == -1 ? null : PosEnumDiscountType.values()[tmpDiscountType];
        this.ItemType = in.readString();
        this.DeductType = in.readString();
        this.DeductValue = in.readDouble();
        this.PackFactor = in.readDouble();
        this.ValidityDays = in.readInt();
        this.IsStock = in.readString();
        this.Status = in.readString();
        this.IsSerialNo = in.readString();
        this.IsColorSize = in.readString();
        this.Description = in.readString();
        this.SaleQty = in.readDouble();
        this.MeasureFlag = in.readString();
        this.flag = in.readInt();
        this.fetchNo = in.readString();
        this.SalesmanId = in.readLong();
        this.SalesmanCode = in.readString();
        this.SalesmanName = in.readString();
        this.ReturnQty = in.readDouble();
        this.chooseReturnQty = in.readDouble();
        this.ColorSizeNo = in.readString();
        this.ColorSizeName = in.readString();
        this.SalesmanAmt = in.readDouble();
        this.HexId = in.readLong();
        int tmpBakDiscountType = in.readInt();
        this.BakDiscountType = tmpBakDiscountType == -1 ? null : PosEnumDiscountType.values()[tmpBakDiscountType];
        this.BakSalePrice = in.readDouble();
        this.BakSaleMoney = in.readDouble();
        int tmpBakDiscountType2 = in.readInt();
        this.BakDiscountType2 = tmpBakDiscountType2 == -1 ? null : PosEnumDiscountType.values()[tmpBakDiscountType2];
        this.BakSalePrice2 = in.readDouble();
        this.BakSaleMoney2 = in.readDouble();
        // readValue yields null or a Boolean, matching writeValue; the class loader argument
        // resolves the stored value's class.
        this.check = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.cardID = in.readString();
        this.isCard = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ProductionDate = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR; createFromParcel hands the Parcel to the
     * protected constructor, and newArray makes an Item array of the given size.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };




}
