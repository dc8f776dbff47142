/*
 * Reads the text content of a title element into message; @Root is left strict, so unexpected
 * content fails the parse.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

// Just one string simple
@Root(name="title")
public class TitleEntity {

	@Text
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
