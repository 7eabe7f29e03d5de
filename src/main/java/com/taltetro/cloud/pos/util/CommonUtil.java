/*
 * Null2emptyStr turns any object into a trimmed string, and MakePluForEan appends a barcode check
 * digit.
 */
package com.taltetro.cloud.pos.util;

public class CommonUtil {
	
	public static String Null2emptyStr(Object obj)
	{
		// Null, blank text and the literal word null all give an empty string.
		if (obj == null || "null".equals(""+obj.toString().trim()) || "".equals(""+obj.toString().trim()))
		{
			return "";
		}
		else
		{
			return obj.toString().trim();
		}
	}

	// UPC-A /EAN-13: 取前12位加权求和，检验码 = 10 - 和的个位数
	// EAN-8: 取前7位加权求和，检验码 = 10 - 和的个位数
	// 其他长度原样返回
	public static String MakePluForEan(String sItemNo)
	{
		int iLen = sItemNo.length();
		if(iLen!=7 && iLen!=8 && iLen!=12 && iLen!=13)
		{
			return sItemNo;
		}

		int i,j;
		if(iLen>8)
		{
			iLen=12;
		}
		else
		{
			iLen=7;
		}
		// A 13 or 8 digit input loses its last digit here, so an existing check digit is
		// recomputed, not verified.
		sItemNo = sItemNo.substring(0,iLen);
		i=0;
		j=0;
		// shift: EAN-13 权重3在奇数位(1,3,..,11)，EAN-8 权重3在偶数位(0,2,4,6)
		int itemnolen=6,shift=1;
		if(iLen==7) {
			itemnolen = 3;
			shift = 0;
			i+=Integer.parseInt(sItemNo.substring(0,1)) * 3;
		}
		for(int ii=1;ii<=itemnolen;ii++)
		{
			int pos = ii*2-shift;
			i+=Integer.parseInt(sItemNo.substring(pos,pos+1)) * 3;
			j+=Integer.parseInt(sItemNo.substring(pos-1,pos));
		}
		i = i+j;
		// For 400638133393, the odd positions sum to 23, times 3 gives 69, and the even positions
		// add 20 for 89, so j is 1 and the result is 4006381333931. A sum ending in 0 gives j of
		// 10, which becomes the digit 0.
		j = 10 - (i % 10);
		if(j==10)
		{
			sItemNo += "0";
		}
		else
		{
			sItemNo += String.valueOf(j);
		}


		return sItemNo;
	}
}
