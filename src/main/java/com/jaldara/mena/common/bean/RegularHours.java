/*
 * Holds a store's weekly opening schedule as one DailyDetails per weekday plus a 24x7 flag, each
 * set and read on its own through matching getters and setters, with no checks between them.
 */
package com.jaldara.mena.common.bean;

public class RegularHours {

    /**
     * Boxed Boolean, so it is null until set, and unboxing that null to a boolean throws
     * NullPointerException.
     */
    private Boolean open24x7;

    /**
     * Each day starts null; nothing fills in a missing day or ties the days to open24x7.
     */
    private DailyDetails monday;

    private DailyDetails tuesday;

    private DailyDetails wednesday;

    private DailyDetails thursday;

    private DailyDetails friday;

    private DailyDetails saturday;

    private DailyDetails sunday;

    public Boolean getOpen24x7() {
        return open24x7;
    }

    public void setOpen24x7(Boolean open24x7) {
        this.open24x7 = open24x7;
    }

    public DailyDetails getMonday() {
        return monday;
    }

    public void setMonday(DailyDetails monday) {
        this.monday = monday;
    }

    public DailyDetails getTuesday() {
        return tuesday;
    }

    public void setTuesday(DailyDetails tuesday) {
        this.tuesday = tuesday;
    }

    public DailyDetails getWednesday() {
        return wednesday;
    }

    public void setWednesday(DailyDetails wednesday) {
        this.wednesday = wednesday;
    }

    public DailyDetails getThursday() {
        return thursday;
    }

    public void setThursday(DailyDetails thursday) {
        this.thursday = thursday;
    }

    public DailyDetails getFriday() {
        return friday;
    }

    public void setFriday(DailyDetails friday) {
        this.friday = friday;
    }

    public DailyDetails getSaturday() {
        return saturday;
    }

    public void setSaturday(DailyDetails saturday) {
        this.saturday = saturday;
    }

    public DailyDetails getSunday() {
        return sunday;
    }

    public void setSunday(DailyDetails sunday) {
        this.sunday = sunday;
    }

}
