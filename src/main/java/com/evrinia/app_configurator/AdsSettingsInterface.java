/*
 * Common view of an ad unit stored by type in AdsManager.
 */
package com.evrinia.app_configurator;

public interface AdsSettingsInterface {
	public String getAdUnitId();
	public String getType();
}
