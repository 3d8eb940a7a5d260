package com.jalbevio.commons.account.firebase;

import org.robovm.pods.Callback1;

/**
 * Sign-in to the Firebase project. Failures from the service come as a ServerError with its code.
 */
public interface FirebaseAccountService {
    void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler);

    void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler);

    void loginWithFacebook(String accessToken, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler);

    /**
     * Links the signed-in account with the Facebook user of {@code accessToken}.
     */
    void linkWithFacebook(String accessToken, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler);

    void logout();

    boolean isAuthenticated();
}
