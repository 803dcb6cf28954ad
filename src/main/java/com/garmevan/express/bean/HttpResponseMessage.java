/*
 * A generic service result: a success flag, a message and the raw JSONObject entity, which the
 * caller reads into a typed bean itself.
 */
package com.garmevan.express.bean;

import org.json.JSONObject;

/**
 * Unlike the ...ResponseMessage beans, it does not extend BaseMessage, although it repeats the
 * same two fields.
 */
public class HttpResponseMessage {

    private boolean success;
    private String message;
    private JSONObject entity;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getEntity() {
        return entity;
    }

    public void setEntity(JSONObject entity) {
        this.entity = entity;
    }
}
