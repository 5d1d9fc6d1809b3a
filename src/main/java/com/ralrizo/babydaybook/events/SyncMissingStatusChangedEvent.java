package com.ralrizo.babydaybook.events;

/**
 * Posted when the sync missing data task starts or ends.
 */
public class SyncMissingStatusChangedEvent {}
