package com.ralrizo.babydaybook.events;

/**
 * Posted when debug information should refresh.
 */
public class DebugEvent {}
