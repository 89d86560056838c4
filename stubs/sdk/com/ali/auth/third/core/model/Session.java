/*
 * Stand-in for the Alibaba auth SDK's Taobao session (no registry serves the SDK).
 */
package com.ali.auth.third.core.model;

public class Session {

    public String userid;
    public String nick;
    public String avatarUrl;
}
