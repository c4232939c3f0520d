package com.obvefen.api;

/**
 * Marks a listener of an SDK activity's events; ActivityListenerManager posts them to it.
 */
public interface ActivityListener {
}
