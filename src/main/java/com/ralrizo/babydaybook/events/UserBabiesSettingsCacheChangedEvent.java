package com.ralrizo.babydaybook.events;

/**
 * Posted with the uid of the baby whose settings in the cache changed.
 */
public class UserBabiesSettingsCacheChangedEvent {

    public final String babyUid;

    public UserBabiesSettingsCacheChangedEvent(String babyUid) {
        this.babyUid = babyUid;
    }
}
