/*
 * Stand-in for the Facebook Android SDK 3.x GraphObject: a Graph API object's fields by name.
 */
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
