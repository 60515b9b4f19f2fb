/*
 * Holds two reply strings: getAction returns stop and getResult returns success.
 */
package com.lorledor.bizpopcorn.data;

public class checkAppData {
    private String stop;
    private String success;

    public String getAction() {
        return this.stop;
    }

    public String getResult() {
        return this.success;
    }
}
