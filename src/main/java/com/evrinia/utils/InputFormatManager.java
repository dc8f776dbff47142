package com.evrinia.utils;

import android.content.Context;

import com.evrinia.controllers.SearchController;

public class InputFormatManager {

	/**
	 * Android Context application
	 */
	private final transient Context mContext;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Android Context application
	 */
	public InputFormatManager(final Context context) {
		mContext = context;
	}

	/**
	 * This method collapses runs of white space into single spaces, removes
	 * separator characters surrounded by white space and deletes white spaces
	 * at the beginning and end of the string. Finally it formats the result
	 * as search text.
	 * 
	 * @param inputString
	 * @return
	 */
	public String getFormattedInputString(final String inputString) {
		final String trimmedInputString = removeWhiteSpaceInString(inputString);
		
		// The final formatting is delegated to SearchController with its flag set to true.
		return new SearchController(mContext).formatSearchText(trimmedInputString,true);
	}

	private String removeWhiteSpaceInString(final String inputString) {
		// Every whitespace run becomes a single space, so later patterns only need to handle
		// single spaces.
		String result = inputString.replaceAll("\\s+", " ");
		// A separator run among &, ', %, /, - and spaces, with a space on both sides, collapses to
		// one space: "a - b" becomes "a b". The "+" inside the brackets also matches a literal
		// plus.
		return result.replaceAll("[\\s+]+[&'%/\\s-]+[\\s+]", " ").trim();
	}
}
