/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): a call the service refused.
 */
package com.constantcontact.exceptions.service;

public class ConstantContactServiceException extends Exception {
    public ConstantContactServiceException(String message) {
        super(message);
    }
}
