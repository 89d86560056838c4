/*
 * Holds one user's profile: account fields, a set of fields prefixed tb_, a balance, and session
 * values. Private fields are reached through getters and setters. The fields errorMsg, token and
 * channel are public and are written directly. The only constructor takes the channel, so every
 * instance starts with a channel set and the class has no no-argument constructor.
 */
package com.drasato.sq.bean;

import java.io.Serializable;

/**
 * All fields are strings, ints or a float, so default Java serialization covers the whole object.
 */
public class User implements Serializable {

    private String mobile;
    private int id;
    private String nick;
    private int rank;
    private String realname;
    private String alipayno;
    private String code;
    private int yq_id;
    private String tb_qd_pid;
    private String tb_yy_pid;
    private String tb_or_id;
    private String tb_userid;
    private String tb_nick;
    private String tb_avatar_url;

    /**
     * errorMsg, token and channel have no accessors, unlike the profile fields, so callers read
     * and assign them directly.
     */
    public String errorMsg;
    /**
     * money is held as a float, so decimal amounts are binary approximations; a value such as 0.1
     * cannot be stored exactly.
     */
    private float money;
    public String token;
    public String channel;

    /**
     * Declaring this constructor removes the implicit no-argument one. Any code that builds a User
     * must pass a channel, which may be null.
     */
    public User(String pchannel){
        channel=pchannel;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setAlipayno(String alipayno) {
        this.alipayno = alipayno;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setYq_id(int yq_id) {
        this.yq_id = yq_id;
    }

    public void setTb_qd_pid(String tb_qd_pid) {
        this.tb_qd_pid = tb_qd_pid;
    }

    public void setTb_yy_pid(String tb_yy_pid) {
        this.tb_yy_pid = tb_yy_pid;
    }

    public void setTb_or_id(String tb_or_id) {
        this.tb_or_id = tb_or_id;
    }

    public void setTb_userid(String tb_userid) {
        this.tb_userid = tb_userid;
    }

    public void setTb_nick(String tb_nick) {
        this.tb_nick = tb_nick;
    }

    public void setTb_avatar_url(String tb_avatar_url) {
        this.tb_avatar_url = tb_avatar_url;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealname() {
        return realname;
    }

    public String getAlipayno() {
        return alipayno;
    }

    public String getCode() {
        return code;
    }

    public int getYq_id() {
        return yq_id;
    }

    public String getTb_qd_pid() {
        return tb_qd_pid;
    }

    public String getTb_yy_pid() {
        return tb_yy_pid;
    }

    public String getTb_or_id() {
        return tb_or_id;
    }

    public String getTb_userid() {
        return tb_userid;
    }

    public String getTb_nick() {
        return tb_nick;
    }

    public String getTb_avatar_url() {
        return tb_avatar_url;
    }

    public int getRank() {
        return rank;
    }

    /** The user's Meituan sid, as the server's user record carries it (MeiTuanActivity's links). */
    private String idtkn;

    /**
     * idtkn has no setter, so only code that writes the private field directly can fill it.
     * Otherwise this returns null.
     */
    public String getIdtkn() {
        return idtkn;
    }
}
