package com.ralrizo.babydaybook.events;

/**
 * Posted when the pro discount status changes.
 */
public class ProDiscountStatusChangedEvent {}
