/*
 * Carries an API reply made of a result code, a yn value and a message text.
 */
package com.lorledor.bizpopcorn.data;

import com.google.gson.JsonPrimitive;

public class ReceiveDataMessage {
    private String yn;
    private String message;
    private String result;

    public ReceiveDataMessage() {
    }

    public ReceiveDataMessage(String result, String yn, String message) {
        this.result = result;
        this.yn = yn;
        this.message = message;
    }

    /**
     * Only result is set here, so getYN and getMessage then return null.
     */
    public ReceiveDataMessage(String result) {
        this.result = result;
    }

    public String getResult() {
        return this.result;
    }

    public String getMessage() { return this.message; }

    public String getYN() {
        return this.yn;
    }

    /**
     * Reads only its argument and returns the primitive's string form; no instance state is used.
     */
    public String getJsonString(JsonPrimitive input) {
        return input.getAsString();
    }
}
