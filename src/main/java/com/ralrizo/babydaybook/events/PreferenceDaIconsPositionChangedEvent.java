/*
 * Marker class with no fields; receivers react to its type alone.
 */
package com.ralrizo.babydaybook.events;

public class PreferenceDaIconsPositionChangedEvent {}
