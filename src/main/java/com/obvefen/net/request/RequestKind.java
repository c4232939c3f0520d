package com.obvefen.net.request;

/**
 * Marks the kind of a request; each controller's enum of kinds implements it.
 */
public interface RequestKind {
}
