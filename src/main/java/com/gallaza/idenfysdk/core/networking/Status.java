/*
 * Resource2.empty is the factory that yields EMPTY; Resource has none.
 */
package com.gallaza.idenfysdk.core.networking;

/**
 * State of a Resource: LOADING while a request runs, SUCCESS with its data, EMPTY when a value is
 * cleared.
 */
public enum Status {
    SUCCESS,
    LOADING,
    EMPTY
}
