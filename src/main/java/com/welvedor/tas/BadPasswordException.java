package com.welvedor.tas;

/**
 * A <code>BadPasswordException</code> is thrown when a user attempts to change his password and
 * provides a wrong previous password.
 * @see User#changePassword(String, String)
 */
public class BadPasswordException extends TASException {
    
    /**
     * Carries no message; the type alone signals the wrong password.
     */
    public BadPasswordException() {
    }
}
