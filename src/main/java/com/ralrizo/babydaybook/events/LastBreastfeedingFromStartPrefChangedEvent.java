package com.ralrizo.babydaybook.events;

/**
 * Posted when the last breastfeeding from start preference changes.
 */
public class LastBreastfeedingFromStartPrefChangedEvent {}
