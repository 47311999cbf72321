/*
 * An immutable pair whose public final fields are read directly. Data may be null even on SUCCESS,
 * since the factories accept null.
 */
package com.gallaza.idenfysdk.core.networking;

import android.support.annotation.Nullable;

/**
 * A value together with the state of the request that produces it.
 */
public class Resource<T> {

    public final Status status;

    @Nullable
    public final T data;

    public Resource(Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data);
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data);
    }
}
