package app.api;

import android.support.annotation.Nullable;

import com.gallaza.idenfysdk.core.networking.Status;

/**
 * A value together with the state of the request that produces it; empty clears a value that was
 * already handled.
 */
public class Resource2<T> {

    public final Status status;

    @Nullable
    public final T data;

    public Resource2(Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource2<T> loading(@Nullable T data) {
        return new Resource2<>(Status.LOADING, data);
    }

    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(Status.SUCCESS, data);
    }

    public static <T> Resource2<T> empty(@Nullable T data) {
        return new Resource2<>(Status.EMPTY, data);
    }
}
