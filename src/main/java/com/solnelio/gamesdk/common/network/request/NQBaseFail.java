/*
 * A checked exception that carries a message and a code kept as text; NQBaseError turns the code
 * into an int.
 */
package com.solnelio.gamesdk.common.network.request;

/**
 * A refused request: the server's (or the client's) message and its code as text.
 */
public class NQBaseFail extends Exception {

    private final String code;

    public NQBaseFail(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
