package com.ralrizo.babydaybook.events;

/**
 * Posted when the cloud babies cache changes.
 */
public class BabiesCacheChangedEvent {}
