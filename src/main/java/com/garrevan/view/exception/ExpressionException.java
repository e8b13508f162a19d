package com.garrevan.view.exception;

public class ExpressionException extends CloudWindowException {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown when an operand of an expression is not a number that can be parsed.
     */
    public ExpressionException() {
        super("Express is not valid.");
    }

}
