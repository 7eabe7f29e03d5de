/*
 * Serializable stock-check sheet handled as a whole: header fields behind getters and setters,
 * plus a public checkDetails list created empty with each instance. The accessors only read or
 * write a field, with no validation or defaults, so unset strings stay null and numbers stay 0.
 * CheckRange is a String here, while LsdishBatch holds it as an int, so moving a value between the
 * two needs a conversion. Serializing it also needs each CheckDetail element to be serializable.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点表的dto
 */

public class StockCheckDto implements Serializable {
    private long Id;
    private String OperDate;
    private String SheetNo;
    private int Status;
    /**
     * Kept as given; no method here increments it.
     */
    private int ModifiedCount;
    private String ApproveName;
    private String OperName;
    private String Memo;
    //审核日期
    private String ApproveDate;
    private String CheckBatchNo;
    private long CheckId;
    /**
     * Declared as String, so any text is accepted.
     */
    private String CheckRange;


    public String getCheckRange() {
        return CheckRange;
    }

    public void setCheckRange(String checkRange) {
        CheckRange = checkRange;
    }

    public long getCheckId() {
        return CheckId;
    }

    public void setCheckId(long checkId) {
        CheckId = checkId;
    }

    public String getCheckBatchNo() {
        return CheckBatchNo;
    }

    public void setCheckBatchNo(String checkBatchNo) {
        CheckBatchNo = checkBatchNo;
    }

    public String getApproveDate() {
        return ApproveDate;
    }

    public void setApproveDate(String approveDate) {
        ApproveDate = approveDate;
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

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
    /**
     * 盘点明细集合
     */
    public List<CheckDetail> checkDetails = new ArrayList<CheckDetail>();
}
