package com.ralrizo.babydaybook.events;

/**
 * Posted when the pro price has been received from the store.
 */
public class ProPriceReceivedEvent {}
