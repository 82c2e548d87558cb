/*
 * Row click and long-click callbacks carrying the adapter position and the view that was touched.
 */
package com.miladex.storage;

import android.view.View;

public interface   ItemActionListener {
    void          onItemClick(int position, View view);

    boolean      onItemLongClick(int position, View view);
}
