package com.ralrizo.babydaybook.events;

/**
 * Posted when the timeline's filtered daily action types change.
 */
public class FilteredTimelineDaTypesChangedEvent {}
