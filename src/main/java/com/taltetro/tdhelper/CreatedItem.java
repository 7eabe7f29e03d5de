package com.taltetro.tdhelper;

public class CreatedItem {
    public boolean isInCloudData=false;
    /*单位
    */
    public String UnitName="未指定";
    /*商品名称
    */
    public String ItemName;
    /*描述
    */
    public String Description=" ";
    /*零售价
    */
    public double SalePrice;
    /*vip价
    */
    public double VipPrice=0.00;
    /*进价
    */
    public double PurcPrice;
    /*包装系数
   */
    public double PackFactor=1;
    /*是否允许折扣
   */
    public String IsDiscount="Y";
    /*助记词
    */
    public String Mnemonic=null;
    /*计量方式(商品、商品规格、重量精确到小数点后3位、重量精确到小数点后2位)
    */
    public String MeasureFlag=null;
    /*扣率类型(无、金额、折率)
    */
    public String DeductType="N";
    /*规格
    */
    public String Specification=null;
    /*是否管理库存
    */
    public String IsStock="Y";
    /*品牌id
    */
    public long BrandId=0;
    /*状态(正常、停购、停售、淘汰)
    */
    public String Status="\u0000";
    /*扣率值
    */
    public double DeductValue=0.00;
    /*品类id
    */
    public long CategoryId=0;
    /*商品类型(普通商品、预付卡、次卡)
    */
    public String ItemType="G";
    /*商品简称
    */
    public String ShortName=" ";
    /*商品编号
    */
    public String ItemCode;
    /*商品id
    */
    public long Id=0;

    public long UnitId=0;
    //有效期 单位：天
    public  int ValidityDays=0;
    //最低售价
    public double MinPrice=0;

}
