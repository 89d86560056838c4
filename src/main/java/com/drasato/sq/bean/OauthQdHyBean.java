/*
 * Holds a response: an outer integer code, then a Datas block with its own code, messages and
 * request id, which points to a Data record.
 */
package com.drasato.sq.bean;

public class OauthQdHyBean {

    public int code;

    public Datas datas;


    public class Datas{
        public String msg ;
        public String sub_code ;
        public int code ;
        public String sub_msg ;
        public String request_id ;
        public Data data ;

    }

   public class Data {

       public String desc;
       public String relation_id;
       public String account_name;

   }

}
