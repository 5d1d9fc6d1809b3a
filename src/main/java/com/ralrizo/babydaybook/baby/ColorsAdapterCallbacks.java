/*
 * Single callback that hands a picked color code string to its implementer.
 */
package com.ralrizo.babydaybook.baby;

public interface ColorsAdapterCallbacks {
    void onColorPicked(String colorCode);
}
