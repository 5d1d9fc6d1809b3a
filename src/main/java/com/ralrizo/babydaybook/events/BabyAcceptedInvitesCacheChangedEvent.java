package com.ralrizo.babydaybook.events;

/**
 * Posted when a baby's accepted invites cache changes.
 */
public class BabyAcceptedInvitesCacheChangedEvent {}
