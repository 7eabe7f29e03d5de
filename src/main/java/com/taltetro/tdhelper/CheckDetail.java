package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 选择项（类别、品牌、供应商、单位、盘点范围）：id、编码、名称
 */
public class CheckDetail implements Serializable {
    public long Id;
    public String Code;
    public String Name;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
