package com.evrinia.utils;

/**
 * Utility Class to work with Strings. Helps String replacements similar to StringBuilder Class functionality.
 **/
public class SheridanStringBuilder {
    /**
     * Holds the text being edited. toStringBuilder exposes this same buffer, so any change made
     * through it shows up here.
     */
    StringBuffer sb;

    public SheridanStringBuilder(String myString) {
        this.sb = new StringBuffer(myString);
    }

    /**
     * Replaces the first occurrence of oldStr by newStr.
     * @param oldStr
     * @param newStr
     */
    
    public void replace(String oldStr, String newStr) {
        // An empty oldStr matches at index 0, so newStr gets inserted at the front.
        int oldStringLength = oldStr.length();
        int start = sb.indexOf(oldStr);
        if (start > -1) {
            int end = start + oldStringLength;
            sb.replace(start, end, newStr);
        }
    }

    /**
     * Replaces all occurrences of oldStr by newStr.
     * @param oldStr
     * @param newStr
     */

    public void replaceAll(String oldStr, String newStr) {
        int index = this.sb.indexOf(oldStr);
        int replacementSize = newStr.length();
        int oldSize = oldStr.length();
        // Skipping past the inserted text stops newStr from being matched again. For example,
        // replacing "a" with "aa" in "aa" gives "aaaa". An empty oldStr would loop forever, since
        // it matches at every index.
        while (index != -1) {
            this.sb.replace(index, index + oldSize, newStr);
            index += replacementSize;
            index = this.sb.indexOf(oldStr, index);
        }
    }

    /**
     * Replaces all parts of the string matching a Regular Expression.
     * @param regularExpression
     * @param replacement
     */
    
    public void replaceRegExp(String regularExpression, String replacement) {
        // Uses String.replaceAll semantics, so "$" and "\" in replacement are group references and
        // escapes.
        this.sb.replace(0, this.sb.length(), this.sb.toString().replaceAll(regularExpression, replacement));
    }

    /** Appends a string to the current StringBuffer.
     * @param str
     */
    public void append(String str) {
        sb.append(str);
    }

    @Override
    public String toString() {
        return this.sb.toString();
    }

    public StringBuffer toStringBuilder () {
        return sb;
    }

    public boolean isEmptyString() {
        return sb.length() == 0;
    }

    public boolean contains(String str) {
        int index = sb.indexOf(str);
        return index > -1;
    }
}
