/*
 * Named city with its area names; listArea starts null, not empty.
 */
package com.taltetro.tdhelper;

import java.util.List;

public class City {
	public String name="";
	public List<String> listArea;
	
}
