/*
 * Adds setters and removers to the per-locale titles and descriptions of Localized, one locale per
 * call; each change can be refused with CannotModifyPropertyException.
 */
package com.ibm.mashups;

import com.ibm.mashups.exceptions.CannotModifyPropertyException;

import java.util.Locale;

/**
 * A localized object whose titles and descriptions can be changed.
 */
public interface ModifiableLocalized extends Localized {

	void setTitle(Locale locale, String title) throws CannotModifyPropertyException;

	void setDescription(Locale locale, String description) throws CannotModifyPropertyException;

	void removeTitle(Locale locale) throws CannotModifyPropertyException;

	void removeDescription(Locale locale) throws CannotModifyPropertyException;
}
