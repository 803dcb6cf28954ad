/*
 * A BaseMessage subclass without fields; it inherits everything it carries.
 */
package com.garmevan.express.bean;

public class RefuseOrderResponseMessage extends BaseMessage {
}
