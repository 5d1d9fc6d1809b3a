/*
 * Holds the formatted gap text for one separator row, plus an id hash. DayLiveData builds that
 * hash from the two neighbouring actions' uids, so it stays the same across reloads.
 */
package com.ralrizo.babydaybook.home.dalist;

public class TimeBetween {

    private final int hashCode;
    private String timeBetweenFormatted;

    public TimeBetween(int hashCode, String timeBetweenFormatted) {
        this.hashCode = hashCode;
        this.timeBetweenFormatted = timeBetweenFormatted;
    }

    public int getHashCode() {
        return hashCode;
    }

    public String getTimeBetweenFormatted() {
        return timeBetweenFormatted;
    }

    @Override
    public String toString() {
        return "TimeBetween{" + "hashCode=" + hashCode + ", timeBetweenFormatted='" + timeBetweenFormatted + '\'' + '}';
    }
}
