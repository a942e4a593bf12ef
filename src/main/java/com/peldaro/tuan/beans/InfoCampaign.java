/*
 * Response listing Data entries of text fields, whose equals matches entries by id.
 */
package com.peldaro.tuan.beans;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 个人中心-我的活动
 *
 */
public class InfoCampaign extends BaseBean {

    public List<Data> data;

    public static class Data {
        public String type;
        public String groupname;
        public String status;
        public String title;
        public String username;
        public String groupid;
        public String headface;
        public String id;
        public String starttime;
        public String endtime;

        /**
         * Two entries match only when they are the same object, or when both ids are non-empty and
         * equal. So id "7" against "7" is true, and "" against "" is false. List methods such as
         * contains and remove depend on this.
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
