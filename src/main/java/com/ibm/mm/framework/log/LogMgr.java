package com.ibm.mm.framework.log;

/**
 * Logs messages of one class. A message is a key of the logger's resource bundle or literal
 * text; {n} placeholders are filled from the parameters.
 */
public interface LogMgr {

	boolean isTraceDebugEnabled();

	boolean isTraceEntryExitEnabled();

	boolean isErrorEnabled();

	boolean isWarnEnabled();

	boolean isInfoEnabled();

	void traceDebug(String method, String message);

	void traceDebug(String method, String message, Object[] params);

	void traceDebug(String method, String message, Throwable t);

	void traceEntry(String method, Object[] params);

	void traceExit(String method);

	void traceExit(String method, Object result);

	void error(String method, String message);

	void error(String method, String message, Object[] params);

	void error(String method, String message, Object[] params, Throwable t);

	void warn(String method, String message);

	void warn(String method, String message, Object[] params);

	void warn(String method, String message, Object[] params, Throwable t);

	void info(String method, String message);

	void info(String method, String message, Object[] params);
}
