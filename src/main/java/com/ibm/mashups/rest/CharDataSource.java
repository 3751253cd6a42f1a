package com.ibm.mashups.rest;

import java.io.IOException;
import java.io.Writer;

/**
 * A data source that writes its content as characters.
 */
public interface CharDataSource extends DataSource {

	Writer write(Writer out) throws IOException;
}
