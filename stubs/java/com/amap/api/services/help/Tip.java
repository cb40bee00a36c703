// Stand-in for the AMap search SDK (com.amap.api.services): one input tip.
package com.amap.api.services.help;

public class Tip {

	private String name;
	private String district;
	private String adcode;

	Tip(String name, String district, String adcode) {
		this.name = name;
		this.district = district;
		this.adcode = adcode;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdcode() {
		return adcode;
	}
}
