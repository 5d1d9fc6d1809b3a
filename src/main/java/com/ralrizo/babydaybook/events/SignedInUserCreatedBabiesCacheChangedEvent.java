package com.ralrizo.babydaybook.events;

/**
 * Posted when the signed-in user's created babies cache changes.
 */
public class SignedInUserCreatedBabiesCacheChangedEvent {}
