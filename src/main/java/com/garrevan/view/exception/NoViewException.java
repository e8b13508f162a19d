/*
 * Reports a view name with no matching view, and the message carries that name.
 */
package com.garrevan.view.exception;

public class NoViewException extends CloudWindowException {

    private static final long serialVersionUID = 1L;

    public NoViewException(String name) {
        super("View name " + name + " is not exist.");
    }

}
