package com.ralrizo.babydaybook.events;

/**
 * Posted when the day timeline preference changes.
 */
public class DayTimelinePrefChangedEvent {}
