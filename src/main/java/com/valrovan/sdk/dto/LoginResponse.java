/*
 * Immutable holder for the three strings of a fusion server login reply, built by
 * ThridPartyPlatform from account, union_uid and login_token.
 */
package com.valrovan.sdk.dto;

/**
 * 融合服务器登录结果
 */
public class LoginResponse {

    private final String account;
    private final String unionUid;
    private final String loginToken;

    public LoginResponse(String account, String unionUid, String loginToken) {
        this.account = account;
        this.unionUid = unionUid;
        this.loginToken = loginToken;
    }

    public String getAccount() {
        return account;
    }

    public String getUnionUid() {
        return unionUid;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
