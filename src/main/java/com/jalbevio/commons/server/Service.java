/*
 * Base class for retrofit REST clients. A subclass calls getServiceBuilder in its constructor,
 * sets the base URL, any headers and the Gson converter, and then build creates the OkHttp client
 * and assigns api. api stays null until build runs.
 */
package com.jalbevio.commons.server;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A REST service called through retrofit. Subclasses build {@link #api} in their constructor.
 */
public abstract class Service<API> {
    protected API api;
    protected final Gson gson = new Gson();

    protected ServiceBuilder getServiceBuilder() {
        return new ServiceBuilder();
    }

    /**
     * An inner class, so build can assign the outer service's api and reuse its gson.
     */
    protected class ServiceBuilder {
        private final Retrofit.Builder retrofit = new Retrofit.Builder();
        /**
         * A later addHeader call with the same name replaces the earlier value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();

        public ServiceBuilder baseUrl(String baseUrl) {
            retrofit.baseUrl(baseUrl);
            return this;
        }

        /**
         * Sent with every request.
         */
        public ServiceBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ServiceBuilder useGsonConverter() {
            retrofit.addConverterFactory(GsonConverterFactory.create(gson));
            return this;
        }

        public void build(Class<API> type) {
            // The interceptor copies the builder's headers onto every request made through this
            // client.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header replaces any value of the same name that the call already carries, so
                    // builder headers take precedence.
                    request.header(header.getKey(), header.getValue());
                }
                return chain.proceed(request.build());
            }).build();
            // Retrofit throws unless baseUrl was set first. Without useGsonConverter, the Map and
            // Object bodies used by the services have no converter.
            api = retrofit.client(client).build().create(type);
        }
    }
}
