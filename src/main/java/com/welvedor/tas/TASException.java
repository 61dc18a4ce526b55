package com.welvedor.tas;

/**
 * A <code>TASException</code> is the base of the exceptions thrown by this library, so that a
 * caller may catch every TAS failure at once.
 */
public class TASException extends Exception {
    
    /**
     * Creates an exception without a message, for exceptions whose type alone tells the cause.
     */
    public TASException() {
    }
    
    /**
     * Creates an exception with the given message.
     *
     * @param message The message telling what went wrong.
     */
    public TASException(String message) {
        super(message);
    }
}
