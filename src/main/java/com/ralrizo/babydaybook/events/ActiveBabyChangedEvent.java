package com.ralrizo.babydaybook.events;

/**
 * Posted when the active baby preference changes.
 */
public class ActiveBabyChangedEvent {}
