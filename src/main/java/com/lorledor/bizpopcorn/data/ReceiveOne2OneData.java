/*
 * Wraps a result code and an array of One2OneData, returned as held.
 */
package com.lorledor.bizpopcorn.data;

public class ReceiveOne2OneData {
    private String result;
    private One2OneData[] data;

    public One2OneData[] getArrOne2OneData() {
        return data;
    }

    public String getResult() {
        return this.result;
    }
}
