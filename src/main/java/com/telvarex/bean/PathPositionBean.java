/*
 * Holds a serializable place on a route: its name, its address and an area code.
 */
package com.telvarex.bean;

import java.io.Serializable;

/**
 * 路线上的一个地点: 名称、地址、区域编码(adcode)
 */
public class PathPositionBean implements Serializable {
	/**
	 * Fixed at 1 so that saved or passed copies stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String adCode;

	/**
	 * All three fields stay null until they are set, and address has no setter, so this
	 * constructor leaves address null.
	 */
	public PathPositionBean() {
	}

	public PathPositionBean(String name, String address, String adCode) {
		this.name = name;
		this.address = address;
		this.adCode = adCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
