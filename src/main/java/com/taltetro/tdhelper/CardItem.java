/*
 * Package card entry kept by Sugar ORM in the Carditems table, with counts held as strings; the
 * @Ignore fields carry temporary selection state that is never saved.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "Carditems")
public class CardItem extends SugarRecord implements Serializable ,Cloneable{
    public long Id;
    /**
     * 套餐名称
     */
    public String CardName="";
    /**
     * 所属店面
     */
    public String ShopName="";
    /**
     * 商品编号
     */
    public String ItemCode="";
    /*
    套餐总计划量
     */
    public String TotalNum="";
    /*
    可用
     */
    public String usableNum="0";
    /*
   有效期
    */
    public String validityDate="";
    /*
   可购买次数
    */
    public int purCardNum=0;
    /*
   id
    */
    public String CardId="";
    /*
   明细（服务消耗数量）
    */
    public String tempUseNum="";
    /*
    临时列表是否被选中
     */
    @Ignore
    public Boolean isBuy=false;
    /*
    退货数量
     */
    public String refundCount="";
    /*
   临时列表使用次数
    */
    @Ignore
    public int useTimes=0;
    /*
    销售单价
     */
    @Ignore
    public double salePrice=0;
    /*
    临时列表备注
     */
    @Ignore
    public String memo="";
    /**
     * Object.clone copies every field, inherited ones too; the own fields are strings, a Boolean
     * and primitives, so the copy shares nothing mutable. Cloneable is implemented, so the catch
     * is not expected to run; it would leave null.
     */
    public CardItem clone()
    {
        CardItem cardItem= null;
        try {
            cardItem = (CardItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cardItem;
    }
}
