/*
 * Marker class with no fields; its type alone is the signal.
 */
package com.ralrizo.babydaybook.events;

public class AvailableInProViewClickedEvent {}
