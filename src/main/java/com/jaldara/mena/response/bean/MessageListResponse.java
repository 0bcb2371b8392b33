/*
 * Inbox entry with a getter and setter for every field, so an entry can be changed in place, for
 * example marked read with setStatus(true).
 */
package com.jaldara.mena.response.bean;

/**
 * One inbox message; status true means read.
 */
public class MessageListResponse {

    private long id;
    private String title;
    private String subHead;
    private String summary;
    private String artworkURL;
    /**
     * A long, 0 when absent; nothing here converts it to a date.
     */
    private long inDate;
    /**
     * false, the default, means unread, so an entry whose reply omits the field shows as unread.
     */
    private boolean status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubHead() {
        return subHead;
    }

    public void setSubHead(String subHead) {
        this.subHead = subHead;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public long getInDate() {
        return inDate;
    }

    public void setInDate(long inDate) {
        this.inDate = inDate;
    }

    /**
     * is-style getter for the read flag.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
