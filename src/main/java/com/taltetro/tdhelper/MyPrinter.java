/*
 * Sugar ORM record in Printers storing a printer's name, type code, address and use flag.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * 打印机的实体类
 */
@Table(name = "Printers")
public class MyPrinter extends SugarRecord {
    public String name = "";
    public int type = 0;//0 布骑士打印机，1 科诺信打印机，2 斯太尔打印机
    public String address = "";
    public int use = 0;
}
