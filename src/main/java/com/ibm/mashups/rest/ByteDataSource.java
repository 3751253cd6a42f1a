package com.ibm.mashups.rest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A data source that writes its content as bytes.
 */
public interface ByteDataSource extends DataSource {

	void write(OutputStream out) throws IOException;
}
