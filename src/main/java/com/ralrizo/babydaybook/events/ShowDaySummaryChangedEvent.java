package com.ralrizo.babydaybook.events;

/**
 * Posted when the day summary is expanded or collapsed.
 */
public class ShowDaySummaryChangedEvent {}
