/*
 * Holds a report response: a numeric result plus one CheckReportData that gathers counts, the
 * latest comment and its time, and lists of member, topic and dmember entries. Every nested type
 * is a non-static inner class.
 */
package com.peldaro.tuan.domain;

import java.util.List;

public class CheckReportDomain {
    public int result;
    public CheckReportData data;


    public class  CheckReportData{
        public int tcount;//不用填
        public int acount;//总评论
        public String time;
        public String comment;//最后评论内容
        public String name; //最后一个应用名称
        public int mcount;
        public List<MemberDomain> member;

        public List<TopicDomain> topic;
        public List<DmemberDomain> dmember;
    }
 public class DmemberDomain{
      public String  name; //应用名称
 }

    public class TopicDomain{
        public String  title;
    }
    public class MemberDomain{
        public String memberid;
        public String username;
    }
}
