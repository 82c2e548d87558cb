package com.miladex.model;

import java.util.Date;

/** A video or location recording of a device of the account (table "recording"). */
public class Recording {
    private Long id;
    private String filename;
    private String nickname;
    private Date date;
    private Long duration;

    public Recording() {
    }

    public Recording(Long id, String filename, String nickname, Date date, Long duration) {
        this.id = id;
        this.filename = filename;
        this.nickname = nickname;
        this.date = date;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Its path. */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** The dname of the device that recorded it. */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Its length in seconds. */
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
