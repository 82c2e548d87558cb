package com.miladex.storage;

import java.util.HashMap;
import java.util.Set;

/**
 * Selected positions, or a select-all flag. In select-all mode the position map is empty.
 */
public class SelectionTracker {
    /**
     * Only key presence matters. The stored value is always true.
     */
    HashMap<Integer, Boolean>   selected = new HashMap<>(30);
    private boolean             selectAll = false;

    public void                 clear() {
        selectAll = false;
        selected.clear();
    }

    public int                  size() {
        return selected.size();
    }

    public Set<Integer>         getSelectedIds() {
        // This is the map's live key set, so later select or deselect calls change it.
        return selected.keySet();
    }

    public boolean              isSelectAll() {
        return selectAll;
    }

    public boolean              isSelected(int position) {
        return selected.containsKey(position);
    }

    public void                 select(int position) {
        selected.put(position, true);
    }

    public void                 selectAll() {
        // Individual selections are dropped, so size() returns 0 and isSelected() is false while
        // selectAll holds.
        selectAll = true;
        selected.clear();
    }

    public void                 deselect(int position) {
        selected.remove(position);
    }
}
