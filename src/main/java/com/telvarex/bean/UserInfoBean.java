/*
 * Holds one name/value pair where only the value can change after construction.
 */
package com.telvarex.bean;

/**
 * 个人信息的一行：名称和值
 */
public class UserInfoBean {
	private String name;
	private String val;

	public UserInfoBean(String name, String val) {
		this.name = name;
		this.val = val;
	}

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}

	/**
	 * Lets a row's value be replaced in place while its name stays fixed.
	 */
	public void setVal(String val) {
		this.val = val;
	}
}
