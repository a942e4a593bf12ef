/*
 * Response listing Data entries of text fields plus a reltype number. Each entry also has a list
 * of Urlall records, each holding one url.
 */
package com.peldaro.tuan.beans;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InfoCollection extends BaseBean {

    public List<Data> data;

    /**
     * Data is a non-static inner class, so each instance belongs to an enclosing InfoCollection.
     */
    public class Data {

        public String groupname;
        public String title;
        public String groupid;
        public String status;
        public String headface;
        public String nick;
        public String id;
        public String replynums;
        public String createtime;
        public String content;
        public int reltype;
        public List<Urlall> urlall;

        /**
         * Matches the same instance, or both ids non-empty and equal. An entry with a null or
         * empty id matches nothing but itself.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;

            if (o == null)

                result = false;

            else if (this == o)

                result = true;

            else if (!(o instanceof Data))

                result = false;

            else {

                Data buf = (Data) o;
                if (StringUtils.isNotEmpty(buf.id) && StringUtils
                        .isNotEmpty(id))

                    result = buf.id.equals(id);

                else

                    result = false;

            }
            return result;
        }
    }


    public static class Urlall {
        public String url;
    }

}
