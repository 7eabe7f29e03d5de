/*
 * Plain branch holder; years starts at zero, the strings at null.
 */
package com.taltetro.tdhelper;

public class Branch {
		public String Id;
		public String name;
		public String time;
		public int years;
		{
			this.years=0;
		}
}
