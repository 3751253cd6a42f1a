package com.ibm.mashups;

import java.util.Date;

/**
 * A model object that records when it was created and last modified.
 */
public interface TimeStamped {

	Date getCreated();

	Date getLastModified();
}
