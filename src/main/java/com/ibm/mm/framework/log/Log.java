/*
 * Wraps java.util.logging loggers named after an owning class in LogMgr objects. Every level
 * method calls one private log method, which does nothing when the level is off and otherwise
 * builds a LogRecord carrying the logger's resource bundle, the owning class and method, the
 * parameters and any throwable. Trace debug maps to FINE, entry and exit to FINER, then error,
 * warn and info to SEVERE, WARNING and INFO.
 */
package com.ibm.mm.framework.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Hands out loggers that write to java.util.logging under the name of their class.
 */
public class Log {

	public static LogMgr get(Class<?> owner) {
		// Logger.getLogger returns the same logger for a name, so wrappers made for one class
		// share its level and handlers; only the wrapper is new.
		return new JulLogMgr(Logger.getLogger(owner.getName()), owner.getName());
	}

	/**
	 * Returns a logger whose messages are looked up in the given resource bundle.
	 */
	public static LogMgr get(String bundle, Class<?> owner) {
		// Logger.getLogger throws IllegalArgumentException when the logger already has a different
		// bundle, and MissingResourceException when the bundle cannot be found.
		return new JulLogMgr(Logger.getLogger(owner.getName(), bundle), owner.getName());
	}

	private static class JulLogMgr implements LogMgr {

		private final Logger logger;
		private final String className;

		JulLogMgr(Logger logger, String className) {
			this.logger = logger;
			this.className = className;
		}

		private void log(Level level, String method, String message, Object[] params, Throwable t) {
			// Checked first so that no record is built for a level that would be dropped.
			if (logger.isLoggable(level)) {
				LogRecord record = new LogRecord(level, message);
				record.setLoggerName(logger.getName());
				// The bundle lets the formatter look the message up as a key before filling its
				// {n} placeholders.
				record.setResourceBundle(logger.getResourceBundle());
				record.setResourceBundleName(logger.getResourceBundleName());
				record.setSourceClassName(className);
				record.setSourceMethodName(method);
				record.setParameters(params);
				record.setThrown(t);
				logger.log(record);
			}
		}

		public boolean isTraceDebugEnabled() {
			return logger.isLoggable(Level.FINE);
		}

		public boolean isTraceEntryExitEnabled() {
			return logger.isLoggable(Level.FINER);
		}

		public boolean isErrorEnabled() {
			return logger.isLoggable(Level.SEVERE);
		}

		public boolean isWarnEnabled() {
			return logger.isLoggable(Level.WARNING);
		}

		public boolean isInfoEnabled() {
			return logger.isLoggable(Level.INFO);
		}

		public void traceDebug(String method, String message) {
			log(Level.FINE, method, message, null, null);
		}

		public void traceDebug(String method, String message, Object[] params) {
			log(Level.FINE, method, message, params, null);
		}

		public void traceDebug(String method, String message, Throwable t) {
			log(Level.FINE, method, message, null, t);
		}

		public void traceEntry(String method, Object[] params) {
			log(Level.FINER, method, "ENTRY", params, null);
		}

		public void traceExit(String method) {
			log(Level.FINER, method, "RETURN", null, null);
		}

		public void traceExit(String method, Object result) {
			// The result fills the {0} placeholder, so a result of 3 reads RETURN 3 once
			// formatted.
			log(Level.FINER, method, "RETURN {0}", new Object[] { result }, null);
		}

		public void error(String method, String message) {
			log(Level.SEVERE, method, message, null, null);
		}

		public void error(String method, String message, Object[] params) {
			log(Level.SEVERE, method, message, params, null);
		}

		public void error(String method, String message, Object[] params, Throwable t) {
			log(Level.SEVERE, method, message, params, t);
		}

		public void warn(String method, String message) {
			log(Level.WARNING, method, message, null, null);
		}

		public void warn(String method, String message, Object[] params) {
			log(Level.WARNING, method, message, params, null);
		}

		public void warn(String method, String message, Object[] params, Throwable t) {
			log(Level.WARNING, method, message, params, t);
		}

		public void info(String method, String message) {
			log(Level.INFO, method, message, null, null);
		}

		public void info(String method, String message, Object[] params) {
			log(Level.INFO, method, message, params, null);
		}
	}
}
