/*
 * Read-only open and close times of one day, kept as text and never parsed here.
 */
package com.jaldara.mena.common.bean;

/**
 * One day's hours, "HH:mm:ss".
 */
public class DailyDetails {

    private String openTime;
    private String closeTime;

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
