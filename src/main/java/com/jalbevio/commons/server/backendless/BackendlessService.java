package com.jalbevio.commons.server.backendless;

import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.server.Service;

/**
 * A Backendless service, addressed by the application id and secret key under the configured URL.
 */
public abstract class BackendlessService<API> extends Service<API> {

    protected BackendlessService(Class<API> type) {
        getServiceBuilder()
            .baseUrl(ServerConfig.getInstance().getBackendlessUrl() + getApplicationId() + "/" + getSecretKey() + "/")
            .useGsonConverter()
            .build(type);
    }

    protected abstract String getApplicationId();

    protected abstract String getSecretKey();
}
