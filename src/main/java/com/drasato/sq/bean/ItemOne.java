/*
 * Holds a code, one item body and an error flag that starts false.
 */
package com.drasato.sq.bean;

public class ItemOne {
    public int code;
    public itemBody datas;
    public boolean error = false;
}
