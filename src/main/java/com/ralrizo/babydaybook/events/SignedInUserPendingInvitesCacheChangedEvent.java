package com.ralrizo.babydaybook.events;

/**
 * Posted when the signed-in user's pending invites cache changes.
 */
public class SignedInUserPendingInvitesCacheChangedEvent {}
