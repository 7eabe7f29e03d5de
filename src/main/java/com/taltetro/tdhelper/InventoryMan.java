package com.taltetro.tdhelper;

/**
 * 盘点人筛选项，Sign 区分类型（"1"、"2"）
 */
public class InventoryMan {
    public long Id;
    public String Code;
    public String Name;
    public String Sign;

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

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }
}
