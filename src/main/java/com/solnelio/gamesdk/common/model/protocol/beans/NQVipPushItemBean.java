/*
 * One push entry with public string fields. priority, show_seq and delay_seconds are numbers kept
 * as text, so sorting or waiting on them needs parsing first. Only Config.image_url has a getter;
 * the other fields are read directly.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * One VIP push: shown after delay_seconds, highest priority first; config is what its dialog
 * shows and opens.
 */
public class NQVipPushItemBean {

    /**
     * All fields are public and can be changed by any code.
     */
    public String id;
    public String show_seq;
    public String priority;
    public String delay_seconds;
    public Config config;

    public static class Config {

        public String image_url;
        public String jump_url;
        public String close_btn_img;

        public String getImage_url() {
            return image_url;
        }
    }
}
