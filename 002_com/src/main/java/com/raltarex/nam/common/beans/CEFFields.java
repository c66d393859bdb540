/*
 * Models one CEF record as the seven header fields plus an Extension with the key-value part, and
 * supplies the enum and constants used to build its text. getCEFHeader writes fixed values into
 * the version, vendor, product and device-version fields, then joins all seven header fields with
 * the pipe delimiter. For that reason eventID, description and severity should be set before it is
 * called. The Jackson annotations drop unknown JSON properties on reading and fix the order of the
 * listed properties on writing.
 */
package com.raltarex.nam.common.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Bean which captures the common fields of CEF format: the CEF header
 * fields and an Extension bean with the name value pairs of the extension.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({ "cefVersion", "deviceVendor", "deviceProduct",
		"deviceVersion", "eventID", "description", "severity", "extension" })
public class CEFFields {

	// Each outcome carries its text for the extension; most are lower case, while ACCESS_DENIED
	// maps to Access Denied with a space and capitals.
	public enum outcome{
		SUCCESS ("success"),
		FAILED("failed"),
		LOCKOUT ("lockout"),
		LOGGEDOUT ("loggedout"),
		ACCESS_DENIED("Access Denied");
		
		private String outcomeVal;
		
		private outcome (String outcomeVal){
			this.outcomeVal = outcomeVal;
		}

		public String getOutcomeVal() {
			return outcomeVal;
		}
	}
	
	// Fields of Extension in CEF log
	public static final String outcomeKey = "outcome=";
	// Each extension key, like outcomeKey above, ends in = so a value appends directly; outcomeKey
	// + SUCCESS's text gives outcome=success, and extensionDelimiter separates pairs.
	public static final String timestampkey = "rt=";
	public static final String clientIpKey = "clientIp=";
	public static final String userkey = "duser=";
	public static final String requestClientApplicationKey = "requestClientApplication=";
	public static final String requestContextKey = "requestContext=";
	public static final String sourceAddressKey = "sourceAddress=";
	public static final String msgKey = "msg=";
	public static final String requestURLKey = "request=";
	public static final String reasonKey = "reason=";
	public static final String deviceIPKey = "deviceIP=";
	public static final String sourceProcessIDKey = "sourceProcessId=";
	public static final String srcKey = "src=";
	public static final String cs1Key = "cs1=";
	public static final String cs2Key = "cs2=";
	public static final String cs3Key = "cs3=";
	public static final String cs4Key = "cs4=";
	public static final String cs1LabelKey = "cs1Label=";
	public static final String cs2LabelKey = "cs2Label=";
	public static final String cs3LabelKey = "cs3Label=";
	public static final String cs4LabelKey = "cs4Label=";
	public static final String deviceExternalIdKey = "deviceExternalId=";
	
	// Severity travels as text, one of 5, 4 or 3 from high to low.
	public static final String highSeverity = "5";
	public static final String mediumSeverity = "4";
	public static final String lowSeverity = "3";
	public static final String delimiter = "|";
	public static final String hostKey = " host ";
	public static final String extensionDelimiter = " ";

	/*
	 * Fields of CEFHeader in CEF log CefVersion|Device Vendor|Device
	 * Product|Device Version| Signature ID|Name|Severity|
	 */
	private String cefVersion;
	private String eventID;
	private String description;
	private String deviceVendor;
	private String deviceProduct;
	private String deviceVersion;
	private String severity;

	// Extension part of the CEF log
	private Extension extension;

	public Extension getExtension() {
		return extension;
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getCefVersion() {
		return cefVersion;
	}

	public void setCefVersion(String cefVersion) {
		this.cefVersion = cefVersion;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeviceVendor() {
		return deviceVendor;
	}

	public void setDeviceVendor(String deviceVendor) {
		this.deviceVendor = deviceVendor;
	}

	public String getDeviceProduct() {
		return deviceProduct;
	}

	public void setDeviceProduct(String deviceProduct) {
		this.deviceProduct = deviceProduct;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	// With eventID 100, description Login and severity 5 this returns
	// CEF:0|NAM|IDP|4.5.3|100|Login|5, and an unset field appears as the text null. Because
	// Jackson also treats this as a getter, serializing the bean calls it too and overwrites the
	// four fixed fields.
	public String getCEFHeader() {
		
		// Hardcoding the values for the following fields.
		setCefVersion("CEF:0");
		setDeviceVersion("4.5.3");
		setDeviceProduct("IDP");
		setDeviceVendor("NAM");
		
		return getCefVersion() + delimiter + getDeviceVendor() + delimiter
				+ getDeviceProduct() + delimiter + getDeviceVersion()
				+ delimiter + getEventID() + delimiter + getDescription()
				+ delimiter + getSeverity();
	}
}
