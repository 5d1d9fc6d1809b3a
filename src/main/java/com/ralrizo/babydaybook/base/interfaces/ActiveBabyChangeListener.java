/*
 * Listener called when the active baby changes; it receives no baby argument.
 */
package com.ralrizo.babydaybook.base.interfaces;

public interface ActiveBabyChangeListener {

    void onActiveBabyChanged();

}
