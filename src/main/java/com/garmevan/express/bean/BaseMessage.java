/*
 * Holds the success flag and message text that the response classes named ...ResponseMessage in
 * this package extend and add their payload fields to.
 */
package com.garmevan.express.bean;

import java.io.Serializable;

public class BaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The CarType screen reads this: when it is false, the message is toasted and the screen
     * closes.
     */
    private boolean success;
    private String message;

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
}
