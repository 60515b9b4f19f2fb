/*
 * Wraps a result code and an array of NoticeData. The getter hands back the held array itself.
 */
package com.lorledor.bizpopcorn.data;

public class ReceiveNoticeData {
    private String result;
    private NoticeData[] data;

    public NoticeData[] getArrNoticeData() {
        return this.data;
    }

    public String getResult() {
        return this.result;
    }
}
