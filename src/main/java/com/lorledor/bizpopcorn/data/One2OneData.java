/*
 * Holds one one-to-one message record. Numeric ids are returned as strings and the send time is
 * reformatted for display; the other values are returned as stored.
 */
package com.lorledor.bizpopcorn.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class One2OneData {
    private int MSG_SRNO;
    private int USER_SRNO;
    private int APP_SRNO;
    private String SEND_CONTENTS;

    private String SEND_USER_ID;
    private String RECEIVE_USER_ID;
    private String SEND_DTTM;
    private String READ_DTTM;
    private String IS_SENDER;
    private String DELETE_DTTM;

    /**
     * An id field that was never set stays 0, so this getter and the two below return "0" in that
     * case rather than null or empty.
     */
    public String getMsgSrno() {
        return String.valueOf(this.MSG_SRNO);
    }

    public String getUserSrno() {
        return String.valueOf(this.USER_SRNO);
    }

    public String getAppSrno() {
        return String.valueOf(this.APP_SRNO);
    }

    public String getContents() {
        return this.SEND_CONTENTS;
    }

    public String getSendUserID() {
        return this.SEND_USER_ID;
    }

    public String getReceiveUserID() {
        return this.RECEIVE_USER_ID;
    }

    public String getReadDttm() {
        return this.READ_DTTM;
    }

    public String getSendDttm() {
        // Uses the same conversion as NoticeData.getNewDate: SEND_DTTM in yyyyMMddHHmmss becomes
        // MM/dd HH:mm. Unparsable text gives an empty string after the stack trace is printed.
        String strRetrun = "";
        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatTo = new SimpleDateFormat("MM/dd HH:mm");

        try {
            Date newDate = formatFrom.parse(this.SEND_DTTM);
            strRetrun = formatTo.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strRetrun;
    }

    public String getIsSender() {
        return this.IS_SENDER;
    }

    public String getDeleteDttm() {
        return this.DELETE_DTTM;
    }
}
