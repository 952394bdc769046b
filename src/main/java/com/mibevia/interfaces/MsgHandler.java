/*
 * Parses a raw string message into a value of type T.
 */
package com.mibevia.interfaces;

public interface MsgHandler<T> {
    T parseMsg(String message);
}
