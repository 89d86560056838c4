/*
 * Keeps tags with a private id and name; getResult copies only the names into a new list, in their
 * stored order.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;
import java.util.List;

public class DaJiaSou {
    private int code;
    private List<Tag> datas;

    public ArrayList<String> getResult() {
        ArrayList<String> tags = new ArrayList<>();
        for(Tag t:datas){
            tags.add(t.name);
        }
        return tags;
    }

    class Tag {
        private int id;
        private String name;
    }
}
