package com.ralrizo.babydaybook.events;

/**
 * Posted when a baby's pending invites cache changes.
 */
public class BabyPendingInvitesCacheChangedEvent {}
