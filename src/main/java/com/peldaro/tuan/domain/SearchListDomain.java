/*
 * Holds one page of search results with paging numbers, a result code and error text. Each
 * SearchListData entry compares by id.
 */
package com.peldaro.tuan.domain;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchListDomain {

    public String errmsg;

    public int result;

    public int start;

    public int limit;

    public int total;

    public int count;

    public List<SearchListData> data;

    /**
     * Static nested class, so entries can be built without an enclosing SearchListDomain.
     */
    public static class SearchListData {

        public String user_num;

        public String id;

        public String thumb;

        public String description;

        /**
         * is_join is an int, unlike the other entry fields, which are strings.
         */
        public int is_join;

        public String site;

        public String name;

        public String word_num;
        /**
         * Equal for the same object, or when both ids are non-empty and equal. An entry with id
         * "5" matches another with "5", while a null or empty id matches only the object itself.
         */
        @Override
        public boolean equals(Object o) {
            boolean b = false;
            if (o != null) {
                if (this == o) {
                    b = true;
                } else {
                    if (o instanceof SearchListData) {
                        SearchListData d = (SearchListData) o;
                        if (StringUtils.isNotEmpty(d.id)
                                && StringUtils.isNotEmpty(id)) {
                            b = d.id.equals(id);
                        }
                    }
                }
            }
            return b;
        }
    }
}
