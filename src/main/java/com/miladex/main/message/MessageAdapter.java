/*
 * Feeds a list view from an in-memory copy of messages: setMessages or clear replaces the contents
 * and notifies the view, which then calls getCount and getView, and each row is a new MessageRow
 * bound to the message at that position.
 */
package com.miladex.main.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miladex.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<Message> messages = new ArrayList<Message>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        this.messages.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public Message getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Takes its own copy, so later changes to the caller's list do not reach the view; a null list
     * throws.
     */
    public void setMessages(List<Message> messages) {
        this.messages.clear();
        this.messages = new ArrayList<Message>(messages);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageRow itemVw = new MessageRow(context);
        itemVw.bindMessage(getItem(position));
        return itemVw;
    }
}
