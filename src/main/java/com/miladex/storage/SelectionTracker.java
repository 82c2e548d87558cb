package com.miladex.storage;

import java.util.HashMap;
import java.util.Set;

/**
 * Selected positions, and whether selection mode is on. Starting it empties the position map.
 */
public class SelectionTracker {
    /**
     * Only key presence matters. The stored value is always true.
     */
    HashMap<Integer, Boolean>   selected = new HashMap<>(30);
    private boolean             active = false;

    public void                 clear() {
        active = false;
        selected.clear();
    }

    public int                  size() {
        return selected.size();
    }

    public Set<Integer>         getSelectedIds() {
        // This is the map's live key set, so later select or deselect calls change it.
        return selected.keySet();
    }

    public boolean              isActive() {
        return active;
    }

    public boolean              isSelected(int position) {
        return selected.containsKey(position);
    }

    public void                 select(int position) {
        selected.put(position, true);
    }

    public void                 start() {
        // Individual selections are dropped, so size() returns 0 and isSelected() is false until
        // positions are selected again.
        active = true;
        selected.clear();
    }

    public void                 deselect(int position) {
        selected.remove(position);
    }
}
