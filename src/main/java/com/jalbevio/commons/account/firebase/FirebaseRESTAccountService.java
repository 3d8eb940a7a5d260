/*
 * Calls the account service's REST endpoints under the configured accountsUrl, sending JSON bodies
 * and making one call per operation. Every call goes through enqueue. On a successful reply that
 * has a body, enqueue stores that body as the signed-in user and then invokes the success handler.
 * Error replies become a ServerError built from the error body, and transport failures pass
 * through unchanged. The stored user supplies the token used for linking, and logout simply
 * forgets it, so isAuthenticated reflects only replies received during this process.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account service over its REST interface. The signed-in user is kept for this process only.
 */
public class FirebaseRESTAccountService extends Service<FirebaseRESTAccountService.API>
    implements FirebaseAccountService
{
    /**
     * The paths are relative and resolve against accountsUrl, which retrofit requires to end in
     * "/".
     */
    interface API
    {
        @POST("signUp")
        public Call<FirebaseUserData> signUp(@Body Map<String, String> credentials);

        @POST("signIn")
        public Call<FirebaseUserData> signIn(@Body Map<String, String> credentials);

        @POST("signInWithFacebook")
        public Call<FirebaseUserData> signInWithFacebook(@Body Map<String, String> credentials);

        /**
         * The session token is sent as the "auth" query parameter, not as a header.
         */
        @POST("linkWithFacebook")
        public Call<FirebaseUserData> linkWithFacebook(@Body Map<String, String> credentials, @Query("auth") String token);
    }

    /**
     * Set only by successful replies in enqueue and cleared by logout. It is never persisted.
     */
    private FirebaseUserData user;

    /**
     * Package-private, and it builds api straight away, so app-config.json must already be
     * loadable when this runs.
     */
    FirebaseRESTAccountService()
    {
        getServiceBuilder()
            .baseUrl(CommonsConfig.getInstance().getFirebaseConfig().accountsUrl)
            .useGsonConverter()
            .build(API.class);
    }

    @Override
    public void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler)
    {
        // Sends the body {"email": ..., "password": ...} built by emailCredentials.
        enqueue(api.signUp(emailCredentials(email, password)), successHandler, errorHandler);
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler)
    {
        enqueue(api.signIn(emailCredentials(email, password)), successHandler, errorHandler);
    }

    @Override
    public void loginWithFacebook(String accessToken, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler)
    {
        enqueue(api.signInWithFacebook(facebookCredentials(accessToken)), successHandler, errorHandler);
    }

    @Override
    public void linkWithFacebook(String accessToken, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler)
    {
        // When nobody is signed in the token is null, and retrofit leaves a null query parameter
        // out of the request.
        enqueue(api.linkWithFacebook(facebookCredentials(accessToken), user != null ? user.token : null), successHandler, errorHandler);
    }

    @Override
    public void logout()
    {
        // Only forgets the local user and sends no request to the service.
        user = null;
    }

    @Override
    public boolean isAuthenticated()
    {
        return user != null;
    }

    private static Map<String, String> emailCredentials(String email, String password)
    {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        return credentials;
    }

    /**
     * Produces the body {"accessToken": ...}, the same shape for both signing in and linking.
     */
    private static Map<String, String> facebookCredentials(String accessToken)
    {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("accessToken", accessToken);
        return credentials;
    }

    /**
     * A successful reply signs its user in before the success handler runs.
     */
    private void enqueue(Call<FirebaseUserData> call, Callback1<FirebaseUserData> successHandler, Callback1<Throwable> errorHandler)
    {
        call.enqueue(new Callback<FirebaseUserData>() {

            @Override
            public void onResponse(Call<FirebaseUserData> call, Response<FirebaseUserData> response) {
                // A successful status with no body is treated as an error. Because errorBody is
                // null in that case, the ServerError comes out with code 0 and an empty message.
                if (response.isSuccessful() && response.body() != null)
                {
                    // Stored before the handler runs, so the handler already sees isAuthenticated
                    // as true and can link at once.
                    user = response.body();
                    successHandler.invoke(user);
                }
                else
                {
                    errorHandler.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<FirebaseUserData> call, Throwable t) {
                // Connection failures and body conversion failures reach the error handler
                // unchanged, not wrapped in a ServerError.
                errorHandler.invoke(t);
            }
        });
    }
}
