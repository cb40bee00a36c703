// Stand-in for the AMap search SDK (com.amap.api.services): an input tips query (keyword, city).
package com.amap.api.services.help;

public class InputtipsQuery {

	String keyword;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
	}
}
