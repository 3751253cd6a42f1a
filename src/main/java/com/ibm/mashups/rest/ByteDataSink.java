package com.ibm.mashups.rest;

import java.io.IOException;
import java.io.InputStream;

/**
 * A data sink that reads the request body as bytes and answers with the source to send back, or
 * null when there is nothing to send.
 */
public interface ByteDataSink extends DataSink {

	DataSource read(InputStream in, String contentType) throws IOException;

	void dispose();
}
