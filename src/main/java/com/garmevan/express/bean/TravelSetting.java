/*
 * A Serializable type with no fields; unlike the message classes here, it does not extend
 * BaseMessage.
 */
package com.garmevan.express.bean;

import java.io.Serializable;

public class TravelSetting implements Serializable {
}
