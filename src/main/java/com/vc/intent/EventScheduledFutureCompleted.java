package com.vc.intent;

/**
 * Posted when the postponed status update task has run.
 */
public class EventScheduledFutureCompleted {
}
