package com.evrovan.plus.model;

/**
 * Thrown when a caller passes a value the SDK cannot report, such as an empty event id.
 */
public class InvalidFormatException extends RuntimeException {
    public InvalidFormatException(String message) {
        super(message);
    }
}
