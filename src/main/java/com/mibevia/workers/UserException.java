/*
 * Checked exception whose message is a user name; the receive methods declare it.
 */
package com.mibevia.workers;

public class UserException extends Exception {

    public UserException(String username) {
        super(username);
    }

}
