/*
 * A serializable wholesale customer with public fields and read accessors for most of them. Only
 * the branch id and branch name also have setters.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/*
 * 批发客户
 */
public class WhsleCustomerDto implements Serializable {
	public long Id;
	public String Code;//编码
	public String Name;//名称
	/**
	 * The int price type is stored and returned without any check of its value.
	 */
	public int AppointPrice;//价格类型
	public String Status;//状态 Y正常 N锁定
	public String Phone;//电话
	/**
	 * AreaId and AreaName are kept separately; nothing here ties the name to the id.
	 */
	public long AreaId;//区域
	public String AreaName;
	public String Contacts;//联系人
	public String Address;//地址
	public String Memo;//备注
	public long BranchId;//所属门店
	public String BranchName;

	public String getCode() {
		return Code;
	}

	public String getName() {
		return Name;
	}

	public int getAppointPrice() {
		return AppointPrice;
	}

	public String getPhone() {
		return Phone;
	}

	public String getAreaName() {
		return AreaName;
	}

	public long getBranchId() {
		return BranchId;
	}

	public void setBranchId(long branchId) {
		BranchId = branchId;
	}

	public String getBranchName() {
		return BranchName;
	}

	public void setBranchName(String branchName) {
		BranchName = branchName;
	}
}
