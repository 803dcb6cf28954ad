/*
 * A BaseMessage subtype with an empty body, holding only the inherited members.
 */
package com.garmevan.express.bean;

public class UploadImageResponseMessage extends BaseMessage {
}
