/*
 * LiveData that loads only once a baby is set. Setting a baby with a different hash stores it and
 * triggers reloadData.
 */
package com.ralrizo.babydaybook.base.livedata;

import com.ralrizo.babydaybook.data.models.Baby;

public class BabyRelatedLiveData<T> extends LiveData<T> {

    protected Baby baby;

    public void setBaby(Baby baby) {
        if (this.baby == null || !this.baby.getHash().equals(baby.getHash())) {
            this.baby = baby;
            reloadData();
        }
    }

    @Override
    protected boolean canLoadData() {
        return baby != null;
    }
}
