/*
 * Response listing Data entries of text fields, with equality decided by id.
 */
package com.peldaro.tuan.beans;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InfoTalk extends BaseBean {

    public List<Data> data;

    public static class Data {

        public String groupname;
        public String title;
        public String groupid;
        public String memberid;
        public String id;
        public String createtime;
        public String content;

        /**
         * True for the same instance, or when both ids are non-empty and equal, so id "3" matches
         * "3". A null or empty id on either side gives false, so such entries are found by
         * contains only as the same instance.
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

}
