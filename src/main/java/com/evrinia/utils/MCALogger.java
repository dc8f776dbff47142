package com.evrinia.utils;

import android.util.Log;

public final class MCALogger {

	/*
	 * =========================================================================
	 * 
	 * Constants
	 * 
	 * =========================================================================
	 */
	/**
	 * MCA tag to find faster errors in log
	 */
	private static final String MCALOGGER_MCA = "MCA";
	
	/**
	 * MCALogger tag to find faster errors in log
	 */
	private static final String MCALOGGER_MCALOGGER = "MCALogger: ";

	/**
	 * Web service tag to find faster errors in log
	 */
	private static final String MCALOGGER_WEBSERVICE = "WEB SERVICE";

	/**
	 * Nextline used to show errors
	 */
	private static final String MCALOGGER_NEXTLINE = "\n";

	/**
	 * Filename string used to show errors
	 */
	private static final String MCALOGGER_FILENAME = "FileName ";

	/**
	 * Method string used to show errors
	 */
	private static final String MCALOGGER_METHOD = "Method ";

	
	/*
	 * =========================================================================
	 * 
	 * Constructor
	 * 
	 * =========================================================================
	 */

	/**
	 * Utility class should not be constructed.
	 */
	private MCALogger() {
		
	}
	
	
	/*
	 * =========================================================================
	 * 
	 * Utility methods
	 * 
	 * =========================================================================
	 */
	
	/**
	 * Whether logging is enabled; it is switched off.
	 * @return
	 */
	private static boolean isEnabled() {
		// Every public method checks this flag, so no output is written while it returns false.
		return false;
	}
	
	/*
	 * =========================================================================
	 * 
	 * Public methods
	 * 
	 * =========================================================================
	 */
	
	/**
	 * 
	 * @param errorMessage
	 */
	public static void logError(String errorMessage) {
		if (isEnabled()) {
			Log.e(MCALOGGER_MCA, errorMessage);
		}
	}

	/**
	 * Exceptions logger
	 * 
	 * @param exc
	 *            Exception being thrown in the application
	 */
	public static void logException(final Exception exc) {
		if (isEnabled()) {
			// The exception class becomes the log tag, and each stack frame is logged on its own
			// line at warn level.
			Log.e(exc.getClass().toString(), exc.toString());
			StackTraceElement[] sTrace = exc.getStackTrace();
			for (int i = 0; i < sTrace.length; i++) {
				Log.w(
						sTrace[i].getClassName(),
						MCALOGGER_FILENAME + sTrace[i].getFileName()
								+ MCALOGGER_NEXTLINE + MCALOGGER_METHOD
								+ sTrace[i].getMethodName() + MCALOGGER_NEXTLINE
								+ "LineNumber " + sTrace[i].getLineNumber());
			}
		}
	}

	/**
	 * DEBUG solo
	 * 
	 * @param errorMessage
	 */
	public static void logHelp(final String errorMessage) {
		// Null messages are skipped here only. The other methods pass the message straight to Log.
		if (isEnabled() && errorMessage != null) {
			Log.e(MCALOGGER_MCA, errorMessage);
		}
	}

	/**
	 * DEBUG solo para WS
	 * 
	 * @param message
	 */
	public static void logWebService(final String message) {
		if (isEnabled()) {
			Log.d(MCALOGGER_WEBSERVICE, message);
		}
	}

	/**
	 * Logs a message under the given tag
	 * 
	 * @param Tag
	 * @param message
	 */
	public static void logWithTag(final String Tag, final String message) {
		if (isEnabled()) {
			// The given tag is prefixed with "MCALogger: " so these entries can be filtered
			// together.
			Log.e(MCALOGGER_MCALOGGER + Tag, message);
		}
	}

	/**
	 * Exceptions logger
	 * 
	 * @param exc
	 *            Exception being thrown in the application
	 */
	public static void logWithTag(final String Tag, final String message, final Exception exc) {
		if (isEnabled()) {
			Log.e(MCALOGGER_MCALOGGER + Tag, exc.getClass().toString(), exc);
			StackTraceElement[] sTrace = exc.getStackTrace();
			for (int i = 0; i < sTrace.length; i++) {
				Log.w(
						MCALOGGER_MCALOGGER + Tag + sTrace[i].getClassName(),
						MCALOGGER_FILENAME + sTrace[i].getFileName()
								+ MCALOGGER_NEXTLINE + MCALOGGER_METHOD
								+ sTrace[i].getMethodName() + MCALOGGER_NEXTLINE
								+ "LineNumber " + sTrace[i].getLineNumber());
			}
		}
	}

}
