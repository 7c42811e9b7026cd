/*
 * Plain holder of one role report. Every field is a String with a getter and a setter, and nothing
 * here checks, trims or converts a value. Unset fields stay null.
 */
package com.valrovan.sdk.vo;

/**
 * Role data the game reports through setRoleData; type "1" create, "2" level up, "3" enter server.
 */
public class GameRoleBean {
    private String type;
    /**
     * The underscored field names carry into the accessor names, such as getServer_id. Code that
     * matches fields or accessors by name sees these exact spellings.
     */
    private String server_id;
    private String server_name;
    private String roleid;
    private String level;
    /**
     * Kept as text exactly as the game supplied it. No time format is imposed here.
     */
    private String roleCreateTime;
    private String ext;
    private String vip;
    private String partyname;
    /**
     * level, vip and balance are also plain strings, so an empty or non-numeric value is accepted
     * unchanged.
     */
    private String balance;
    private String channel;
    private String mount;
    private String rolename;
    private String sex;
    private String sword;

    /**
     * Returned exactly as set, for example "1", "2" or "3", and null if setType was never called.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }
}
