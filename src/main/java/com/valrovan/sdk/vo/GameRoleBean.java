/*
 * Carries one role's data to the channel platform through ValroVanSdk.setRoleData. Every field is
 * held as a string.
 */
package com.valrovan.sdk.vo;

/**
 * 角色信息 type: 1创建角色 2升级 3进入游戏
 */
public class GameRoleBean {

    private String type;
    private String server_id;
    private String server_name;
    private String roleid;
    private String rolename;
    /**
     * Level and vip are text, so callers convert numbers themselves. For example, level 12 is set
     * as "12" and reaches the platform as that string.
     */
    private String level;
    private String vip;
    private String partyname;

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

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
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
}
