/*
 * Holds the common answer wrapper: int state and code, a message and an untyped data object that
 * callers must cast or convert. state and code stay 0 when missing, so a missing state never reads
 * as success.
 */
package com.solnelio.gamesdk.common.network.request;

/**
 * The envelope of every POST answer: state 1 with data, otherwise code and message.
 */
public class NQBaseData {

    private int state;
    private int code;
    private String message;
    private Object data;

    public int getState() {
        return state;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints all four fields, with data shown through its own toString.
        return "NQBaseData{state=" + state + ", code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
