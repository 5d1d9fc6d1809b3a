package com.ralrizo.babydaybook.events;

/**
 * Posted when a cloud sign-in attempt completes.
 */
public class FirebaseUserAuthCompleteEvent {}
