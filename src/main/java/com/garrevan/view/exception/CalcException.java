/*
 * Reports an expression that could not be calculated, with the expression text in the message.
 */
package com.garrevan.view.exception;

public class CalcException extends CloudWindowException {

    private static final long serialVersionUID = 1L;

    public CalcException(String express) {
        super("Calc express " + express + " exception.");
    }

}
