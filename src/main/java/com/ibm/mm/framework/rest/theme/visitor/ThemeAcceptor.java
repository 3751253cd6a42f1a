/*
 * Wraps a Theme so that a ThemeVisitor can visit it and themes can be sorted by title. Every Theme
 * method passes straight to the wrapped theme, and accept hands this wrapper to the visitor's
 * visitTheme.
 */
package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.ModelException;
import com.ibm.mashups.theme.Theme;
import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class ThemeAcceptor implements Theme, Acceptor<ThemeVisitor>, Comparable<Theme> {
    private final Theme theme;

    public ThemeAcceptor(Theme theme) {
        this.theme = theme;
    }

    public ObjectID getDefaultSkin() throws ModelException {
        return theme.getDefaultSkin();
    }

    public String getContextRoot() throws ModelException {
        return theme.getContextRoot();
    }

    public String getResourceRoot() throws ModelException {
        return theme.getResourceRoot();
    }

    public boolean isDefault() throws ModelException {
        return theme.isDefault();
    }

    public Date getCreated() {
        return theme.getCreated();
    }

    public Date getLastModified() {
        return theme.getLastModified();
    }

    public ObjectID getObjectID() {
        return theme.getObjectID();
    }

    public String getDescription(Locale locale) {
        return theme.getDescription(locale);
    }

    public Collection<Locale> getLocales() {
        return theme.getLocales();
    }

    public String getTitle(Locale locale) {
        return theme.getTitle(locale);
    }

    /**
     * The visitor receives the wrapper, so it can sort the theme alongside others.
     */
    public void accept(ThemeVisitor visitor) throws ParseException {
        visitor.visitTheme(this);
    }

    /**
     * Compares default-locale titles, or English titles when this theme's default title is null or
     * empty. The result is 0 whenever either title in the chosen pair is missing, so untitled
     * themes rank equal to any other theme. Because the locale choice depends only on this theme,
     * reversing the operands can switch the locale used. Example: "Alpha" against "Beta" is
     * negative.
     */
    public int compareTo(Theme other) {
        String targetTitle = getTitle(Locale.getDefault());
        int returnCode = 0;
        
        if (targetTitle != null && targetTitle.length() > 0) {
            String sourceTitle = other.getTitle(Locale.getDefault());
            if (sourceTitle != null && sourceTitle.length() > 0) {
                returnCode = targetTitle.compareTo(sourceTitle);
            }
        } else {
            // fall back to the English titles
            targetTitle = getTitle(Locale.ENGLISH);
            if (targetTitle != null && targetTitle.length() > 0) {
                String sourceTitle = other.getTitle(Locale.ENGLISH);
                if (sourceTitle != null && sourceTitle.length() > 0) {
                    returnCode = targetTitle.compareTo(sourceTitle);
                }
            }
        }
        
        return returnCode;
    }
}
