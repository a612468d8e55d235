/*
 * Holds one string, args, kept as raw text that the caller must parse.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * Extra settings; args is a JSON object as text.
 */
public class NQConfigBean {

    private String args;

    public String getArgs() {
        return args;
    }

    @Override
    public String toString() {
        // toString prints args as it is, with no escaping, so quotes inside the JSON appear
        // unchanged.
        return "NQConfigBean{args='" + args + "'}";
    }
}
