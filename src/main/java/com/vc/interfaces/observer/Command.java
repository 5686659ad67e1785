/*
 * Wraps an action as an object so callers can queue it and run it later.
 */
package com.vc.interfaces.observer;

/**
 * A piece of work run later by whoever holds it.
 */
public interface Command {

    void execute();
}
