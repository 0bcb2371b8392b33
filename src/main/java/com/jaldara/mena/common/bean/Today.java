/*
 * Extends DailyDetails with the current local time, opens-in and closes-in texts and an
 * open-as-of-local-time flag, and derives open status from the opens-in text.
 */
package com.jaldara.mena.common.bean;

import android.text.TextUtils;

public class Today extends DailyDetails {

    private String localTime;

    private String opensIn;

    private String closesIn;

    private Boolean openAsOfLocalTime;

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getOpensIn() {
        return opensIn;
    }

    public void setOpensIn(String opensIn) {
        this.opensIn = opensIn;
    }

    public String getClosesIn() {
        return closesIn;
    }

    public void setClosesIn(String closesIn) {
        this.closesIn = closesIn;
    }

    public Boolean getOpenAsOfLocalTime() {
        return openAsOfLocalTime;
    }

    public void setOpenAsOfLocalTime(Boolean openAsOfLocalTime) {
        this.openAsOfLocalTime = openAsOfLocalTime;
    }

    /**
     * To know the status of the store. False if the store is currently closed, true otherwise.
     */
    public boolean isOpen() {
        // Decided by opensIn alone: null or "" returns true, any other text returns false, and
        // closesIn and openAsOfLocalTime play no part.
        return TextUtils.isEmpty(opensIn);
    }

}
