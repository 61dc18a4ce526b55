package com.welvedor.tas;

/**
 * A <code>TooLongPasswordException</code> is thrown when a user attempts to change his
 * password and provides a too long new password value.
 * @see User#changePassword(String, String)
 */
public class TooLongPasswordException extends TASException
{
    /**
     * Carries no message; the type alone signals the length rule.
     */
    public TooLongPasswordException()
    {
    }
}
