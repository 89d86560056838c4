/*
 * Plain public-field holder for a response with a numeric code, a message and one nested record of
 * page, link, QR-code and time strings.
 */
package com.drasato.sq.bean;

public class ElmBean {
    public int code;
    public elmInfo data;
    public String msg;

    /**
     * Non-static inner class, so each instance is bound to an enclosing ElmBean.
     */
    public class elmInfo {
        public String page_name;
        public String material_oss_url;
        public String click_url;
        public String short_click_url;
        public String wx_miniprogram_path;
        public String wx_qrcode_url;
        public String page_start_time;
        public String page_end_time;
        public String terminal_type;

    }
}
