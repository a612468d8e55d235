/*
 * Holds push data as five String fields: a has_push flag, the push content, push_list, time and
 * sign. The fields are public as well as having getters and setters, so they can be changed
 * without going through a setter. toString prints every field, sign included, in name='value'
 * form, and a null field is printed as null.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

public class NQVipPushBean {

    public String has_push;
    public String push;
    public String push_list;
    public String time;
    public String sign;

    public String getHas_push() {
        return has_push;
    }

    public void setHas_push(String has_push) {
        this.has_push = has_push;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getPush_list() {
        return push_list;
    }

    public void setPush_list(String push_list) {
        this.push_list = push_list;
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

    @Override
    public String toString() {
        return "NQVipPushBean{" +
                "has_push='" + has_push + '\'' +
                ", push='" + push + '\'' +
                ", push_list='" + push_list + '\'' +
                ", time='" + time + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
