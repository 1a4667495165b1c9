/*
 * Activity that takes all its behaviour from FPActivity and adds only a message field initialised
 * to an empty string.
 */
package com.telnonex.app;

public class UpdateSplash extends FPActivity
{
    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------
    @SuppressWarnings("FieldCanBeLocal")
    private String message = "";
}
