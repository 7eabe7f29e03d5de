/*
 * Vendor record persisted through the SugarRecord ORM into the Vendors table. VendorId and
 * TenantId default to 0, and the class has no behavior of its own.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "Vendors")
public class Vendor extends SugarRecord implements Serializable{

	public long VendorId = 0;
	public long TenantId = 0;    //品牌ID
	// 代码
	public String Code;
	// 名称
	public String Name;
	// 助记码
	public String Mnemonic;
	// 供应商类别
	public String Type;
	// 地址
	public String Address;
	// 联系人
	public String Contacts;
	// 电话
	public String Phone;
	// 状态
	public String Status;
	// 备注
	public String Memo;

	public int AppointPrice;

}
