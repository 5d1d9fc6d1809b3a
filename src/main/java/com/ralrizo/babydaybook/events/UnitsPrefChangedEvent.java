package com.ralrizo.babydaybook.events;

/**
 * Posted when a volume or temperature units preference changes.
 */
public class UnitsPrefChangedEvent {}
