/*
 * Holds an update answer. isforceupdate is an int that is 0 when absent, so only an explicit 1
 * asks for the update. content is read-only text.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * isforceupdate 1 asks for the update at url.
 */
public class NQUpdateBean {

    private int isforceupdate;
    private String url;
    private String content;

    public int getIsforceupdate() {
        return isforceupdate;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
