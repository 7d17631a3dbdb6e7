package zaltevo.dmv.util;

import zaltevo.dmv.SalsaResource;
import zaltevo.trace.Trace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads one shared bundle on first lookup; if loading gives null, later calls try again.
 */
public class UtilResource
{
    private static ResourceBundle m_Resource = null;

    private static final String RESOURCE_CLASS = "util/UtilStrings";

    protected UtilResource()
    {
    }

    /**
     * Getting the first character of a resource string, or '\0' in case it
     * is unable to get the character.
     *
     * @param id key to the resource file.
     * @return the character or '\0'.
     */
    public static char getChar( String id )
    {
        char retChar = '\0';

        if( m_Resource == null )
        {
            m_Resource = SalsaResource.getResourceBundle( RESOURCE_CLASS );
            if( m_Resource == null )
            {
                return retChar;
            }
        }

        try
        {
            String string = m_Resource.getString( id );
            // An empty value yields '\0', the same as a missing key or bundle.
            if( string.length() > 0 )
            {
                retChar = string.charAt( 0 );
            }
        }
        catch( MissingResourceException e )
        {
            // A missing key is traced rather than thrown, so callers cannot tell it from an empty
            // value.
            Trace.printf( 19, "%s\t%s\n",
                "Caught a missing resource exception: ", id );
        }

        return retChar;
    }

    /**
     * Get the resource based on the key specified.
     *
     * @param key the string key.
     * @return the resource string.
     */
    public static String getString( String key )
    {
        String retValue = "";

        if( m_Resource == null )
        {
            m_Resource = SalsaResource.getResourceBundle( RESOURCE_CLASS );
            if( m_Resource == null )
            {
                return retValue;
            }
        }

        try
        {
            retValue = m_Resource.getString( key );
        }
        catch( MissingResourceException e )
        {
            // A missing key is traced, not thrown; the caller gets the empty string.
            Trace.printf( 19, "%s\t%s\n",
                "Caught a missing resource exception!", key );
        }

        return retValue;
    }
}
