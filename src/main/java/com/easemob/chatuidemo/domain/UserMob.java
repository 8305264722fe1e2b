/*
 * Plain serializable bean holding one row of the contact list. ContactAdapter reads status to pick
 * the row kind and header to group rows into sections. It reads the extra avatars, description and
 * unread count only for the new-friends summary row.
 */
package com.easemob.chatuidemo.domain;

import java.io.Serializable;

/**
 * A contact row: a friend, a group (status 7), a request or an address-book number.
 */
public class UserMob implements Serializable {
    /**
     * Fixed so that instances serialized with this class stay readable after it is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Image URL; an empty or null value makes ContactAdapter show the default avatar.
     */
    private String avatar;
    /**
     * avatar2 to avatar4 are drawn only on the summary row, and each only when it is non-empty.
     */
    private String avatar2;
    private String avatar3;
    private String avatar4;
    private String nick;
    /**
     * Section key. Rows with equal headers should be adjacent, because ContactAdapter shows a
     * header only where it differs from the row above.
     */
    private String header;
    /**
     * 1 marks a friend and 7 a group; ContactAdapter treats every other value as the new-friends
     * summary row.
     */
    private int status;
    private String phone;
    private int sex;
    /**
     * Shown as the summary row's name when nick is empty.
     */
    private String desc;
    private String groupId;
    /**
     * Shown on the summary row only when it is above zero.
     */
    private int unreadMsgCount;
    private String contactName;
    private int funBtnype;
    private String rename;
    private String hxid;
    private int newFreinds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar2() {
        return avatar2;
    }

    public void setAvatar2(String avatar2) {
        this.avatar2 = avatar2;
    }

    public String getAvatar3() {
        return avatar3;
    }

    public void setAvatar3(String avatar3) {
        this.avatar3 = avatar3;
    }

    public String getAvatar4() {
        return avatar4;
    }

    public void setAvatar4(String avatar4) {
        this.avatar4 = avatar4;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getFunBtnype() {
        return funBtnype;
    }

    public void setFunBtnype(int funBtnype) {
        this.funBtnype = funBtnype;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    public String getHxid() {
        return hxid;
    }

    public void setHxid(String hxid) {
        this.hxid = hxid;
    }

    public int getNewFreinds() {
        return newFreinds;
    }

    public void setNewFreinds(int newFreinds) {
        this.newFreinds = newFreinds;
    }
}
