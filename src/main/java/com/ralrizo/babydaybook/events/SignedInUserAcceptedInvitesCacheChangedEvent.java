package com.ralrizo.babydaybook.events;

/**
 * Posted when the signed-in user's accepted invites cache changes.
 */
public class SignedInUserAcceptedInvitesCacheChangedEvent {}
