package com.evrovan.plus.model;

/**
 * Thrown when the SDK is used before an app id has been set.
 */
public class InvalidAppException extends RuntimeException {
    public InvalidAppException(String message) {
        super(message);
    }
}
