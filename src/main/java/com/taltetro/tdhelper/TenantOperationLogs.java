/*
 * Persists per-tenant counts of menu operations through the SugarRecord ORM into the
 * TenantOperationLogs table. Each getter and setter only reads or assigns its public field. Dates
 * are kept as strings, so their format is whatever the caller writes.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "TenantOperationLogs")
public class TenantOperationLogs extends SugarRecord implements Serializable {
    /**
     * Separate from the row id that SugarRecord manages itself, so saving a record does not fill
     * it in.
     */
    public long LId; //计量数的主键
    public String MenuName; //菜单名称
    public long TenantId; //租户ID
    public int Qty;   //本次操作次数
    /**
     * A short, so a caller holding an int code must cast it, and values outside the short range
     * will not fit.
     */
    public short SourceType; //来源
    public String ClientVersion; //客户版本
    public String Memo;  //备注
    /**
     * Plain strings: nothing here checks that the first click comes before the last or that both
     * use the same format.
     */
    public String FirstClickDate; //第一次点击时间
    public String LastClickDate;  //最后一次点击时间
    public String OperDate;  //创建时间
    public String CreateDate;  //数据生成时间

    public long getLId() {
        return LId;
    }

    public void setLId(long LId) {
        this.LId = LId;
    }

    public String getMenuName() {
        return MenuName;
    }

    public void setMenuName(String menuName) {
        MenuName = menuName;
    }

    public long getTenantId() {
        return TenantId;
    }

    public void setTenantId(long tenantId) {
        TenantId = tenantId;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public short getSourceType() {
        return SourceType;
    }

    public void setSourceType(short sourceType) {
        SourceType = sourceType;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        ClientVersion = clientVersion;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getFirstClickDate() {
        return FirstClickDate;
    }

    public void setFirstClickDate(String firstClickDate) {
        FirstClickDate = firstClickDate;
    }

    public String getLastClickDate() {
        return LastClickDate;
    }

    public void setLastClickDate(String lastClickDate) {
        LastClickDate = lastClickDate;
    }

    public String getOperDate() {
        return OperDate;
    }

    public void setOperDate(String operDate) {
        OperDate = operDate;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }
}
