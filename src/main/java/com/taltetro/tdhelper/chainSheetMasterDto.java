/*
 * Holds one chain-store document record as plain fields, each with a getter and a setter. No
 * method does more than read or write its own field, and no setter checks its input. Dates are
 * kept as strings and never parsed here. Ids are primitive longs, so an unset id reads 0, while an
 * unset name, date or number string reads null.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/*
 * 连锁店单据表
 */

public class chainSheetMasterDto implements Serializable {
	/**
	 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape;
	 * adding, removing or retyping a field makes instances serialized before the change fail to
	 * read back.
	 */
	private long Id;//单据id
	private String SheetNo;//单据号
	/**
	 * Returned exactly as set, with no rounding, sign check or unit applied here.
	 */
	private double Amount;

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	/**
	 * Stored as text like the other dates; nothing here checks its format.
	 */
	private String ValidDate;
	private long BranchId;//申请部门
	private String BranchName;//申请部门
	/**
	 * Each id and its matching name are set by separate setters, so nothing keeps a name in step
	 * with its id for the branch, store, worker, operator or either approver.
	 */
	private long DBranchId;//门店
	private String DBbranchName;//门店
	/**
	 * DeliverStatus and ReceiveStatus are raw ints with no range check; only Status has its values
	 * stated here.
	 */
	private int DeliverStatus;//发货状态
	private int ReceiveStatus;//收货状态
	private long WorkerId;//业务员
	private String WorkderName;//业务员
	private String Memo;//备注
	private long OperId;//操作员
	private String OperName;//操作员
	private String OperDate;//操作时间
	private String ApproveDate;//审核时间
	private long ApproverId;//审核人
	private String ApproverName;//审核人
	private long TwiceApproverId;//二次审核人
	private String TwiceApproverName;//二次审核人
	private String TransNo;//传输号
	/**
	 * A plain counter set from outside; no setter in this class increments it when another field
	 * changes.
	 */
	private int ModifiedCount;//修改次数
	private int Status;//状态，0未审，1已审
	private String VoucherNo;//财务凭证号

	public String getValidDate() {
		return ValidDate;
	}

	public void setValidDate(String validDate) {
		ValidDate = validDate;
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
	public long getDBranchId() {
		return DBranchId;
	}
	public void setDBranchId(long dBranchId) {
		DBranchId = dBranchId;
	}
	public String getDBbranchName() {
		return DBbranchName;
	}
	public void setDBbranchName(String dBbranchName) {
		DBbranchName = dBbranchName;
	}
	public int getDeliverStatus() {
		return DeliverStatus;
	}
	public void setDeliverStatus(int deliverStatus) {
		DeliverStatus = deliverStatus;
	}
	public int getReceiveStatus() {
		return ReceiveStatus;
	}
	public void setReceiveStatus(int receiveStatus) {
		ReceiveStatus = receiveStatus;
	}
	public long getWorkerId() {
		return WorkerId;
	}
	public void setWorkerId(long workerId) {
		WorkerId = workerId;
	}
	public String getWorkderName() {
		return WorkderName;
	}
	public void setWorkderName(String workderName) {
		WorkderName = workderName;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String memo) {
		Memo = memo;
	}
	public long getOperId() {
		return OperId;
	}
	public void setOperId(long operId) {
		OperId = operId;
	}
	public String getOperName() {
		return OperName;
	}
	public void setOperName(String operName) {
		OperName = operName;
	}
	public String getOperDate() {
		return OperDate;
	}
	public void setOperDate(String operDate) {
		OperDate = operDate;
	}
	public String getApproveDate() {
		return ApproveDate;
	}
	public void setApproveDate(String approveDate) {
		ApproveDate = approveDate;
	}
	public long getApproverId() {
		return ApproverId;
	}
	public void setApproverId(long approverId) {
		ApproverId = approverId;
	}
	public String getApproverName() {
		return ApproverName;
	}
	public void setApproverName(String approverName) {
		ApproverName = approverName;
	}
	public long getTwiceApproverId() {
		return TwiceApproverId;
	}
	public void setTwiceApproverId(long twiceApproverId) {
		TwiceApproverId = twiceApproverId;
	}
	public String getTwiceApproverName() {
		return TwiceApproverName;
	}
	public void setTwiceApproverName(String twiceApproverName) {
		TwiceApproverName = twiceApproverName;
	}
	public String getTransNo() {
		return TransNo;
	}
	public void setTransNo(String transNo) {
		TransNo = transNo;
	}
	public int getModifiedCount() {
		return ModifiedCount;
	}
	public void setModifiedCount(int modifiedCount) {
		ModifiedCount = modifiedCount;
	}
	public int getStatus() {
		return Status;
	}
	/**
	 * Accepts any int, e.g. 2, although only 0 and 1 are listed for this field.
	 */
	public void setStatus(int status) {
		Status = status;
	}
	public String getVoucherNo() {
		return VoucherNo;
	}
	public void setVoucherNo(String voucherNo) {
		VoucherNo = voucherNo;
	}

}
