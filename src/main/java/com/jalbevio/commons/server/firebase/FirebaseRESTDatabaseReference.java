/*
 * Reads and writes a Firebase Realtime Database through its REST interface, using the Retrofit
 * calls declared in API against the configured base URL, each carrying the current auth token as
 * the auth query parameter. Reads come back as generic Gson values and are converted again into
 * the caller's class, or into a String-keyed map for queries via QueryResultType. Writes first
 * pass the value through FirebaseDatabase.convertValueForWrite, or for updates add a server
 * timestamp entry. Writes exist both as blocking calls that return a result and as enqueued calls
 * that report through callbacks. A non-2xx reply becomes a ServerError built from the error body,
 * and a transport failure is passed on as its Throwable.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class FirebaseRESTDatabaseReference extends Service<FirebaseRESTDatabaseReference.API>
    implements FirebaseDatabaseReference
{
    /**
     * Added as a header to every request made through the service built in the constructor.
     */
    private static final String APP_TYPE_HEADER = "application-type";
    private static final String REST_TYPE       = "REST";
    
    /**
     * Each path gets the .json suffix, which is the REST form of a database location. The
     * print=silent option on PUT and PATCH asks the server for an empty reply, which is why those
     * calls return Call<Void>.
     */
    interface API
    {
        @GET("{path}.json")
        public Call<Object> getValue(@Path("path") String path, @Query("auth") String token);

        @GET("{path}.json")
        public Call<Object> query(@Path("path") String path, @QueryMap Map<String, String> query, @Query("auth") String token);
        
        @PUT("{path}.json?print=silent")
        public Call<Void> setValue(@Path("path") String path, @Body Object value, @Query("auth") String token);
        
        /**
         * POST creates a child under path with a server-generated key and answers with a map whose
         * "name" entry holds that key.
         */
        @POST("{path}.json")
        public Call<Map<String, Object>> addValue(@Path("path") String path, @Body Object value, @Query("auth") String token);

        @PATCH("{path}.json?print=silent")
        public Call<Void> updateValue(@Path("path") String path, @Body Map<String, Object> value, @Query("auth") String token);

        @DELETE("{path}.json")
        public Call<Void> deleteValue(@Path("path") String path, @Query("auth") String token);
    }
    
    // Map<String, valueType> type used to deserialize query results with Gson
    private static class QueryResultType implements ParameterizedType {
        private final Type[] typeArguments;
        /**
         * For a valueType Foo this describes Map<String, Foo>, so Gson builds each child into a
         * Foo rather than a nested generic map. The owner type is null because Map is a top-level
         * type.
         */
        private QueryResultType(Class<?> valueType) {
            typeArguments = new Type[]{String.class, valueType};
        }
        @Override
        public Type[] getActualTypeArguments() {
            return typeArguments;
        }
        @Override
        public Type getRawType() {
            return Map.class;
        }
        @Override
        public Type getOwnerType() {
            return null;
        }
    }
    
    /**
     * Set by setAuthToken and read each time a request is built, so a change affects only requests
     * started afterwards. While it is null, Retrofit leaves the auth parameter out.
     */
    private String authToken;
    
    /**
     * Configures the inherited service builder with the base URL, the header and the Gson
     * converter, then builds the API proxy that the methods below call through the inherited api
     * field.
     */
    protected FirebaseRESTDatabaseReference(String firebaseUrl)
    {
        getServiceBuilder()
            .baseUrl(firebaseUrl)
            .addHeader(APP_TYPE_HEADER, REST_TYPE)
            .useGsonConverter()
            .build(API.class);
    }

    @Override
    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }
    
    @Override
    public <T> void getValue(String ref, Class<T> classOfValue, FirebaseResponse<T> callback)
    {
        // Enqueued, so the callback runs later with either the converted value or an error, never
        // both.
        api.getValue(ref, authToken).enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful())
                {
                    Object value = response.body();
                    // An empty body or a JSON null is reported as null with no error.
                    if (value == null)
                    {
                        callback.onResponse(null, null);
                    }
                    else if (value.getClass() == classOfValue)
                    {
                        // When the body's runtime class is exactly classOfValue, for example a
                        // String value requested as String.class, it is passed through without
                        // conversion.
                        @SuppressWarnings("unchecked")
                        T result = (T) value;
                        callback.onResponse(result, null);
                    }
                    else
                    {
                        // Otherwise Gson has produced its generic form, such as a map for a JSON
                        // object. The value is written back to JSON and parsed as classOfValue, so
                        // an object like {"a":1} ends up as an instance of the requested class.
                        T result = gson.fromJson(gson.toJson(value), classOfValue);
                        callback.onResponse(result, null);
                    }
                }
                else
                {
                    // On a non-2xx status the error body is wrapped in a ServerError and the value
                    // is null.
                    callback.onResponse(null, new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onResponse(null, t);
            }
        });
    }

    @Override
    public <T> void query(String ref, FirebaseQuery query, Class<T> classOfValue, FirebaseResponse<Map<String, T>> callback)
    {
        // The FirebaseQuery's parameters are sent in the query string alongside auth.
        Map<String, String> queryParams = null;
        if (query != null)
            queryParams = query.getQueryParams();
        
        api.query(ref, queryParams, authToken).enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful())
                {
                    Object value = response.body();
                    if (value == null)
                    {
                        callback.onResponse(null, null);
                    }
                    else
                    {
                        // Each child key stays a String while its value is parsed as classOfValue.
                        // For example, {"k1":{...},"k2":{...}} yields a two-entry map of
                        // classOfValue objects.
                        QueryResultType type = new QueryResultType(classOfValue);
                        Map<String, T> result = gson.fromJson(gson.toJson(value), type);
                        callback.onResponse(result, null);
                    }
                }
                else
                {
                    callback.onResponse(null, new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onResponse(null, t);
            }
        });
    }

    @Override
    public <T> boolean setValue(String ref, T value, String timestampKey)
    {
        boolean result = true;
        
        try {
            Object parsedValue = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
            // execute() blocks the calling thread until the reply arrives. The result is true only
            // for a 2xx status; an IOException is logged and turns the result into false.
            result = api.setValue(ref, parsedValue, authToken).execute().isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
    
    @Override
    public <T> void setValue(String ref, T value, String timestampKey, Callback1<Throwable> callback)
    {
        // Uses the same conversion as the blocking version. The callback may be null; otherwise it
        // gets null on success, a ServerError on a non-2xx status, or the failure Throwable.
        Object parsedValue = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
        api.setValue(ref, parsedValue, authToken).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null)
                {
                    if (response.isSuccessful())
                        callback.invoke(null);
                    else
                        callback.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null)
                    callback.invoke(t);
            }
        });
    }

    @Override
    public <T> String addValue(String ref, T value, String timestampKey)
    {
        String result = null;
        
        try {
            Object parsedValue = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
            // Blocking. Returns the generated key, or null when the status is non-2xx, the body
            // has no "name" entry, or an IOException occurs.
            Response<Map<String, Object>> response = api.addValue(ref, parsedValue, authToken).execute();
            if (response.isSuccessful())
            {
                Map<String, Object> body = response.body();
                if (body != null && body.containsKey("name"))
                    result = body.get("name").toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        
        return result;
    }
    
    @Override
    public <T> void addValue(String ref, T value, String timestampKey, FirebaseResponse<String> callback)
    {
        Object parsedValue = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
        api.addValue(ref, parsedValue, authToken).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
               
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        // id stays null when the body lacks "name", and that null is still
                        // reported as a success with no error.
                        String id = null;
                        Map<String, Object> result = response.body();
                        if (result != null && result.containsKey("name"))
                            id = result.get("name").toString();
    
                        callback.onResponse(id, null);
                    }
                    else
                    {
                        callback.onResponse(null, new ServerError(response.errorBody()));
                    }
                }
            }
            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {

                if (callback != null)
                    callback.onResponse(null, t);
            }
        });
    }

    @Override
    public void updateValue(String ref, Map<String, Object> values, String timestampKey, Callback1<Throwable> callback)
    {
        // The timestamp entry is put into the caller's own map, which therefore keeps it after the
        // call. This path skips convertValueForWrite and sends the map as given.
        if (timestampKey != null)
            values.put(timestampKey, FirebaseServerTimestamp.getInstance());
                    
        api.updateValue(ref, values, authToken).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null)
                {
                    if (response.isSuccessful())
                        callback.invoke(null);
                    else
                        callback.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null)
                    callback.invoke(t);
            }
        });
    }

    @Override
    public void deleteValue(String ref, Callback1<Throwable> callback)
    {
        // Removes the node at ref. The callback, when not null, receives null on success.
        api.deleteValue(ref, authToken).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null)
                {
                    if (response.isSuccessful())
                        callback.invoke(null);
                    else
                        callback.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null)
                    callback.invoke(t);
            }
        });
    }
}
