package com.mibevia.resource;

/**
 * A boolean passed by reference; volatile as the transfer threads read the stop flag the UI sets.
 */
public class BoxedBoolean {
    volatile boolean value;

    public BoxedBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
