package com.ibm.mashups.rest;

/**
 * Takes the content of a POST, PUT or DELETE request for a REST service.
 */
public interface DataSink {
}
