/*
 * Reports a CVBS state query: the int constructor sets only the code and leaves cvbs_state false,
 * while the boolean constructor marks success and stores the state.
 */
package com.torrara.arma.bean.event;

public class CvbsEvent {
    public static final int CVBS_CODE_GET_FAILED  =  0;
    public static final int CVBS_CODE_GET_SUCCESS =  1;
    public boolean cvbs_state;
    public int code = 0;

    public CvbsEvent(int code){
        this.code = code;
    }

    public CvbsEvent(boolean cvbs_state){
        this.code = CVBS_CODE_GET_SUCCESS;
        this.cvbs_state = cvbs_state;
    }
}
