package com.evrovan.util;

public class Assertions {
    public static void fail(String fmt, Object ... args) {
        throw new IllegalArgumentException(String.format(fmt, args));
    }

}
