package com.ralrizo.babydaybook.events;

/**
 * Posted when the debug flag changes.
 */
public class DebugStatusChangedEvent {}
