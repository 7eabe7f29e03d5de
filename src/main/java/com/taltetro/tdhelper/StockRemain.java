package com.taltetro.tdhelper;

public class StockRemain   {
    public String ItemCode = "";//商品编号
	public String ItemName="";   //商品品名
	public String   UnitName="";//计量单位名称
	public String Specification="";//商品规格
	public double Qty=0;//商品库存数量
	public String price="";
	/**
	 * These three prices are text with no default, so each is null until set.
	 */
	public String salePrice,vprice,vvprice;//售价，会员价，最低价
	public String catecory;//商品类别，注
	public String CostPrice;//成本价
}
