/*
 * Mutable holder for a mode, a near-label value and a message. The no-arg constructor leaves mode
 * and nearLabel at 0 and message null.
 */
package com.drasatia.map.Entity;

public class WebViewEvent {
    private int mode;
    private int nearLabel;
    private String message;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getNearLabel() {
        return nearLabel;
    }

    public void setNearLabel(int nearLabel) {
        this.nearLabel = nearLabel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WebViewEvent() {
    }

    /**
     * Sets all three values in one call; the setters can change any of them later.
     */
    public WebViewEvent(int mode, int nearLabel, String message) {
        this.mode = mode;
        this.nearLabel = nearLabel;
        this.message = message;
    }
}
