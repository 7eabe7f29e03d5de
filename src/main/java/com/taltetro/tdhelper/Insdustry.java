/*
 * Industry name and numeric value, initialised to empty and zero.
 */
package com.taltetro.tdhelper;

/**
 * 
 * 行业信息
 *
 */
public class Insdustry {
	public String name;
	public int  value;
	{
		this.name="";
		this.value=0;
	}
}
