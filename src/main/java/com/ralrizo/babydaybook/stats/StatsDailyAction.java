/*
 * Holds one daily-action row read from a database cursor, keeping only the fields the stats charts
 * use: start, end and pause times, side, volume, the pee, poo and hair wash values, and
 * temperature. Values are copied once in the constructor and exposed only through getters.
 */
package com.ralrizo.babydaybook.stats;

import android.database.Cursor;

public class StatsDailyAction {
    private long startMillis, endMillis, pauseMillis;
    private String side;
    private double volume;
    private int pee, poo, hairWash;
    private double temperature;

    /**
     * Reads each value by column name, so the cursor must be positioned on a row whose query
     * includes all nine columns. StatsLiveData treats an end time of 0 as an action that is still
     * running.
     */
    public StatsDailyAction(Cursor cursor) {
        startMillis = cursor.getLong(cursor.getColumnIndex("start_millis"));
        endMillis = cursor.getLong(cursor.getColumnIndex("end_millis"));
        pauseMillis = cursor.getLong(cursor.getColumnIndex("pause_millis"));
        side = cursor.getString(cursor.getColumnIndex("side"));
        volume = cursor.getDouble(cursor.getColumnIndex("volume"));
        pee = cursor.getInt(cursor.getColumnIndex("pee"));
        poo = cursor.getInt(cursor.getColumnIndex("poo"));
        hairWash = cursor.getInt(cursor.getColumnIndex("hair_wash"));
        temperature = cursor.getDouble(cursor.getColumnIndex("temperature"));
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public long getPauseMillis() {
        return pauseMillis;
    }

    public String getSide() {
        return side;
    }

    public double getVolume() {
        return volume;
    }

    public int getPee() {
        return pee;
    }

    public int getPoo() {
        return poo;
    }

    public int getHairWash() {
        return hairWash;
    }

    public double getTemperature() {
        return temperature;
    }
}
