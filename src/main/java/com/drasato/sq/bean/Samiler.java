/*
 * Wraps a list of itemBody records. getResult swaps a null list for an empty one and keeps that
 * list.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Samiler {

    private int code;
    private ArrayList<itemBody> samiler;

    public ArrayList<itemBody> getResult() {
        samiler=samiler==null?new ArrayList<itemBody>():samiler;
        return samiler;
    }


}
