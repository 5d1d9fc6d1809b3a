package com.ralrizo.babydaybook.events;

/**
 * Marker class with no fields; receivers react to its type alone.
 */
public class UpgradeToProButtonClickedEvent {}
