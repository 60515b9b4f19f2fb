/*
 * Carries an API reply made of a result code plus optional info strings read by position.
 */
package com.lorledor.bizpopcorn.data;

import com.google.gson.JsonPrimitive;

public class ReceiveData {
    private String api;
    private String result;
    private String[] info;

    public ReceiveData() {
    }

    public ReceiveData(String api, String result, String[] info) {
        this.api = api;
        this.result = result;
        this.info = info;
    }

    public ReceiveData(String api, String result) {
        this.api = api;
        this.result = result;
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Missing or out-of-range info gives an empty string. With two entries, index 1 returns the
     * second and index 2 returns "". The two-argument constructor leaves info null. nIndex must be
     * zero or more, since only the upper bound is checked.
     */
    public String getInfo(int nIndex) {
        if (info == null)
            return "";

        if (info.length > nIndex)
            return this.info[nIndex];

        return "";
    }

    public String getJsonString(JsonPrimitive input) {
        return input.getAsString();
    }
}
