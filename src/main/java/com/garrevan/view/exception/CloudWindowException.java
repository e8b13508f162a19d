/*
 * Base checked exception for this view layer. Each subclass here builds its message from one
 * string.
 */
package com.garrevan.view.exception;

public class CloudWindowException extends Exception {

    private static final long serialVersionUID = 1L;

    public CloudWindowException() {
        super();
    }

    public CloudWindowException(String msg) {
        super(msg);
    }
    
}
