package com.ralrizo.babydaybook.events;

/**
 * Posted when local daily action or group data changes.
 */
public class DaOrGroupDataChangedEvent {}
