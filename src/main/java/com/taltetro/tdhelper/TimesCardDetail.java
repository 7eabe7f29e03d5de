/*
 * One purchase or use record of a times card, with plain public fields.
 */
package com.taltetro.tdhelper;

/**
 * 次卡明细（购买/消费记录）
 */
public class TimesCardDetail implements Cloneable {
    public int id;
    public String name = "";
    public String operationTime = "";
    public int times;
    public int type;
    public String memo = "";

    /**
     * Returns a field-by-field copy through Object.clone; every field is a primitive or a String.
     */
    public TimesCardDetail clone() {
        TimesCardDetail detail = null;
        try {
            detail = (TimesCardDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return detail;
    }
}
