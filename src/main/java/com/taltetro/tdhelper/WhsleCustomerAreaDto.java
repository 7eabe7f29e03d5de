package com.taltetro.tdhelper;

import java.io.Serializable;

/*
 * 批发客户区域
 */
public class WhsleCustomerAreaDto implements Serializable {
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
