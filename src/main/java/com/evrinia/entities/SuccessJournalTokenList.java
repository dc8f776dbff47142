/*
 * Reads a root element into one list of SuccessJournalToken entries that sit directly under it,
 * with no wrapper element.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="root", strict=false)
public class SuccessJournalTokenList {
	
	@ElementList(inline=true)
	private List<SuccessJournalToken> tokenList;

	public List<SuccessJournalToken> getTokenList() {
		return tokenList;
	}

	public void setTokenList(List<SuccessJournalToken> tokenList) {
		this.tokenList = tokenList;
	}
	
	
}
