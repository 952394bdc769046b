/*
 * Pairs a user name with a password, both set in the constructor; the class has getters but no
 * setters.
 */
package com.mibevia.messagesdep;

public class CredentialMsg {
    String username;
    String password;

    public CredentialMsg(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
