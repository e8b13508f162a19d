/*
 * Reports a dvid whose value has not been set, naming the dvid in the message.
 */
package com.garrevan.view.exception;

public class NoDvidValueException extends CloudWindowException {

    private static final long serialVersionUID = 1L;

    public NoDvidValueException(String dvid) {
        super("Dvid " + dvid + " value haven't set.");
    }

}
