package com.ralrizo.babydaybook.events;

/**
 * Posted when a growth units preference changes.
 */
public class GrowthUnitsPrefChangedEvent {}
