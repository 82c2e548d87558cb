/*
 * Empty event; PreviewActivity refreshes its preview on it where supported.
 */
package com.miladex.call.view;

public class PreviewRefreshEvent {
    public PreviewRefreshEvent() {

    }
}
