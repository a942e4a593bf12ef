/*
 * Response with a Data record holding one me string, plus an inner MessageNum type with two
 * counts.
 */
package com.peldaro.tuan.beans;

public class TuanMessage extends BaseBean {

    public Data data;

    public class Data {
        public String me;

    }

    public class MessageNum {
        public int topic_num;
        public int activity_num;

        /**
         * Prints both counts, for example "MessageNum [topic_num=2, activity_num=5]".
         */
        @Override
        public String toString() {
            return "MessageNum [topic_num=" + topic_num + ", activity_num="
                    + activity_num + "]";
        }


    }

    @Override
    public String toString() {
        return "TuanMessage [data=" + data + "]";
    }


}
