/*
 * Resolves localized exception titles: getTitle loads a ResourceBundle for the locale, falling
 * back to the JVM default when the locale is null, looks up the key and, when arguments are given,
 * formats the result with MessageFormat. A missing bundle or key never throws; the key itself is
 * used as the template. assertCause attaches a cause to a wrapper only when the wrapper has none.
 */
package com.ibm.mm.framework.rest.exception;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception helper
 */
public class Helper
{
  /**
   * Base name used by the three-argument getTitle, loaded through Helper's own class loader.
   */
  private static String bundle = "com.ibm.mm.framework.rest.resources.Messages";

  public static void assertCause(
      Exception wrapper,
      Throwable cause )
  {
    if ( cause != null )
    {
      Throwable exceptionCause = wrapper.getCause();
      // A null cause, or the wrapper reporting itself, counts as unset; initCause throws
      // IllegalStateException when a cause was already initialized.
      if ( exceptionCause == null || exceptionCause == wrapper )
      {
        wrapper.initCause( cause );
      }
    }
  }
  
  public static String getTitle( final String key, final Object[] args, final Locale locale )
  {
      return getTitle( bundle, Helper.class.getClassLoader(), key, args, locale );
  }
  
  public static String getTitle( final String bundle, final ClassLoader classLoader, final String key, final Object[] args, final Locale locale )
  {
      String messageIdTemplate = key;

      // A null result means the bundle name was null or no bundle was found, and the key stays the
      // template.
      final ResourceBundle rb = loadBundle( bundle, locale, classLoader );
      if ( rb != null )
      {
          try
          {
              messageIdTemplate = rb.getString( key );
          }
          catch ( final MissingResourceException mre )
          {
              // the template will not be replaced
          }
      }

      // With a template such as "Item {0} not found" and args {"42"}, the result is "Item 42 not
      // found"; with null args the template is returned without formatting, so quotes and braces
      // in it are kept literally.
      return args == null ? messageIdTemplate : MessageFormat.format( messageIdTemplate, args );
  }

  public static Collection<Locale> getLocales()
  {
      // Builds a new one-element list on each call, holding only the JVM default locale.
      final Collection<Locale> locales = new ArrayList<Locale>();
      
      locales.add( Locale.getDefault() );
      
      return locales;
  }
  
  public static Locale getDefaultLocale()
  {
      return Locale.getDefault();
  }
  
  private static ResourceBundle loadBundle( final String bundle, final Locale locale, final ClassLoader classLoader )
  {
      ResourceBundle rc = null;

      // Returning early avoids getBundle, which throws NullPointerException for a null base name.
      if ( bundle == null )
      {
          return rc;
      }

      try
      {
          // A null locale is replaced by the JVM default before lookup.
          rc = ResourceBundle.getBundle( bundle, locale == null ? getDefaultLocale() : locale, classLoader );
      }
      catch ( final MissingResourceException mre )
      {
          // bundle remains null
      }

      return rc;
  }
}
