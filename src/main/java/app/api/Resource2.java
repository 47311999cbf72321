/*
 * Adds an EMPTY state to Resource; its loading and success factories hide the parent's so that
 * they return Resource2.
 */
package app.api;

import android.support.annotation.Nullable;

import com.gallaza.idenfysdk.core.networking.Resource;
import com.gallaza.idenfysdk.core.networking.Status;

/**
 * A Resource that can also be empty: a value that was already handled is cleared this way.
 */
public class Resource2<T> extends Resource<T> {

    public Resource2(Status status, @Nullable T data) {
        super(status, data);
    }

    public static <T> Resource2<T> loading(@Nullable T data) {
        return new Resource2<>(Status.LOADING, data);
    }

    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(Status.SUCCESS, data);
    }

    /**
     * Data may still be passed here, so EMPTY does not mean null data.
     */
    public static <T> Resource2<T> empty(@Nullable T data) {
        return new Resource2<>(Status.EMPTY, data);
    }
}
