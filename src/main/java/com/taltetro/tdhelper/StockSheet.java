/*
 * Serializable header of a stock-in or stock-out sheet: number, direction, amount, branch, status,
 * vendor, purchaser, dates and voucher. The fields are public yet also have getters and setters,
 * so code may reach them either way with the same effect. The accessors add no checks. Status is a
 * string here, not an int as in the stock-check classes. Every field is a primitive or a String,
 * so Java serialization writes the whole object.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 库存数量查询（单据）
 */
public class StockSheet implements Serializable {
	public long Id;//单据id
	public String SheetNo;//单号
	/**
	 * Any string is accepted; nothing here checks it against the two letters in the comment.
	 */
	public String IO;//进出标志 "I"表示收货 "O"表示出货
	public double Amount;//合计金额
	public String BranchName;//机构名称
	public String Status;//单据状态
	public int ModifiedCount;//修改数量

	/**
	 * Only Memo starts non-null; the other strings stay null until set.
	 */
	public String Memo = "";//备注
	public String WorkerName;//采购员名
	public String VendorName;//供应商名称
	public String VendorCode;//供应商编码
	public String OperDate;//操作日期
	
	public long WorkerId;//采购员ID
	public long VendorId;//供应商ID
	public String TransNo;//事务号
	public String ValidDate;//有效日期
	public String VoucherNo;//凭证号

	public String getIO() {
		return IO;
	}

	/**
	 * The parameter has the same name as the field, so this. is needed here. The other setters use
	 * lowercase names and assign directly.
	 */
	public void setIO(String IO) {
		this.IO = IO;
	}

	public String getValidDate() {
		return ValidDate;
	}

	public void setValidDate(String validDate) {
		ValidDate = validDate;
	}

	public String getVoucherNo() {
		return VoucherNo;
	}

	public void setVoucherNo(String voucherNo) {
		VoucherNo = voucherNo;
	}

	public long getWorkerId() {
		return WorkerId;
	}

	public void setWorkerId(long workerId) {
		WorkerId = workerId;
	}

	public long getVendorId() {
		return VendorId;
	}

	public void setVendorId(long vendorId) {
		VendorId = vendorId;
	}



	public int getModifiedCount() {
		return ModifiedCount;
	}

	public void setModifiedCount(int modifiedCount) {
		ModifiedCount = modifiedCount;
	}


	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getSheetNo() {
		return SheetNo;
	}

	public void setSheetNo(String sheetNo) {
		SheetNo = sheetNo;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getBranchName() {
		return BranchName;
	}

	public void setBranchName(String branchName) {
		BranchName = branchName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getOperDate() {
		return OperDate;
	}

	public void setOperDate(String operDate) {
		OperDate = operDate;
	}

	public String getWorkerName() {
		return WorkerName;
	}

	public void setWorkerName(String workerName) {
		WorkerName = workerName;
	}

	public String getVendorName() {
		return VendorName;
	}

	public void setVendorName(String vendorName) {
		VendorName = vendorName;
	}

	public String getTransNo() {
		return TransNo;
	}

	public void setTransNo(String transNo) {
		TransNo = transNo;
	}


	public String getMemo() {
		return Memo;
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

	public String getVendorCode() {
		return VendorCode;
	}

	public void setVendorCode(String vendorCode) {
		VendorCode = vendorCode;
	}

}
