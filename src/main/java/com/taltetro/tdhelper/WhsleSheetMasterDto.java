/*
 * Header of a wholesale sheet: branch, customer, worker, operator and approver, sheet, transaction
 * and voucher numbers, status, edit count and total amount. It is serializable for passing between
 * components. The accessors only read or assign fields, except setVoucherNo, which ignores empty
 * values.
 */
package com.taltetro.tdhelper;

import android.text.TextUtils;

import java.io.Serializable;

public class WhsleSheetMasterDto implements Serializable {

    public long    Id;   //id
    public String BranchName;
    public String CustomerCode;
    public long    CustomerId;
    public String CustomerName;

    public long    WorkerId;//员工Id
    public String WorkderName; //员工名称

    public String SheetNo; //单号
    public String Memo;  //备注
    /**
     * A stored total; nothing here sums it from detail lines.
     */
    public double Amount;

    public long OperId; //操作员ID
    public String OperName;  //操作员名称
    /**
     * Dates in this header are plain strings with no format check.
     */
    public String OperDate;//制单时间

    public String ApproveDate; //审核日期
    public long ApproverId; //审核人ID
    public String ApproverName;//审核人名称

    public String TransNo; //交易号

    public int ModifiedCount; //修改次数

    /**
     * Plain int with no range check; the meaning of each code is not defined in this class.
     */
    public int Status; // 状态

    public String VoucherNo; //凭证号


    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        CustomerCode = customerCode;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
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

    public long getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(long customerId) {
        CustomerId = customerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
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

    public String getTransNo() {
        return TransNo;
    }

    public void setTransNo(String tansNo) {
        TransNo = tansNo;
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

    public void setStatus(int status) {
        Status = status;
    }

    public String getVoucherNo() {
        return VoucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        // Keeps the old value when given null, "" or the literal text "null". For example, with
        // VoucherNo at "V1", setVoucherNo("null") and setVoucherNo("") both leave "V1", while
        // setVoucherNo("V2") stores "V2". So this setter can never clear the field; only assigning
        // the public field directly can.
        if(!"null".equals(voucherNo) && !TextUtils.isEmpty(voucherNo)) {
            VoucherNo = voucherNo;
        }
    }
}
