/*
 * Records the subscription and authentication details that one journal token carries, together
 * with locally assigned fields. The token constructor copies each value from a SuccessJournalToken
 * and marks the record open. The no-argument constructor leaves every field at its default,
 * including open as false, so a caller must fill the record through the setters. The id, username
 * and ip fields are never set by either constructor.
 */
package com.evrinia.entities;

public class ArticleUsageAuthenticationEntity {

	/**
	 * Local record id that neither constructor assigns; it stays 0 until setId is called.
	 */
	private int id;

	private String jid;

	private int relJournal;     // journal id

	private String subscriptionType; // From Journal Token

	private String subscriberID;     // From Journal Token

	private String subscriptionExternalID;  // From Journal Token

	private String subscriberDescription;   // From Journal Token

	private String subscriptionEndDate; // From Journal Token

	private int gracePeriodDuration;    // From Journal Token

	private String authenticationApi;   // From Journal Token

	private String authenticationApiVersion; // From Journal Token

	/**
	 * Only the token constructor sets this to true; a record built with the no-argument
	 * constructor starts closed.
	 */
	private boolean open;

    /**
     * Username and ip are not carried by the token, so they stay null until their setters are
     * called.
     */
    private String username;

    private String ip;


	/**
	 * Creates an empty record whose fields are all Java defaults: null strings, 0 numbers and open
	 * set to false.
	 */
	public ArticleUsageAuthenticationEntity() {}
	
	// constructor populates values from a successful journal token
	public ArticleUsageAuthenticationEntity(SuccessJournalToken jtoken) {
		// Dereferences jtoken right away, so passing null throws a NullPointerException before any
		// field is set.
		jid= jtoken.getJid();
		relJournal = jtoken.getJournalId();
		subscriptionType = jtoken.getSubscriptionType();
		subscriberID = jtoken.getSubscriberID();
		subscriptionExternalID = jtoken.getSubscriptionExternalID();
		subscriberDescription = jtoken.getSubscriberDescription();
		// The token's expiration value is stored under a different name, subscriptionEndDate.
		subscriptionEndDate = jtoken.getSubscriptionExpiration();
		// The token's grace period is stored as an int, with units as the token gives them.
		gracePeriodDuration = jtoken.getGracePeriod();
		authenticationApi = jtoken.getAuthenticationApi();
		authenticationApiVersion = jtoken.getAuthenticationApiVersion();
		// Marks a record built from a token as open; only setOpen changes this later.
		open = true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getRelJournal() {
		return relJournal;
	}

	public void setRelJournal(int relJournal) {
		this.relJournal = relJournal;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public String getSubscriberID() {
		return subscriberID;
	}

	public void setSubscriberID(String subscriberID) {
		this.subscriberID = subscriberID;
	}

	public String getSubscriptionExternalID() {
		return subscriptionExternalID;
	}

	public void setSubscriptionExternalID(String subscriptionExternalID) {
		this.subscriptionExternalID = subscriptionExternalID;
	}

	public String getSubscriberDescription() {
		return subscriberDescription;
	}

	public void setSubscriberDescription(String subscriberDescription) {
		this.subscriberDescription = subscriberDescription;
	}

	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	public void setSubscriptionEndDate(String subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}
	
	public int getGracePeriodDuration(){
		return gracePeriodDuration;
	}
	
	public void setGracePeriodDuration(int gracePeriodDuration){
		this.gracePeriodDuration = gracePeriodDuration;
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
	
	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
