/*
 * Reports a dvid that has no entry, putting the dvid in the message.
 */
package com.garrevan.view.exception;

public class NoDvidException extends CloudWindowException {

    private static final long serialVersionUID = 1L;

    public NoDvidException(String dvid) {
        super("Dvid " + dvid + "is not exist.");
    }

}
