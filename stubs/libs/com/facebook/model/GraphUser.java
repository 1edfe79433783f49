/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser; the Request stand-in fills it from the
 * facebook.stub.user file (birthday as MM/dd/yyyy).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    String getBirthday();
}
