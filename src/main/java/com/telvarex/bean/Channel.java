/*
 * Holds a channel's display name, fixed at construction.
 */
package com.telvarex.bean;

/**
 * 频道(顶部标签)
 */
public class Channel {

	private String name;

	public Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
