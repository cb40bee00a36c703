/*
 * Serializable holder for one chat group list entry: its id, name, avatar id and address, creation
 * timestamp, member list, owner, description, member count and a flag for blocking messages. Every
 * field is set through the single constructor and can be changed later through setters. The class
 * does no parsing of its own, so callers build instances from already extracted values.
 */
package com.telvarex.bean;

import java.io.Serializable;

/**
 * 群组列表
 */
public class IMGroupListBean implements Serializable {

    /**
     * Group identifier, set through the constructor or setId.
     */
    private String id;

    /**
     * Kept separately from avatarUrl; the two are set through different constructor arguments.
     */
    private String avatarID;

    /**
     * 群名
     */
    private String groupName;

    //群成员数量  长度
    private String member_size;

    //头像url
    private String avatarUrl;

    //群组创建时间
    private String timestamp;

    //成员列表
    private String member_list;

    /**
     * Stored as a string with no link to member_list.
     */
    private String owner;

    private String description;

    //屏蔽信息标志
    private boolean is_block_msg;

    /**
     * Arguments are positional and do not follow the field order: name goes to groupName and url
     * to avatarUrl, and member_size comes after description, just before the boolean.
     */
    public IMGroupListBean(String id, String name, String url, String avatarID, String timestamp, String member_list, String owner, String description, String member_size, boolean is_block_msg) {
        this.id = id;
        this.avatarUrl = url;
        this.groupName = name;
        this.avatarID = avatarID;
        this.timestamp = timestamp;
        this.member_list = member_list;
        this.owner = owner;
        this.description = description;
        this.member_size = member_size;
        this.is_block_msg = is_block_msg;


    }

    /**
     * Returns the message-blocking flag supplied to the constructor or to the setter below.
     */
    public boolean getIs_block_msg() {
        return is_block_msg;
    }

    public void setIs_block_msg(boolean is_block_msg) {
        this.is_block_msg = is_block_msg;
    }

    public String getMember_size() {
        return member_size;
    }

    public void setMember_size(String member_size) {
        this.member_size = member_size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMember_list() {
        return member_list;
    }

    public void setMember_list(String member_list) {
        this.member_list = member_list;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatarID() {
        return avatarID;
    }

    public void setAvatarID(String avatarID) {
        this.avatarID = avatarID;
    }

    /**
     * Reads the groupName field; setName below writes the same field.
     */
    public String getName() {
        return groupName;
    }

    public void setName(String name) {
        this.groupName = name;
    }

    /**
     * Returns the value passed as the constructor's url argument.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAge(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
