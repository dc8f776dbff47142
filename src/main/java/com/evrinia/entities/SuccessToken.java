/*
 * Maps a success element to four optional strings: an auth token, its expiration datetime, a uuid
 * and an open access period description. With strict=false, extra child elements are ignored, and
 * any of the four that is missing stays null.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="success", strict=false)
public class SuccessToken {

	@Element(name="auth_token", required=false)
	private String authToken;
	
	/**
	 * Kept as the raw text of the response; no date parsing happens here, so callers parse it
	 * themselves.
	 */
	@Element(name="expiration_datetime", required=false)
	private String expirationDatetime;

	@Element(name="uuid", required=false)
	private String uuid;

	@Element(name="open_access_period_description", required=false)
	private String openAccessPeriodDescription;
	
	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getExpirationDatetime() {
		return expirationDatetime;
	}

	public void setExpirationDatetime(String expirationDatetime) {
		this.expirationDatetime = expirationDatetime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOpenAccessPeriodDescription() {
		return openAccessPeriodDescription;
	}

	public void setOpenAccessPeriodDescription(String openAccessPeriodDescription) {
		this.openAccessPeriodDescription = openAccessPeriodDescription;
	}
}
