/*
 * Reports a range whose maximum is smaller than its minimum. The given name is appended to the
 * message.
 */
package com.garrevan.view.exception;

public class NumberBoundsException extends CloudWindowException {

    private static final long serialVersionUID = 1L;
    
    public NumberBoundsException(String name) {
        super("最大值不能小于最小值：" + name);
    }

}
