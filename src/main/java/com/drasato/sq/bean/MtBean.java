/*
 * Plain holder of three strings: app link, web link and QR-code URL.
 */
package com.drasato.sq.bean;

public class MtBean {
    public String mtAppLink;
    public String mtHttpLink;
    public String mtQrcodeUrl;
}
