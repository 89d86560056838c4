/*
 * One section: an exparam string, an isopen flag and its CommonBean data list.
 */
package com.drasato.sq.bean;

import java.util.List;

public class CommonObjBean {
    public String exparam;
    public boolean isopen;
    public List<CommonBean> datas;
}
