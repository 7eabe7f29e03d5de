package com.taltetro.tdhelper;

public class Product {
    /**
     * Trailing comments give wire type, sample value and meaning; Price is held as text.
     */
    public String Name = "";//	string	云闪付买单	产品名称
    public String Description = "";// string	产品说明
    public String Price = "";// decimal	1	价格(注：查询时此字段不返回)
    public String ProductEdition = "";// string	C端版	产品版本(注：查询时此字段不返回)详见产品版本常量表
}
