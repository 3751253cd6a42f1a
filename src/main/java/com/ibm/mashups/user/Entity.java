package com.ibm.mashups.user;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.MetaDataProvider;
import com.ibm.mashups.TimeStamped;

/**
 * A user or a group of the user directory; its metadata holds its attributes.
 */
public interface Entity extends Identifiable, TimeStamped, MetaDataProvider {
}
