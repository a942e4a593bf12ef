/*
 * Response with a list of Data records of group and member ids and names, plus a total count.
 */
package com.peldaro.tuan.beans;

import java.util.List;

public class InfoMyGroup extends BaseBean {

    public List<Data> data;
    public int total;

    public static class Data {
        public String memberid;
        public String roleid;
        public String groupname;
        public String thumb;
        public String groupid;
        public String name;
    }


}
