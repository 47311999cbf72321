/*
 * An unbounded ReplaySubject keeps every added item for the object's lifetime. Nothing is removed,
 * no completion is sent, and a null item makes onNext throw.
 */
package com.gallaza.idenfysdk.core.extensions.rxextensions;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * A list that is also an Observable of its items: every subscriber gets all items added so far,
 * then each one added later.
 */
public class ObservableListWithReplay<T> {

    private final ReplaySubject<T> items = ReplaySubject.create();

    public void add(T item) {
        items.onNext(item);
    }

    public Observable<T> getObservable() {
        return items;
    }
}
