/*
 * Sale bill record that Sugar ORM keeps in the BillInfos table, covering bill number, sale way,
 * amount, member, source bill and operator.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.taltetro.tdhelper.enm.PosEnumSellWay;

import java.io.Serializable;

@Table(name = "BillInfos")
public class BillInfo extends SugarRecord  implements Serializable {

   public  long billId=0;
   public String BillNo="";
   public PosEnumSellWay SaleWay= PosEnumSellWay.SALE;
   public double  SaleMoney=0;
   public Member MemberInfo=new Member();
   public long SourceBillId=0;
   public String SourceBillNo="";
   public long OperId=0;
   public String OperatorCode=null;
   public String OperDate=null;
    @Ignore
   public String Memo="";

}
