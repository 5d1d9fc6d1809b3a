package com.ralrizo.babydaybook.events;

/**
 * Posted when the cloud sign-in status changes.
 */
public class FirebaseUserAuthStatusChangedEvent {}
