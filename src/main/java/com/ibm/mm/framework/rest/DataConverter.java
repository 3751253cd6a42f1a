package com.ibm.mm.framework.rest;

import com.ibm.mashups.rest.ByteDataSink;
import com.ibm.mashups.rest.ByteDataSource;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;

/**
 * Turns the sources and sinks of REST services into ones that write and read bytes.
 */
public interface DataConverter {

	ByteDataSource convert(DataSource source);

	ByteDataSink convert(DataSink sink);
}
