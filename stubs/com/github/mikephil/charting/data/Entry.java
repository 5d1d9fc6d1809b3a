// Stand-in for MPAndroidChart 3.0's Entry (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * One x/y point of a data set, with an optional icon.
 */
public class Entry {

    private float x;
    private final float y;
    private Drawable icon;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /**
     * Package-private here, and y has no setter; MPAndroidChart's Entry has public setX and setY.
     */
    void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
