/*
 * Carries the fields of one audit event through plain getters and setters that check nothing and
 * set no defaults. An unset string or data array is null and an unset number is zero. Each field
 * is independent, so the setters may be called in any order.
 */
package com.novell.nam.common.audit;

/**
 * An audit event of a NAM component: the event id of the event catalogue,
 * its originator, target and sub target, three texts, three values and
 * binary data, which the catalogue entry of the event names.
 */
public class AuditEventBean {

	private long eventId;
	/**
	 * The originator and target strings each pair with a numeric type field that has its own
	 * setter. Nothing links the two, so setting one leaves the other as it was.
	 */
	private String originator;
	private long originatorType;
	private String target;
	private long targetType;
	private String subTarget;
	private String text1;
	private String text2;
	private String text3;
	/**
	 * The three values are longs, so an unset value reads as 0 and cannot be told apart from an
	 * explicit 0.
	 */
	private long value1;
	private long value2;
	private long value3;
	/**
	 * setData stores and getData returns the caller's array itself, so a later change to that
	 * array shows in the bean.
	 */
	private byte[] data;
	private String component;
	private String MIMEHint;

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public long getOriginatorType() {
		return originatorType;
	}

	public void setOriginatorType(long originatorType) {
		this.originatorType = originatorType;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public long getTargetType() {
		return targetType;
	}

	public void setTargetType(long targetType) {
		this.targetType = targetType;
	}

	public String getSubTarget() {
		return subTarget;
	}

	public void setSubTarget(String subTarget) {
		this.subTarget = subTarget;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public long getValue1() {
		return value1;
	}

	public void setValue1(long value1) {
		this.value1 = value1;
	}

	public long getValue2() {
		return value2;
	}

	public void setValue2(long value2) {
		this.value2 = value2;
	}

	public long getValue3() {
		return value3;
	}

	public void setValue3(long value3) {
		this.value3 = value3;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getMIMEHint() {
		return MIMEHint;
	}

	public void setMIMEHint(String MIMEHint) {
		this.MIMEHint = MIMEHint;
	}
}
