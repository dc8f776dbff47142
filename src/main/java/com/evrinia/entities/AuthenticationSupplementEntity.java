/*
 * Maps an auth_supplement XML document through the Simple XML framework. Because strict defaults
 * to true and every mapping is required, parsing fails when any of the four named elements is
 * missing or when an unknown element appears.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "auth_supplement")
public class AuthenticationSupplementEntity {

	@Element(name = "customer_id")
	private String customerId;

	@Element(name = "device_uid")
	private String deviceUid;

	@Element(name = "auth_type")
	private String authenticationType;

	@Element(name = "supplement_type")
	private String supplementType;

	/**
	 * Inline supplement_data entries become SupplementDataEntity items with no wrapper element;
	 * this list is also required, so at least one entry has to be present.
	 */
	@ElementList(entry = "supplement_data", inline = true)
	private List<SupplementDataEntity> supplementDataList;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	public String getSupplementType() {
		return supplementType;
	}

	public void setSupplementType(String supplementType) {
		this.supplementType = supplementType;
	}

	public List<SupplementDataEntity> getSupplementDataList() {
		return supplementDataList;
	}

	public void setSupplementDataList(
			List<SupplementDataEntity> supplementDataList) {
		this.supplementDataList = supplementDataList;
	}
}
