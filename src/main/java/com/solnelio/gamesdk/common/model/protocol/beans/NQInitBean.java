/*
 * Plain data holder for initialization values: fourteen String fields, each read and written only
 * through a matching getter and setter that neither checks nor converts the value. Field names use
 * snake_case or run-together lowercase instead of camelCase, so a mapper that binds by field name,
 * such as Gson, would need JSON keys spelled exactly the same. Every field, flags and times
 * included, stays null until set.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * 客户端初始化请求数据
 */

public class NQInitBean {

    private String floaturl;
    private String follow_wx;
    private String follow_wx_url;
    private String archival_info;
    /**
     * This one, like floatshow and isonline, holds a yes/no style setting as text, so callers must
     * compare strings; nothing here parses it to a boolean.
     */
    private String isantiaddiction;
    private String sdkindeximage;
    /**
     * initstatus and initstatusmsg are stored independently; nothing here keeps the message
     * consistent with the status.
     */
    private String initstatus;
    private String initstatusmsg;
    private String floatshow;
    private String rebateh5url;
    private String isonline;
    /**
     * timepoint and time are separate strings with no format enforced.
     */
    private String timepoint;
    private String time;
    /**
     * Kept verbatim; this class neither computes nor verifies a signature over the other fields.
     */
    private String sign;


    public String getFloaturl() {
        return floaturl;
    }

    public void setFloaturl(String floaturl) {
        this.floaturl = floaturl;
    }

    public String getFollow_wx() {
        return follow_wx;
    }

    public void setFollow_wx(String follow_wx) {
        this.follow_wx = follow_wx;
    }

    public String getFollow_wx_url() {
        return follow_wx_url;
    }

    public void setFollow_wx_url(String follow_wx_url) {
        this.follow_wx_url = follow_wx_url;
    }

    public String getArchival_info() {
        return archival_info;
    }

    public void setArchival_info(String archival_info) {
        this.archival_info = archival_info;
    }

    public String getIsantiaddiction() {
        return isantiaddiction;
    }

    public void setIsantiaddiction(String isantiaddiction) {
        this.isantiaddiction = isantiaddiction;
    }

    public String getSdkindeximage() {
        return sdkindeximage;
    }

    public void setSdkindeximage(String sdkindeximage) {
        this.sdkindeximage = sdkindeximage;
    }

    public String getInitstatus() {
        return initstatus;
    }

    public void setInitstatus(String initstatus) {
        this.initstatus = initstatus;
    }

    public String getInitstatusmsg() {
        return initstatusmsg;
    }

    public void setInitstatusmsg(String initstatusmsg) {
        this.initstatusmsg = initstatusmsg;
    }

    public String getFloatshow() {
        return floatshow;
    }

    public void setFloatshow(String floatshow) {
        this.floatshow = floatshow;
    }

    public String getRebateh5url() {
        return rebateh5url;
    }

    public void setRebateh5url(String rebateh5url) {
        this.rebateh5url = rebateh5url;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public String getTimepoint() {
        return timepoint;
    }

    public void setTimepoint(String timepoint) {
        this.timepoint = timepoint;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
