package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api), which these machines
 * don't have: names an api that a GoogleApiClient is built with.
 */
public class Api {
}
