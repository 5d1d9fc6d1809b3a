/*
 * Holds the state of the daily action screen. That covers its four LiveData sources and the row
 * uid being edited. It also holds the current action and the loaded, dirty, editing and finished
 * flags. Every member is a plain accessor except onCleared.
 */
package com.ralrizo.babydaybook.da;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;
import com.ralrizo.babydaybook.data.models.DailyAction;

public class DaViewModel extends ViewModel {

    private DaLiveData daLiveData = new DaLiveData();
    private LastDaLiveData lastDaLiveData = new LastDaLiveData();
    private OverlappingDaLiveData overlappingDaLiveData = new OverlappingDaLiveData();
    private AnotherDaInProgressLiveData anotherDaInProgressLiveData = new AnotherDaInProgressLiveData();
    private String rowUid;
    /**
     * dataLoaded and finished only go from false to true. markDataLoaded and markFinished set
     * them, and nothing here resets them.
     */
    private boolean dataLoaded;
    private boolean dirty;
    private boolean editing;
    /**
     * The action being edited, set by the screen through setCurrentDa.
     */
    private DailyAction currentDa;
    private boolean finished;

    DaLiveData getDaLiveData() {
        return daLiveData;
    }

    LastDaLiveData getLastDaLiveData() {
        return lastDaLiveData;
    }

    OverlappingDaLiveData getOverlappingDaLiveData() {
        return overlappingDaLiveData;
    }

    public AnotherDaInProgressLiveData getAnotherDaInProgressLiveData() {
        return anotherDaInProgressLiveData;
    }

    DailyAction getCurrentDa() {
        return currentDa;
    }

    void setCurrentDa(DailyAction da) {
        currentDa = da;
    }

    boolean isEditing() {
        return editing;
    }

    void setEditing(boolean editing) {
        this.editing = editing;
    }

    boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    boolean isDataLoaded() {
        return dataLoaded;
    }

    void markDataLoaded() {
        dataLoaded = true;
    }

    String getRowUid() {
        return rowUid;
    }

    void setRowUid(String rowUid) {
        this.rowUid = rowUid;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clearing daLiveData makes it unregister from the EventBus.
        daLiveData.onCleared();
    }

    boolean isFinished() {
        return finished;
    }

    void markFinished() {
        finished = true;
    }
}
