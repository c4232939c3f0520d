package com.obvefen.api.identity.data;

/**
 * The user's profile as the server holds it.
 */
public interface MMCUser {

    String getID();

    String getEmail();

    String getUsername();
}
