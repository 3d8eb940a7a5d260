package com.jalbevio.commons.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * An error reply of a server. A body such as {"code": 17007, "message": "..."} gives its code and
 * message; a body without a code gives code 0 and the body as the message.
 */
public class ServerError extends Exception {
    private int code;
    private String message = "";

    public ServerError(ResponseBody errorBody) {
        try {
            message = errorBody != null ? errorBody.string() : "";
            JsonObject json = new Gson().fromJson(message, JsonObject.class);
            if (json != null) {
                if (json.has("code")) {
                    code = json.get("code").getAsInt();
                }
                if (json.has("message")) {
                    message = json.get("message").getAsString();
                } else if (json.has("error")) {
                    message = json.get("error").getAsString();
                }
            }
        } catch (IOException | RuntimeException e) {
            // Not a JSON object: the body is the message.
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ServerError " + code + ": " + message;
    }
}
