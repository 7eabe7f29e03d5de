/*
 * Serializable bean for a stock-check batch: sheet header fields behind getters and setters, plus
 * a public checkDetails list of lines. The accessors are plain reads and writes with no
 * validation. The detail list is created empty with each instance and exposed directly, so callers
 * add or replace lines themselves. It is null only if a caller assigns null.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点批次表
 */
public class LsdishBatch implements Serializable{
    private long Id;
    private String OperDate;
    private String SheetNo;
    private int Status;
    private String ApproveName;
    private String OperName;
    private long BranchID;
    private String BranchName;
    private String Memo;
    /**
     * The setter stores any int without checking it against the two documented values.
     */
    private int CheckRange;//盘点商品范围 0部分    1全部
    /**
     * Has no getter or setter. Serializing the batch also needs each CheckDetail element to be
     * serializable.
     */
    public List<CheckDetail> checkDetails = new ArrayList<CheckDetail>();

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

    public long getBranchID() {
        return BranchID;
    }

    public void setBranchID(long branchID) {
        BranchID = branchID;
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

    public int getCheckRange() {
        return CheckRange;
    }

    public void setCheckRange(int checkRange) {
        CheckRange = checkRange;
    }
}
