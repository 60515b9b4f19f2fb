/*
 * Holds one notice record and exposes it through getters only, since nothing here assigns the
 * fields. getNewDate reformats the stored fourteen-digit timestamp for display.
 */
package com.lorledor.bizpopcorn.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeData {
    private int MSG_SQ;
    private int USER_SRNO;
    private int APP_SRNO;
    private String TITLE;
    private String CONTENTS;
    private String RCV_DATE;
    private String MSG_IMAGE;
    private String MSG_PATH;
    private String NEW_DATE;

    public int getMsgSq() {
        return this.MSG_SQ;
    }

    public int getUserSrno() {
        return this.USER_SRNO;
    }

    public int getAppSrno() {
        return this.APP_SRNO;
    }

    public String getTitle() {
        return this.TITLE;
    }

    public String getContents() {
        return this.CONTENTS;
    }

    public String getRcvDate() {
        return this.RCV_DATE;
    }

    public String getNewDate() {
        // NEW_DATE is parsed as yyyyMMddHHmmss and printed as MM/dd HH:mm, which drops the year
        // and seconds. For example, month 3, day 7 at 09:05 becomes 03/07 09:05. Text that does
        // not parse is printed as a stack trace and an empty string is returned.
        String strRetrun = "";
        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatTo = new SimpleDateFormat("MM/dd HH:mm");

        try {
            Date newDate = formatFrom.parse(this.NEW_DATE);
            strRetrun = formatTo.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strRetrun;
    }

    public String getMsgImage() {
        return this.MSG_IMAGE;
    }

    public String getMsgPath() {
        return this.MSG_PATH;
    }
}
