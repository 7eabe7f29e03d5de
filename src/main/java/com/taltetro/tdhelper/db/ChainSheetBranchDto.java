/*
 * Holds one branch row as public fields, and being Serializable it can be put into an Intent extra
 * or Bundle. Getters cover id, code, name and delivery type; code and IsZb have no setter and are
 * written through the fields directly.
 */
package com.taltetro.tdhelper.db;

import java.io.Serializable;

/*
 * 连锁单据可选门店（QueryBranchList 返回的 Branches 行）
 */
public class ChainSheetBranchDto implements Serializable {
    public long BranchId;//门店id
    public String BranchCode;//门店编码
    public String BranchName;//门店名称
    public boolean IsZb;//是否总部
    public String DeliveryType;//配送方式

    public long getBranchId() {
        return BranchId;
    }

    public void setBranchId(long branchId) {
        BranchId = branchId;
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getDeliveryType() {
        return DeliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        DeliveryType = deliveryType;
    }
}
