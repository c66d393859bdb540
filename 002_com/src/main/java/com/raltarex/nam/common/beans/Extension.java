/*
 * Holds the extension part of a CEF record, one String per extension key, including four custom
 * string slots each paired with a label. Jackson builds it through the no-argument constructor and
 * the setters, ignoring unknown JSON properties. Code can also fill most fields at once through
 * the long constructor. The duser field is exposed only through getUser and setUser, so its bean
 * property is named user.
 */
package com.raltarex.nam.common.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the read, so a JSON key duser, which matches no
 * setter, is dropped silently.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Extension {
	private String outcome;
	private String timestamp;
	private String clientIp;
	private String duser;
	private String requestClientApplication;
	private String requestContext;
	private String sourceAddress;
	private String requestURL;
	private String msg;
	private String reason;
	private String deviceIP;
	private String deviceExternalId;
	private String sourceProcessID;
	private String src;
	
	/**
	 * cs1 through cs4 are value slots and each csNLabel names its slot; the long constructor fills
	 * only the first two pairs.
	 */
	private String cs1;
	private String cs1Label;
	private String cs2;
	private String cs2Label;
	private String cs3;
	private String cs3Label;
	private String cs4;
	private String cs4Label;
	
	/**
	 * Needed by Jackson, which creates the object empty and then calls the setters.
	 */
	public Extension(){
	}
	/**
	 * Parameters are all Strings and positional, so a swap still compiles; deviceExternalId comes
	 * before src, unlike the field order. sourceProcessID, cs3, cs3Label, cs4 and cs4Label stay
	 * null and need their setters.
	 */
	public Extension(String outcome, String timestamp, String clientIp,
			String duser, String requestClientApplication,
			String requestContext, String sourceAddress, String requestURL,
			String msg, String reason, String deviceIP,
			String deviceExternalId, String src, String cs1, String cs1Label, String cs2,
			String cs2Label) {
		super();
		this.outcome = outcome;
		this.timestamp = timestamp;
		this.clientIp = clientIp;
		this.duser = duser;
		this.requestClientApplication = requestClientApplication;
		this.requestContext = requestContext;
		this.sourceAddress = sourceAddress;
		this.requestURL = requestURL;
		this.msg = msg;
		this.reason = reason;
		this.deviceIP = deviceIP;
		this.deviceExternalId=deviceExternalId;
		this.src = src;
		this.cs1 = cs1;
		this.cs1Label = cs1Label;
		this.cs2 = cs2;
		this.cs2Label = cs2Label;
	}

	/**
	 * sourceProcessID is only ever set through this setter.
	 */
	public String getSourceProcessID() {
		return sourceProcessID;
	}
	public void setSourceProcessID(String sourceProcessID) {
		this.sourceProcessID = sourceProcessID;
	}
	public String getDeviceExternalId() {
		return deviceExternalId;
	}
	public void setDeviceExternalId(String deviceExternalId) {
		this.deviceExternalId = deviceExternalId;
	}
	public String getDeviceIP() {
		return deviceIP;
	}
	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}
	public String getCs1() {
		return cs1;
	}
	public void setCs1(String cs1) {
		this.cs1 = cs1;
	}
	public String getCs1Label() {
		return cs1Label;
	}
	public void setCs1Label(String cs1Label) {
		this.cs1Label = cs1Label;
	}
	public String getCs2() {
		return cs2;
	}
	public void setCs2(String cs2) {
		this.cs2 = cs2;
	}
	public String getCs2Label() {
		return cs2Label;
	}
	public void setCs2Label(String cs2Label) {
		this.cs2Label = cs2Label;
	}
	public String getCs3() {
		return cs3;
	}
	public void setCs3(String cs3) {
		this.cs3 = cs3;
	}
	public String getCs3Label() {
		return cs3Label;
	}
	public void setCs3Label(String cs3Label) {
		this.cs3Label = cs3Label;
	}
	public String getCs4() {
		return cs4;
	}
	public void setCs4(String cs4) {
		this.cs4 = cs4;
	}
	public String getCs4Label() {
		return cs4Label;
	}
	public void setCs4Label(String cs4Label) {
		this.cs4Label = cs4Label;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}

	public String getOutcome() {
		return outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * Reads and writes the duser field under the property name user, for example in Jackson
	 * output.
	 */
	public String getUser() {
		return duser;
	}

	public void setUser(String user) {
		duser = user;
	}

	public String getRequestClientApplication() {
		return requestClientApplication;
	}

	public void setRequestClientApplication(String requestClientApplication) {
		this.requestClientApplication = requestClientApplication;
	}

	public String getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(String requestContext) {
		this.requestContext = requestContext;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Yields the empty string for every instance, whatever the fields hold.
	 */
	@Override
	public String toString() {
		
		return "";
	}

}
