/*
 * Listener called when the day changes; it receives no arguments.
 */
package com.ralrizo.babydaybook.base.interfaces;

public interface ActiveDayListener {

    void onDayChanged();

}
