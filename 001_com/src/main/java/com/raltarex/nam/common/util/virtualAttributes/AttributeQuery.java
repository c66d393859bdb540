package com.raltarex.nam.common.util.virtualAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute query of a virtual attribute: the data source it runs against
 * (type "db", "ws" or an LDAP user store), the query, the attributes it
 * fetches with the names they are mapped to, the input parameters and, for a
 * web service, the request and the function that parses the response.
 */
public class AttributeQuery implements Cloneable {

	private String dataSourceName;
	private String dataSourceType;
	private String dataSourceUserName;
	private String dataSourcePassword;
	private String query;
	private List<Pair> outputAttributes = new ArrayList<Pair>();
	private List<VirtualAttributeInputParam> dataInputs = new ArrayList<VirtualAttributeInputParam>();
	private String wsMethod;
	private String wsResourcePathType;
	private List<HeaderParam> wsHeaders = new ArrayList<HeaderParam>();
	private String wsReqBodyType;
	private String wsReqBodyContent;
	private String wsResParsingFn;
	private String wsResParsingSelectedFn;

	/**
	 * An attribute fetched by the query (name) and the name it is mapped to (value).
	 */
	public static class Pair {
		private String name;
		private Object value;

		public Pair(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}
	}

	/**
	 * A header of a web service request; a value of type "advanced" is a
	 * script that computes it from the input parameters.
	 */
	public static class HeaderParam implements Cloneable {
		private String headerName;
		private String headerValue;
		private String headerValueType;

		public HeaderParam(String headerName, String headerValue, String headerValueType) {
			this.headerName = headerName;
			this.headerValue = headerValue;
			this.headerValueType = headerValueType;
		}

		public String getHeaderName() {
			return headerName;
		}

		public String getHeaderValue() {
			return headerValue;
		}

		public void setHeaderValue(String headerValue) {
			this.headerValue = headerValue;
		}

		public String getHeaderValueType() {
			return headerValueType;
		}

		@Override
		public HeaderParam clone() throws CloneNotSupportedException {
			return (HeaderParam) super.clone();
		}
	}

	/**
	 * Copies the query; the copy has its own headers, so that filling in the
	 * input values of one request leaves the query as it was.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AttributeQuery aq = (AttributeQuery) super.clone();
		if (wsHeaders != null) {
			aq.wsHeaders = new ArrayList<HeaderParam>();
			for (HeaderParam header : wsHeaders) {
				aq.wsHeaders.add(header == null ? null : header.clone());
			}
		}
		return aq;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getDataSourceUserName() {
		return dataSourceUserName;
	}

	public void setDataSourceUserName(String dataSourceUserName) {
		this.dataSourceUserName = dataSourceUserName;
	}

	public String getDataSourcePassword() {
		return dataSourcePassword;
	}

	public void setDataSourcePassword(String dataSourcePassword) {
		this.dataSourcePassword = dataSourcePassword;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public List<Pair> getOutputAttributes() {
		return outputAttributes;
	}

	public void setOutputAttributes(List<Pair> outputAttributes) {
		this.outputAttributes = outputAttributes;
	}

	public List<VirtualAttributeInputParam> getDataInputs() {
		return dataInputs;
	}

	public void setDataInputs(List<VirtualAttributeInputParam> dataInputs) {
		this.dataInputs = dataInputs;
	}

	public String getWsMethod() {
		return wsMethod;
	}

	public void setWsMethod(String wsMethod) {
		this.wsMethod = wsMethod;
	}

	public String getWsResourcePathType() {
		return wsResourcePathType;
	}

	public void setWsResourcePathType(String wsResourcePathType) {
		this.wsResourcePathType = wsResourcePathType;
	}

	public List<HeaderParam> getWsHeaders() {
		return wsHeaders;
	}

	public void setWsHeaders(List<HeaderParam> wsHeaders) {
		this.wsHeaders = wsHeaders;
	}

	public String getWsReqBodyType() {
		return wsReqBodyType;
	}

	public void setWsReqBodyType(String wsReqBodyType) {
		this.wsReqBodyType = wsReqBodyType;
	}

	public String getWsReqBodyContent() {
		return wsReqBodyContent;
	}

	public void setWsReqBodyContent(String wsReqBodyContent) {
		this.wsReqBodyContent = wsReqBodyContent;
	}

	public String getWsResParsingFn() {
		return wsResParsingFn;
	}

	public void setWsResParsingFn(String wsResParsingFn) {
		this.wsResParsingFn = wsResParsingFn;
	}

	public String getWsResParsingSelectedFn() {
		return wsResParsingSelectedFn;
	}

	public void setWsResParsingSelectedFn(String wsResParsingSelectedFn) {
		this.wsResParsingSelectedFn = wsResParsingSelectedFn;
	}
}
