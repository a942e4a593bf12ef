/*
 * Response whose data is a list of Data messages, each with an optional Userdetail record. Both
 * types are Serializable, so a message can be put in an Intent or Bundle.
 */
package com.peldaro.tuan.beans;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InfoSystemMsg extends BaseBean {

    /**
     * 消息内容
     **/
    public List<Data> data;

    /**
     * Serializable so a whole message can be passed as one extra. Its userdetail field needs
     * Userdetail to be Serializable too, or writing a Data with a non-null userdetail throws
     * NotSerializableException.
     */
    public static class Data implements Serializable {
        /**
         * 消息ID
         **/
        public String messageid;
        /**
         * 消息类型
         **/
        public String type;
        /**
         * 用户ID
         **/
        public String memberid;
        /**
         * 是否已读
         **/
        public String isread;
        /**
         * 消息标题
         **/
        public String title;
        /**
         * 消息内容
         **/
        public String con;
        /**
         * 营地ID
         **/
        public String groupid;
        /**
         * 消息创建时间
         **/
        public String createtime;
        /**
         * 来源
         **/
        public String from_nick;
        /**visitors_ms	--人流密度<br>
         **/
        public String visitors_ms;
        /**用户信息 如果那个消息有用户信息就返回A个值**/
        public Userdetail userdetail;

        /**
         * Messages match when they are the same object, or when both messageid values are
         * non-empty and equal. A message with an empty messageid matches only itself.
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
                if (StringUtils.isNotEmpty(buf.messageid) && StringUtils
                        .isNotEmpty(messageid))

                    result = buf.messageid.equals(messageid);

                else

                    result = false;

            }
            return result;
        }
    }

    /**
     * Holds only strings, so it serializes together with its parent Data without extra handling.
     */
    public static class Userdetail implements Serializable{
        /**
         * 姓名
         **/
        public String nick;
        /**
         * 营地
         **/
        public String groupname;
        /**
         * 学生
         **/
        public String name;
        /**
         * 地址
         **/
        public String address;
        /**
         * 电话
         **/
        public String tel;
        /**
         * 年龄
         **/
        public String age;
        /**
         * 性别
         **/
        public String gender;


    }
}
