/*
 * An empty BaseMessage subclass whose explicit constructor only calls super, as the default
 * constructor would.
 */
package com.garmevan.express.bean;

public class StartListenOrderResponseMessage extends BaseMessage {

    public StartListenOrderResponseMessage() {
        super();
    }

}
