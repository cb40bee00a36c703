/*
 * Builds the fixed pair of channels shown in the ride and companion section.
 */
package com.telvarex.common;

import com.telvarex.bean.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搭车约伴的频道: [0] 结伴 (HomeLiftFragment), [1] 拼车 (HomeParnerFragment).
 */
public class ChannelDb {

	/**
	 * Returns a fresh list on each call, in a fixed order, because the index picks the matching
	 * tab.
	 */
	public static List<Channel> getSelectedChannel() {
		List<Channel> list = new ArrayList<Channel>();
		list.add(new Channel("结伴"));
		list.add(new Channel("拼车"));
		return list;
	}
}
