package com.obvefen.core.controller;

import com.obvefen.api.ObveFenError;

/**
 * Told by a ServiceController when a request fails.
 */
public interface ControllerListener {
    void onFailure(ObveFenError error);
}
