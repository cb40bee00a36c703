package com.telvarex.bean;

/**
 * 聊天消息列表项（聊天界面只用作列表的元素类型）
 */
public class IMMsgList {
}
