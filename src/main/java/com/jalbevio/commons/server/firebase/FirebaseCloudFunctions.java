/*
 * Posts JSON bodies to named cloud functions under functionsUrl, formatted with the project id,
 * and passes each outcome to a FirebaseResponse. A single lazily created instance holds the
 * retrofit api. Replies are first read as untyped Gson values and then converted to the requested
 * type through a JSON round trip. Error replies become a ServerError, and transport failures pass
 * through unchanged.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The project's cloud functions, called over HTTP with a JSON body.
 */
public class FirebaseCloudFunctions extends Service<FirebaseCloudFunctions.API> {
    private static FirebaseCloudFunctions instance;

    interface API {
        /**
         * The name fills one path segment, which retrofit encodes, so a "/" inside it stays part
         * of that segment.
         */
        @POST("{name}")
        public Call<Object> postFunction(@Path("name") String name, @Body Object body);
    }

    public static FirebaseCloudFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseCloudFunctions();
        }
        return instance;
    }

    private FirebaseCloudFunctions() {
        // functionsUrl is a format string whose placeholder is filled with projectId.
        CommonsConfig.FirebaseConfig firebaseConfig = CommonsConfig.getInstance().getFirebaseConfig();
        getServiceBuilder()
            .baseUrl(String.format(firebaseConfig.functionsUrl, firebaseConfig.projectId))
            .useGsonConverter()
            .build(API.class);
    }

    /**
     * Posts {@code body} to the function {@code name} and gives its result as {@code type}, or
     * null when it returns nothing.
     */
    public <T> void postFunction(String name, Object body, Class<? extends T> type, FirebaseResponse<T> response) {
        api.postFunction(name, body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> reply) {
                if (reply.isSuccessful()) {
                    Object value = reply.body();
                    // The round trip is needed because an Object body arrives as maps, lists and
                    // doubles. For example, {"credits": 5} arrives as a map holding 5.0 and
                    // becomes an object whose int field credits is 5.
                    response.onResponse(value != null ? gson.fromJson(gson.toJson(value), type) : null, null);
                } else {
                    // Error replies pass a null value together with a ServerError carrying the
                    // code and message from the body.
                    response.onResponse(null, new ServerError(reply.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                response.onResponse(null, t);
            }
        });
    }
}
