/*
 * Wraps a Skin so that a ThemeVisitor can visit it and skins can be sorted by title. Every
 * read-only Skin method passes straight to the wrapped skin. accept hands this wrapper, not the
 * inner skin, to the visitor. The wrapper cannot be changed through it, because setPreviewURL
 * always throws.
 */
package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.ModelException;
import com.ibm.mashups.theme.Skin;
import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class SkinAcceptor implements Skin, Acceptor<ThemeVisitor>, Comparable<Skin> {
    private final Skin skin;
    
    public SkinAcceptor(final Skin skin) {
        this.skin = skin;
    }

    public String getPreviewURL() {
        return this.skin.getPreviewURL();
    }
    
    public String getContextRoot() throws ModelException {
        return skin.getContextRoot();
    }

    public String getResourceRoot() throws ModelException {
        return skin.getResourceRoot();
    }

    public boolean isDefault() throws ModelException {
        return skin.isDefault();
    }

    public Date getCreated() {
        return skin.getCreated();
    }

    public Date getLastModified() {
        return skin.getLastModified();
    }

    public ObjectID getObjectID() {
        return skin.getObjectID();
    }

    public String getDescription(Locale locale) {
        return skin.getDescription(locale);
    }

    public Collection<Locale> getLocales() {
        return skin.getLocales();
    }

    public String getTitle(Locale locale) {
        return skin.getTitle(locale);
    }

    /**
     * Passes the wrapper itself, so the visitor receives an object that is both a Skin and
     * Comparable.
     */
    public void accept(ThemeVisitor visitor) throws ParseException {
        visitor.visitSkin(this);
    }

    /**
     * Always throws; the wrapper gives no way to change the preview URL of the wrapped skin.
     */
    public void setPreviewURL(String previewUrl) {
        throw new UnsupportedOperationException();
    }

    /**
     * Orders by the default-locale title. If this skin's default title is null or empty, both
     * English titles are used instead. The locale is chosen from this skin alone, so
     * a.compareTo(b) and b.compareTo(a) can use different locales. If either title in the chosen
     * pair is missing, the result is 0. Example: "Blue" against "Red" gives a negative number.
     */
    public int compareTo(Skin aSkin) {
        String targetTitle = getTitle(Locale.getDefault());
        int returnCode = 0;
        
        if (targetTitle != null && targetTitle.length() > 0) {
            String sourceTitle = aSkin.getTitle(Locale.getDefault());
            if (sourceTitle != null && sourceTitle.length() > 0) {
                returnCode = targetTitle.compareTo(sourceTitle);
            }
        } else {
            // fall back to the English titles
            targetTitle = getTitle(Locale.ENGLISH);
            if (targetTitle != null && targetTitle.length() > 0) {
                String sourceTitle = aSkin.getTitle(Locale.ENGLISH);
                if (sourceTitle != null && sourceTitle.length() > 0) {
                    returnCode = targetTitle.compareTo(sourceTitle);
                }
            }
        }
        
        return returnCode;
    }
}
