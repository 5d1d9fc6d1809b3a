package com.ralrizo.babydaybook.events;

/**
 * Posted when the pro flag changes.
 */
public class ProStatusChangedEvent {}
