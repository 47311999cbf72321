/*
 * A LiveData that hands each set value to observers at most once, so an observer that subscribes
 * again is not sent a stale value. setValue raises a shared pending flag, and each wrapped
 * observer clears that flag as it delivers.
 */
package com.gallaza.gallazaSdk.helpers;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleEventLiveData<T> extends MutableLiveData<T>{

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(LifecycleOwner lifecycleOwner, final Observer<T> observer) {

        hasActiveObservers();

        super.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // With several observers, only the first one to run after a setValue wins the flag
                // and receives the value.
                if (pending.compareAndSet(true, false)){
                    //Deliver only a value set since the last delivery.
                    observer.onChanged(t);
                }

            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }
}
