/*
 * Holds the two lists that one types-config load produces, each starting empty, and renders both
 * as a single string.
 */
package com.ralrizo.babydaybook.da.typesconfig;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Value loaded by DaTypesConfigLiveData: the baby's enabled types and the full sorted type list as
 * (stable id, type) pairs for the drag list.
 */
public class DaTypesConfigData {

    private ArrayList<String> daTypesConfigList = new ArrayList<>();
    /**
     * Each pair holds a row's stable id and its type, the form DaTypesAdapter takes.
     */
    private ArrayList<Pair<Long, String>> itemList = new ArrayList<>();

    public ArrayList<String> getDaTypesConfigList() {
        return daTypesConfigList;
    }

    public void setDaTypesConfigList(ArrayList<String> daTypesConfigList) {
        // The list itself is stored, not copied.
        this.daTypesConfigList = daTypesConfigList;
    }

    public ArrayList<Pair<Long, String>> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<Pair<Long, String>> itemList) {
        this.itemList = itemList;
    }

    /**
     * Used by the live data to tell loads apart, so it covers both lists in order.
     */
    @Override
    public String toString() {
        // Example: config [A] with items (5,A),(6,B) gives DaTypesConfigData{config=[A],
        // items=[5:A,6:B,]}, trailing comma included.
        StringBuilder sb = new StringBuilder("DaTypesConfigData{config=").append(daTypesConfigList).append(", items=[");
        for (Pair<Long, String> item : itemList) {
            sb.append(item.first).append(':').append(item.second).append(',');
        }
        return sb.append("]}").toString();
    }
}
