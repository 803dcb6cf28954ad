/*
 * An empty class with no fields or methods.
 */
package com.garmevan.express.util;

public class CrashHandler {
}
