/*
 * Looks up user-interface text by key in a resource bundle that is loaded once, when the class
 * initializes, and never throws for an unknown key.
 */
package com.eldano.jhaven.importexport.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private Messages()
    {
        // Do nothing
    }

    private static final String BUNDLE_NAME = "com.eldano.jhaven.importexport.ui.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    public static String getString( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch( MissingResourceException e )
        {
            // A missing key comes back wrapped in exclamation marks, so key "x" yields "!x!".
            return '!' + key + '!';
        }
    }
}
