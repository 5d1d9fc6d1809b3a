package com.ralrizo.babydaybook.events;

/**
 * Posted when the signed-in user changes.
 */
public class SignedInUserStatusChangedEvent {}
