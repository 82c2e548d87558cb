package com.miladex.model;

/**
 * An alert of this device that could not be sent (offline or signed out), kept in table
 * "message_delay" until the next sign-in.
 */
public class MessageDelay {
    private Long id;
    private String username;
    private int type;
    private String text;
    private long timestamp;

    public MessageDelay(Long id, String username, int type, String text, long timestamp) {
        this.id = id;
        this.username = username;
        this.type = type;
        this.text = text;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The account it was raised under. */
    public String getUsername() {
        return username;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
