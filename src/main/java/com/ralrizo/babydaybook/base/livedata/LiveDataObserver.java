/*
 * Callback that receives each new value a LiveData delivers to an active observer.
 */
package com.ralrizo.babydaybook.base.livedata;

public abstract class LiveDataObserver<T> {

    public abstract void onChanged(T t);

}
