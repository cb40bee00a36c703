/*
 * Holds the result of one network request: the HTTP status code and the returned body text.
 */
package com.telvarex.http;

/**
 * 网络请求的结果：HTTP状态码（超时为408）和返回的内容
 */
public class ResponseData {
	private int code;
	private String json;

	public ResponseData(int code, String json) {
		this.code = code;
		this.json = json;
	}

	public int getCode() {
		return code;
	}

	public String getJson() {
		return json;
	}
}
