/*
 * Keeps boolean state flags packed in one int, where flag n is bit n (1 << n).
 */
package com.mibevia.enums;

/**
 * generic class for setting state flags
 */
public class Flags {
    private int bits = 0;

    public Flags() {
    }
    
    public void setBits(int bits) {
        this.bits = bits;
    }
    
    public int getBits() {
        return bits;
    }

    /**
     * With bits 5 (binary 101), isSet(2) is true and isSet(1) false.
     */
    public boolean isSet(int flag) 
            { return (bits & (1 << flag)) != 0; }

    public void set(int flag) 
            { bits |= 1 << flag; }

    public void unset(int flag) 
            { bits &= ~(1 << flag); }

    public void toggle(int flag) 
            { bits ^= 1 << flag; }
}
