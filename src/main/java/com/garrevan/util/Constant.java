package com.garrevan.util;

/**
 * Settings of the pairing library.
 */
public class Constant {

    /** Platform id sent in the low bits of the smart-config flag byte (0 default, 1 Gome). */
    public static int PLATFORM_ID = 0;
}
