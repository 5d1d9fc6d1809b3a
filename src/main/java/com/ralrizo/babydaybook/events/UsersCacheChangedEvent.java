package com.ralrizo.babydaybook.events;

/**
 * Posted when the cloud users cache changes.
 */
public class UsersCacheChangedEvent {}
