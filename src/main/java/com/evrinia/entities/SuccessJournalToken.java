package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * A Class used to represent an "Authentication Succeed/Success" response sent from the API  
 *
 */
@Root(name="success", strict=false)
public class SuccessJournalToken {

	// Surrogate ID for the journal that is entitled
	@Element(name="journal_id", required=false)
	private int journalId;
	
	// Internal/Server journal ID
	@Element(name="jid", required=false)
	private String jid;

	// Internal/Server user ID in the DB for the token owner 
	@Element(name="subscription_id", required=false)
	private String subscriberID;	
	
	// An external ID that we can get subscriber user account info correspondent to this ID 
	@Element(name="subscription_externalID", required=false)
	private String subscriptionExternalID;

	// Internal/Server token ID in the DB 
	@Element(name="auth_token_id", required=false)
	private int tokenId;
	
	// Token that will be used to display restricted content to the user
	@Element(name="auth_token", required=false)
	private String token;

	// Now date and time of the journal subscription expiration on the server
	@Element(name="subscription_expiration_datetime", required=false)
	private String subscriptionExpiration;
	
	/**
	 * Reads subscription_description, but the accessors are named getSubscriberDescription and
	 * setSubscriberDescription.
	 */
	@Element(name="subscription_description", required=false)
	private String subscriberDescription;

	/**
	 * Stored as the raw string; no set of allowed values is enforced here.
	 */
	@Element(name="subscription_type", required=false)
	private String subscriptionType;
	
	// The authentication api needed to validate credentials from a member/user
	@Element(name="authentication_api", required=false)
	private String authenticationApi;

	// Version of the authentication api
	@Element(name="authentication_api_version", required=false)
	private String authenticationApiVersion;

	// Grace Period Duration
	@Element(name="grace_period_duration", required=false)
	private int gracePeriod;
	
	// Date and time when the token expires on the server
	@Element(name="expiration_datetime", required=false)
	private String tokenExpiration;

	// Identifier field for a user or an app
	@Element(name="uuid", required=false)
	private String uuid;

	/**
	 * Stays 0 when journal_id is absent. The string form comes separately from jid.
	 */
	public int getJournalId() {
		return journalId;
	}

	public void setJournalId(int journalId) {
		this.journalId = journalId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * Stays 0 when auth_token_id is absent.
	 */
	public int getTokenId() {
		return tokenId;
	}

	public void setTokenId(int tokenId) {
		this.tokenId = tokenId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Both expiration values stay raw strings. Nothing in this class parses or compares them, so
	 * format handling falls to the caller.
	 */
	public String getSubscriptionExpiration() {
		return subscriptionExpiration;
	}

	public void setSubscriptionExpiration(String subscriptionExpiration) {
		this.subscriptionExpiration = subscriptionExpiration;
	}

	public String getTokenExpiration() {
		return tokenExpiration;
	}

	public void setTokenExpiration(String tokenExpiration) {
		this.tokenExpiration = tokenExpiration;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * An absent grace_period_duration gives 0, which cannot be told apart from a zero-length
	 * period.
	 */
	public int getGracePeriod() {
		return gracePeriod;
	}

	public void setGracePeriod(int gracePeriod) {
		this.gracePeriod = gracePeriod;
	}
	
	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}
	
	/**
	 * Backed by the subscription_id element, despite the subscriber name.
	 */
	public String getSubscriberID(){
		return this.subscriberID;
	}
	
	public void setSubscriberID(String subscriberID){
		this.subscriberID = subscriberID;
	}	

	public String getSubscriptionExternalID(){
		return this.subscriptionExternalID;
	}
	
	public void setSubscriptionExternalID(String subscriptionExternalID){
		this.subscriptionExternalID = subscriptionExternalID;
	}
	
	public String getSubscriberDescription(){
		return this.subscriberDescription;
	}
	
	public void setSubscriberDescription(String subscriberDescription){
		this.subscriberDescription = subscriberDescription;
	}	

	public String getAuthenticationApi() {
		return authenticationApi;
	}

	public void setAuthenticationApi(String authenticationApi) {
		this.authenticationApi = authenticationApi;
	}

	public String getAuthenticationApiVersion() {
		return authenticationApiVersion;
	}

	public void setAuthenticationApiVersion(String authenticationApiVersion) {
		this.authenticationApiVersion = authenticationApiVersion;
	}
	
}
