/*
 * Pairs a numeric code with a list of HongBao entries; the list stays null until assigned.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Chongbao {
    public int code;
    public ArrayList<HongBao> hongbaos;
}
