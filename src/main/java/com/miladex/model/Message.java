package com.miladex.model;

/** An alert another device of the account sent (table "message"). */
public class Message {
    private Long id;
    private String nickname;
    private String time;
    private int type;
    private String text;

    public Message(Long id, String nickname, String time, int type, String text) {
        this.id = id;
        this.nickname = nickname;
        this.time = time;
        this.type = type;
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    /** The dname of the device that sent it. */
    public String getNickname() {
        return nickname;
    }

    /** When it arrived, as "yyyy-MM-dd HH:mm:ss" (DaoHelper.TIME_FORMAT). */
    public String getTime() {
        return time;
    }

    /** The alert type: an index in AlarmTypes.alarmTypeList. */
    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
