/*
 * Serializable bean for one stock-check sheet header: sheet number, date, status, difference
 * amounts, operator, approver, branch, check type and edit count. All state sits in private fields
 * reached only through paired getters and setters. Each accessor is a plain read or write with no
 * checks, so null strings and any numeric value pass through unchanged. Every field is a primitive
 * or a String, so Java serialization writes the whole object with nothing else to reach.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

public class ItemStockChecks implements Serializable{
    private long Id;
    private String OperDate;
    private String SheetNo;
    /**
     * Status is a bare int; no allowed values are defined or checked here.
     */
    private int Status;
    /**
     * DiffAmtSum and DiffAmtSale are stored separately; neither is computed from the other here.
     */
    private double DiffAmtSum;
    private double DiffAmtSale;
    private String ApproveName;
    private String OperName;
    private String BranchName;
    private String Memo;

    public String getCheckType() {
        return CheckType;
    }

    public void setCheckType(String checkType) {
        CheckType = checkType;
    }

    /**
     * CheckType and BranchID are declared below their accessors; where a field sits in the source
     * has no effect on behavior.
     */
    private String CheckType;

    public long getBranchID() {
        return BranchID;
    }

    public void setBranchID(long branchID) {
        BranchID = branchID;
    }

    private long BranchID;
    /**
     * Kept as given; only setModifiedCount changes it.
     */
    private int ModifiedCount;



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

    public String getOperDate() {
        return OperDate;
    }

    public void setOperDate(String operDate) {
        OperDate = operDate;
    }

    public String getSheetNo() {
        return SheetNo;
    }

    public void setSheetNo(String sheetNo) {
        SheetNo = sheetNo;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public double getDiffAmtSum() {
        return DiffAmtSum;
    }

    public void setDiffAmtSum(double diffAmtSum) {
        DiffAmtSum = diffAmtSum;
    }

    public double getDiffAmtSale() {
        return DiffAmtSale;
    }

    public void setDiffAmtSale(double diffAmtSale) {
        DiffAmtSale = diffAmtSale;
    }

    public String getApproveName() {
        return ApproveName;
    }

    public void setApproveName(String approveName) {
        ApproveName = approveName;
    }

    public String getOperName() {
        return OperName;
    }

    public void setOperName(String operName) {
        OperName = operName;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
}
