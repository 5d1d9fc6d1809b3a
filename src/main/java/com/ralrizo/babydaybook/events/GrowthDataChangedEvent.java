package com.ralrizo.babydaybook.events;

/**
 * Posted when local growth data changes.
 */
public class GrowthDataChangedEvent {}
