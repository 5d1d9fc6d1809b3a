package com.ralrizo.babydaybook.events;

/**
 * Posted when reminders change.
 */
public class RemindersUpdatedEvent {}
