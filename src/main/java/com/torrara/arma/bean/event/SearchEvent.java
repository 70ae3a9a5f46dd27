/*
 * Carries a search status code, 1 when a search starts and 2 when it stops.
 */
package com.torrara.arma.bean.event;

public class SearchEvent {
    public static final int SEARCH_START  =  1;		//搜索开始
    public static final int SEARCH_STOP   =  2;		//搜索结束

    public int search_code;
    public SearchEvent(int search_code) {
        this.search_code = search_code;
    }

}
