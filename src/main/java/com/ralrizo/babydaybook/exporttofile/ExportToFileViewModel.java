/*
 * Creates a single ExportToFileLiveData in its constructor and exposes it package-privately, so
 * callers share one instance for this view model's lifetime.
 */
package com.ralrizo.babydaybook.exporttofile;

import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;

public class ExportToFileViewModel extends BabyViewModel {

    private ExportToFileLiveData liveData;

    public ExportToFileViewModel() {
        this.liveData = new ExportToFileLiveData();
    }

    ExportToFileLiveData getLiveData() {
        return liveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
