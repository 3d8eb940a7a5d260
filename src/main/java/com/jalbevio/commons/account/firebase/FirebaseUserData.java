package com.jalbevio.commons.account.firebase;

/**
 * The signed-in user as the account service reports it.
 */
public class FirebaseUserData {
    public String uid;
    public String name;
    public String token;
}
