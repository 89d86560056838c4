package com.drasato.sq.bean;

import java.util.List;

/** Search suggestions for the typed text: {"result": ["word", ...]}. */
public class Suggestion {

    private List<String> result;

    public List<String> getResult() {
        return result;
    }
}
