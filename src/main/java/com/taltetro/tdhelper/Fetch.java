/*
 * Pick-up number record in the Fetchs table with tenant, date, time and number strings.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "Fetchs")
public class Fetch extends SugarRecord {
	
	public Fetch() {
	}

	/**
	 * Sets only Num; the other fields stay null.
	 */
	public Fetch(String num) {
		this.Num = num;
	}

	public String teanId;
	public String Date;
	public String Time;
	public String Num;
}
