package com.welvedor.tas;

/**
 * A <code>ParsingException</code> is thrown when a TAS document can't be retrieved, or does not
 * hold what was expected.
 */
public class ParsingException extends TASException {
    
    /**
     * Creates an exception with the given message.
     *
     * @param message The message telling what went wrong.
     */
    public ParsingException(String message) {
        super(message);
    }
}
