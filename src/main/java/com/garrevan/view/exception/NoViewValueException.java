/*
 * Reports a named view whose value is null, and the message carries the view name.
 */
package com.garrevan.view.exception;

public class NoViewValueException extends CloudWindowException {

    private static final long serialVersionUID = 1L;

    public NoViewValueException(String name) {
        super("View name " + name + " value is null.");
    }

}
