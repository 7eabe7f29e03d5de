/*
 * Holds one product category saved through Sugar ORM in the table Categories. The public fields
 * are the stored columns, and the accessors only read or write them. A new object starts with
 * every id at 0 and IsLeaf "Y".
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * 商品分类
 */
@Table(name = "Categories")
public class Category extends SugarRecord {

    //分类id
    public long CategoryId = 0;
    //上级分类id，0为顶级
    public long ParentId = 0;
    //分类编码
    public String Code;
    //分类名称
    public String Name;
    //是否末级分类 Y/N
    public String IsLeaf = "Y";
    //租户id
    public long TenantId = 0;

    public long getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(long categoryId) {
        CategoryId = categoryId;
    }

    public void setParentId(long parentId) {
        ParentId = parentId;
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

    public String getIsLeaf() {
        return IsLeaf;
    }
}
