/*
 * Keeps, for a host activity, one ViewModelProvider per activity or fragment key. It also keeps a
 * map of view models carried over from the previous host instance. of() builds the key, reuses a
 * live provider or creates one seeded with the carried-over model for that key. onRetain collects
 * every provider's model and marks it retained, and its result is what the constructor expects
 * back. onProviderDestroyed drops both entries when an owner is really destroyed.
 */
package com.ralrizo.babydaybook.base.viewmodels;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.ralrizo.babydaybook.log.AppLog;

public class ViewModelProviders implements ViewModelProvider.ProviderDestroyedListener {
    private SparseArray<ViewModelProvider> providers;
    private SparseArray<ViewModel> viewModels;

    public ViewModelProviders(Object retained) {
        this.viewModels = new SparseArray<>();
        this.providers = new SparseArray<>();
        // The retained object must be the SparseArray returned by onRetain; an object of another
        // type fails the cast.
        if (retained != null) {
            this.viewModels = (SparseArray<ViewModel>) retained;
        }
    }

    public static ViewModelProvider of(AppCompatActivity activity) {
        // The activity itself must implement Provider to supply the shared ViewModelProviders.
        if (!(activity instanceof ViewModelProviders.Provider)) {
            throw new IllegalArgumentException(activity + " must implement ViewModelProvider.Provider");
        }

        ViewModelProviders providers = ((ViewModelProviders.Provider) activity).getViewModelProviders();
        // Keyed by the class name's hash, so all instances of one activity class share a provider
        // slot.
        int key = activity.getClass().getName().hashCode();
        ViewModelProvider provider = providers.getProviders().get(key);

        if (provider == null) {
            provider = new ViewModelProvider(providers.getViewModels().get(key), activity, key, providers);
            providers.getProviders().put(key, provider);
        }
        return provider;
    }

    public static ViewModelProvider of(Fragment fragment) {
        // The check is made on the hosting activity; a fragment with no activity fails it and
        // throws.
        if (!(fragment.getActivity() instanceof ViewModelProviders.Provider)) {
            throw new IllegalArgumentException(fragment + " must implement ViewModelProvider.Provider");
        }

        ViewModelProviders providers = ((ViewModelProviders.Provider) fragment.getActivity()).getViewModelProviders();
        // An untagged fragment concatenates "null", so untagged fragments of the same class share
        // one key.
        int key = (fragment.getClass().getName() + fragment.getTag()).hashCode();
        ViewModelProvider provider = providers.getProviders().get(key);

        if (provider == null) {
            provider = new ViewModelProvider(providers.getViewModels().get(key), fragment, key, providers);
            providers.getProviders().put(key, provider);
        }
        return provider;
    }

    private SparseArray<ViewModelProvider> getProviders() {
        return providers;
    }

    private SparseArray<ViewModel> getViewModels() {
        return viewModels;
    }

    /**
     * Iterates by index and looks each provider up by its key; retainViewModel marks each provider
     * so its coming ON_DESTROY keeps the model.
     */
    public Object onRetain() {
        SparseArray<ViewModel> retained = new SparseArray<>();
        for (int i = 0; i < providers.size(); i++) {
            ViewModelProvider current = providers.get(providers.keyAt(i));
            retained.put(current.getKey(), current.retainViewModel());
        }
        return retained;
    }

    @Override
    public void onProviderDestroyed(ViewModelProvider provider) {
        // The carried-over model is removed too, so a later of() for this key starts with a fresh
        // model instead of the cleared one.
        providers.remove(provider.getKey());
        viewModels.remove(provider.getKey());
        AppLog.d("providerList.size(): " + providers.size() + ", modelList.size(): " + viewModels.size());
    }

    public interface Provider {
        public ViewModelProviders getViewModelProviders();
    }
}
