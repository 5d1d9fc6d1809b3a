/*
 * Carries one colour code string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class BabyUiColorSelectedEvent {

    public final String colorCode;

    public BabyUiColorSelectedEvent(String colorCode){
        this.colorCode = colorCode;
    }
}
