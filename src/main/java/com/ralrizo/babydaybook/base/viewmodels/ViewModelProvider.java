/*
 * Ties one view model to the lifecycle of the activity or fragment that owns it, registering
 * itself as that owner's lifecycle observer. The model is either handed in from a retained map or
 * created lazily by get. On ON_DESTROY it clears the model and tells its listener to forget it,
 * unless retainViewModel was called first.
 */
package com.ralrizo.babydaybook.base.viewmodels;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.ralrizo.babydaybook.log.AppLog;

public class ViewModelProvider implements LifecycleObserver {
    private ViewModel viewModel;
    private int key;
    private boolean retaining;
    private ProviderDestroyedListener destroyedListener;

    ViewModelProvider(ViewModel viewModel, LifecycleOwner lifecycleOwner, int key,
                      ProviderDestroyedListener destroyedListener) {
        this.viewModel = viewModel;
        this.key = key;
        this.destroyedListener = destroyedListener;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    int getKey() {
        return key;
    }

    /**
     * The retaining flag is never reset, so the ON_DESTROY that follows skips onCleared and the
     * model survives for the next owner.
     */
    ViewModel retainViewModel() {
        AppLog.d("");
        this.retaining = true;
        return viewModel;
    }

    public boolean isRetaining() {
        return retaining;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (!retaining) {
            AppLog.d("");
            viewModel.onCleared();
            viewModel = null;
            destroyedListener.onProviderDestroyed(this);
        }
    }

    /**
     * Creates the model through its public no-argument constructor when none exists, and turns any
     * reflection failure into a RuntimeException. An existing model is returned as is with an
     * unchecked cast.
     */
    public <T extends ViewModel> T get(Class modelClass) {
        if (viewModel == null) {
            try {
                viewModel = (ViewModel) Class.forName(modelClass.getName()).getConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Class " + modelClass.getSimpleName() + " Cannot be initialized!");
            }
        }
        return (T) viewModel;
    }

    interface ProviderDestroyedListener {
        void onProviderDestroyed(ViewModelProvider provider);
    }
}
