/*
 * Holds two counts, a code, a message and a list of User entries.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Myfans {
    public int all_count;
    public int code;
    public int t_count;
    public String msg;
    public ArrayList<User> result;
}
