/*
 * Event payload carrying a label and an on/off flag, both assigned through setters.
 */
package com.dalvotix.common.event.payload;

public class FlaggedEvent extends BaseEvent {
    /**
     * The inherited value is left unset here, so getValue returns null until setValue is called.
     */
    public FlaggedEvent(String label, boolean enabled) {
        super();
        setLabel(label);
        setEnabled(enabled);
    }

    private String label;

    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
