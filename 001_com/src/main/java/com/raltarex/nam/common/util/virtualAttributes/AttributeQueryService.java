/*
 * Resolves the values of one configured attribute query from a database, a web service or, for any
 * other source type, an LDAP store. The constructor clones the query, picks a reader by source
 * type and splits the output pairs into two parallel arrays: fetch names and output names.
 * getAttributeValuesForWS puts input values into the clone's resource path, headers and body,
 * calls the reader, and maps the response or a parsing script's result onto the output names.
 * getAttributeValues puts input values into the query text and turns the reader's rows into one
 * column per output name. Most exits, and both replacement helpers, call closeHandler, which
 * detaches the optional file log handler.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.raltarex.nam.common.datasources.DBDataSourceManager;
import com.raltarex.nam.common.datasources.WSDataSourceManager;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreManager;
import com.novell.nam.common.util.LDAPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.json.JSONObject;

public class AttributeQueryService {

	/**
	 * Name of the data source handed to the reader on every fetch.
	 */
	private String datasourceName;
	/**
	 * Query text taken from the original query and never reassigned, so each call starts its
	 * substitution from the same template.
	 */
	private String query;
	private AttributeReader attributeReader;
	/**
	 * Name part of each output pair, at the same index as its output name in outAttributes.
	 */
	private String fetchAttributeNames[]; // input
	/**
	 * Value part of each output pair, used as the key in the result map; the web-service path
	 * replaces it with a copy that has no "Response_As_Is" entry and no duplicates.
	 */
	private String outAttributes[];

	/**
	 * Set only on Windows hosts; elsewhere it stays null and closeHandler does nothing.
	 */
	private Handler fh;

	/**
	 * Private clone of the query; the web-service path writes the substituted path, headers and
	 * body into it.
	 */
	private AttributeQuery attributeQuery;

	/**
	 * Returns the clone itself, so it shows any substitutions already made by
	 * getAttributeValuesForWS.
	 */
	public AttributeQuery getClonedAttributeQuery() {
		return attributeQuery;
	}

	private final Logger logger = Logger.getLogger(getClass()
			.getName());

	/**
	 * Source type "db" selects DBAttributeReader, "ws" selects WSAttributeReader, and any other
	 * value selects LdapAttributeReader; a null type fails on the first comparison.
	 */
	public AttributeQueryService(AttributeQuery aq,
			JNDIUserStoreManager jnd, DBDataSourceManager dbds, WSDataSourceManager wsds) throws CloneNotSupportedException {
		try {
			// On Windows, log records also go to a fixed stdout.log, appended to; an IOException
			// is printed and construction continues without the handler.
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("windows") >= 0) {
				String pathname = "C:\\Program Files\\Novell\\Tomcat\\logs\\stdout.log";
				fh = new FileHandler(pathname, true);
				// create a formatter
				SimpleFormatter formatter = new SimpleFormatter();
				fh.setFormatter(formatter);
				logger.addHandler(fh);
				logger.setUseParentHandlers(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Later substitutions are written to this clone rather than to aq.
		attributeQuery = (AttributeQuery) aq.clone();
		datasourceName = aq.getDataSourceName();
		query = aq.getQuery();
		if (aq.getDataSourceType().equals("db"))
			attributeReader = new DBAttributeReader(dbds);
		else if ("ws".equals(aq.getDataSourceType())) {
			attributeReader = new WSAttributeReader(wsds);
		}
		else
			attributeReader = new LdapAttributeReader(jnd);
		// Pairs are split by position, e.g. a pair with name "mail" and value "email" at index 0
		// gives fetchAttributeNames[0]="mail" and outAttributes[0]="email".
		fetchAttributeNames = new String[aq.getOutputAttributes().size()];
		outAttributes = new String[aq.getOutputAttributes().size()];
		int count = 0;
		for (AttributeQuery.Pair pair : aq.getOutputAttributes()) {
			fetchAttributeNames[count] = pair.getName();
			outAttributes[count] = (String) pair.getValue();
			count++;
		}
	}

	/**
	 * Returns null when the source type is not "ws" (ignoring case) or the reader returns null,
	 * and throws for any HTTP status other than 200. The map holds every entry of the reader's
	 * record map as a one-element list, plus one entry for each output name.
	 */
	public Map<String, List<Object>> getAttributeValuesForWS(
			SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier, boolean displayEmptyValues, Map<String, List<String>> inputs, boolean test) throws Exception {

		if ("ws".equalsIgnoreCase(attributeQuery.getDataSourceType())) {
			
			
			// The resource path, each header value and the body are each either run as a script
			// ("advanced", ignoring case) or given plain alias replacement.
			String resourcePathType = attributeQuery.getWsResourcePathType();
			String reqBodyType = attributeQuery.getWsReqBodyType();
			String reqBodyContent = attributeQuery.getWsReqBodyContent();
			//Replace Input parameter strings with its values in the Web Service Resource Path, Headers and Request Body content
			if ((query != null) && !query.trim().isEmpty()) {
				if ("advanced".equalsIgnoreCase(resourcePathType)) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("Replace Input params : Java Script type: on: Resource Path API: " + query);
					}
					// The script's first result becomes the path; a null list or a null first
					// element empties it.
					List<String> result = advancedReplaceVirtualInputParams(query, inputs, test);
					if ((result != null) && (result.get(0) != null)) {
						attributeQuery.setQuery(result.get(0));
					}
					else {
						if (logger.isLoggable(Level.INFO)) {
							logger.info("Replace Input params : Java Script type : on: Resource Path API: complete: Result is Empty.");
						}
						attributeQuery.setQuery("");
					}
				} else {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("Replace Input params : Plain Text type: on: Resource Path API: " + query);
					}
					// The path is rewritten only when some configured alias appears in it;
					// otherwise the clone's path is left as it stands.
					if (isInputParamsPresent(query)) {
						attributeQuery.setQuery(replaceVirtualInputParams(query, inputs, test));
					}
				}
			}
			else {
				attributeQuery.setQuery("");
			}
			
			// Headers with an empty name or value are skipped; the others follow the same
			// script-or-plain rule, and the new value is written into the header object.
			if (attributeQuery.getWsHeaders() != null) {
				for (AttributeQuery.HeaderParam hparam : attributeQuery.getWsHeaders()) {
					if (hparam != null) {
						String headerType = hparam.getHeaderValueType();
						if (!hparam.getHeaderName().isEmpty() && !hparam.getHeaderValue().isEmpty()) {
							if ("advanced".equalsIgnoreCase(headerType)) {
								if (logger.isLoggable(Level.INFO)) {
									logger.info("Replace Input params : Java Script type: on: header params: " + hparam.getHeaderName());
								}
								List<String> result = advancedReplaceVirtualInputParams(hparam.getHeaderValue(), inputs, test);
								if ((result != null) && (result.get(0) != null)) {
									hparam.setHeaderValue(result.get(0));
								}
								else {
									if (logger.isLoggable(Level.INFO)) {
										logger.info("Replace Input params : Java Script type : on: header params: " + hparam.getHeaderName() + " complete: Result is Empty.");
									}
									hparam.setHeaderValue("");
								}
							}
							else {
								if (logger.isLoggable(Level.INFO)) {
									logger.info("Replace Input params : Plain Text type: on: header params: " + hparam.getHeaderName() + " :" + hparam.getHeaderValue());
								}
								if (isInputParamsPresent(hparam.getHeaderValue())) {
									String newHeaderValue = replaceVirtualInputParams(hparam.getHeaderValue(), inputs, test);
									hparam.setHeaderValue(newHeaderValue);
								}
							}
						}
					}
				}
			}
			
			// A null or blank body becomes "".
			if ((reqBodyContent != null) && !reqBodyContent.trim().isEmpty()) {
				if ("advanced".equalsIgnoreCase(reqBodyType)) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("Replace Input params : Java Script type: on: Request Body Content: " + reqBodyContent);
					}
					List<String> result = advancedReplaceVirtualInputParams(reqBodyContent, inputs, test);
					if ((result != null) && (result.get(0) != null)) {
						attributeQuery.setWsReqBodyContent(result.get(0));
					}
					else {
						if (logger.isLoggable(Level.INFO)) {
							logger.info("Replace Input params : Java Script type : on: Request Body Content: complete: Result is Empty.");
						}
						attributeQuery.setWsReqBodyContent("");
					}
				}
				else {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("Replace Input params : Plain Text type: on: Request Body Content: " + reqBodyContent);
					}
					if (isInputParamsPresent(reqBodyContent)) {
						attributeQuery.setWsReqBodyContent(replaceVirtualInputParams(reqBodyContent, inputs, test));
					}
				}
			}
			else {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Replace Input params : Java Script type : on: Request Body Content: complete: Result is Empty.");
				}
				attributeQuery.setWsReqBodyContent("");
			}
			
			//Fetch attributes from the response of Web service call
			Map<String, Object> records;
			// A reader failure detaches the log handler before it is rethrown to the caller.
			try {
				records = attributeReader.fetchAttributes(
					datasourceName, attributeQuery, fetchAttributeNames,
					sslConnectionSocketFactory, isOverrideHostNameVerifier);
			} catch (Exception e) {
				closeHandler();
				throw e;
			}
			if (records == null) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Web Service call Results are null");	
				}
				closeHandler();
				return null;

			}
			// statusCode is unboxed, so the reader's map must contain it; "Response_As_Is" holds
			// the raw response text given to the parsing function.
			int statusCode = (Integer) records.get("statusCode");
			String reasonPhrase = (String)records.get("reasonPhrase");
			String responseParsingFn = attributeQuery.getWsResParsingFn();
			Map<String, List<Object>> attrs = new LinkedHashMap<>();
			String responseContent = (String)records.get("Response_As_Is");
			// Each reader entry, including status, reason and raw response, is copied into the
			// result as a one-element list.
			for (Map.Entry e : records.entrySet()) {
				List<Object> tmp = new ArrayList<Object>();
				tmp.clear();
				tmp.add(e.getValue());
				attrs.put((String)e.getKey(), tmp);
			}
			
			//Drop the raw response entry from the output attribute names
			LinkedHashSet <String> updatedOutAttributes = new LinkedHashSet<String>();
			int j = 0;
			for(int i=0; i < outAttributes.length; i++){
				if (outAttributes[i].equals("Response_As_Is"))
					continue;
				updatedOutAttributes.add(outAttributes[i]);
			}
			outAttributes = new String[updatedOutAttributes.size()];
			outAttributes = updatedOutAttributes.toArray(outAttributes);			
			
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Response Parsing function type selected: " + attributeQuery.getWsResParsingSelectedFn());
			}
			// The parsing function runs only on status 200 with a non-empty function, and it
			// receives the raw response text.
			if ((statusCode == 200) && (responseParsingFn != null) && (!responseParsingFn.isEmpty())){
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Web Service call Success with status code: " + statusCode + ". Executing Response Parsing Function.");
				}

				List<String> result = VirtualAttrScriptEngine.runJavaScript(responseParsingFn, attributeQuery.getDataInputs(), inputs, test, true, responseContent);
				// A null script result maps every output name to null.
				if (result == null) {
					if (outAttributes.length > 0) {
						for (String mappingattributeName : outAttributes) {
							attrs.put(mappingattributeName, null);
						}
					}
					closeHandler();
					return attrs;
				}
				// A single result that starts with "{" and parses as JSON is spread over the
				// output names by key, e.g. {"a":1} with outputs [a, b] gives a=[1], b=null.
				if (result.size() == 1) {
					String res = result.get(0);
					res = (res == null)?"":res;
					boolean isValidJSON = isValidJSON(res);
					if (isValidJSON) {
						JSONObject resJSON = new JSONObject(res);
						for (String outAttr : outAttributes) {
							List<Object> tmp = new ArrayList<Object>();
							tmp.clear();
							if (resJSON.has(outAttr)) {
								tmp.add(resJSON.get(outAttr));
								attrs.put(outAttr, tmp);
							}
							else {
								attrs.put(outAttr, null);
							}
						}
					}
					else {
						// Any other single result, with one pair of surrounding double quotes
						// removed, goes to the first output name, and the rest map to null;
						// "\"x\"" gives x.
						boolean strAssigned = false;
						for (String mappingattributeName : outAttributes) {
							if (strAssigned == false) {
								strAssigned = true;
								List<Object> tmp = new ArrayList<Object>();
								tmp.clear();
								if (res.startsWith("\"") && res.endsWith("\"")) {
									res = res.substring(1, res.length() - 1);
								}
								tmp.add(res);
								attrs.put(mappingattributeName, tmp);
							}
							else {
								attrs.put(mappingattributeName, null);
							}
						}
					}
				}
				else {
					// Several results are assigned by position: extra results are dropped, outputs
					// left without a result map to null, and a null result becomes "". For
					// example, 2 results with 3 outputs leave the third output null.
					int index = 0;
					for( String res : result) {
						if (index < outAttributes.length) {
							List<Object> tmp = new ArrayList<Object>();
							tmp.clear();
							if (res != null && res.startsWith("\"") && res.endsWith("\"")) {
								res = res.substring(1, res.length() - 1);
							}
							tmp.add((res == null)?"":res);
							String mappingattributeName = outAttributes[index];
							attrs.put(mappingattributeName, tmp);
							index++;
						}
					}
					for (int i = index ; i < outAttributes.length ; i++) {
						String mappingattributeName = outAttributes[i];
						attrs.put(mappingattributeName, null);
					}
				}
			}
			else {
				// Any non-200 status ends here with an exception; the reason phrase is appended
				// only when it is not blank.
				if (statusCode != 200) {
					closeHandler();
					throw new Exception("Web Service call failed with HTTP Status " + statusCode + ((reasonPhrase.trim().isEmpty())? "":(" - "+reasonPhrase)) + ". Response Parsing function if available, will be executed only if Web Service call is Success.");
				}
				// Status 200 without a parsing function maps every output name to null.
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Response Parsing function is not available");
				}
				if (outAttributes.length > 0) {
					for (String mappingattributeName : outAttributes) {
						attrs.put(mappingattributeName, null);
					}
				}
			}			
			// Values are masked in the log: a blank value is shown as a space, and any other
			// value, null included, as "xxxx".
			if (logger.isLoggable(Level.INFO)) {
				int numEntries = 0;
				StringBuilder sb = new StringBuilder();
				sb.append("Attribute Query Web Service Result====== : [");	
	           Map<String, List<String>> newMap=VirtualAttributeUtil.getStringList(attrs);
				for (Map.Entry<String,List<String>> entry : newMap.entrySet()){
					sb.append("( ");
					sb.append(entry.getKey());
					sb.append(":");
					List<String> values=entry.getValue();
					for (int i=0; i < values.size(); i++) {
						String val = values.get(i);
						if ((val != null) && val.trim().isEmpty()) {
							sb.append(" ");
						}
						else {
							sb.append("xxxx");
							}
						if (i != entry.getValue().size() - 1) {
							sb.append(",");
						}
					}
					sb.append(") ");
					if (numEntries != attrs.entrySet().size() - 1) {
						sb.append(",");
					}
					numEntries++;
				}
				sb.append("]");
				logger.info(sb.toString());
				closeHandler();				
			}
			closeHandler();

			return attrs;
			}
		else {
			return null;
		}
	}

	
	/**
	 * True when any configured alias occurs literally in the string; false when no inputs are
	 * configured.
	 */
	private boolean isInputParamsPresent(String userString){
		if (this.attributeQuery.getDataInputs() != null) {
			for (VirtualAttributeInputParam virtualAttributeInputParam : this.attributeQuery.getDataInputs()) { 
				String aliasName = virtualAttributeInputParam.getAliasName();
				if (userString.contains(aliasName))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Each key of inputs is placeholder text in the query, and its value replaces it. The result
	 * maps each output name to its column of values, in row order. When there are no rows, it
	 * holds empty lists if displayEmptyValues is set, and otherwise null.
	 */
	public Map<String, List<Object>> getAttributeValues(
			Map<String, Object> inputs, boolean displayEmptyValues)
			throws Exception {
		// queryDup receives the values, while logQuery receives "xxxx" for each key, so input
		// values never reach the log.
		String queryDup = new String(query);

		String logQuery = queryDup;
		String[] fetchInputs = fetchAttributeNames;
		// For databases, placeholders become "?" parameters in order of appearance, and
		// fetchInputs carries their values instead of attribute names.
		if (attributeReader instanceof DBAttributeReader) {
			// An input that stands for a whole value, quoted or not, becomes a statement parameter
			List<String> params = new ArrayList<String>();
			if (!inputs.isEmpty()) {
				// The first alternative matches a placeholder together with its enclosing single
				// quotes, and the second matches a bare one. For example, "uid='$U' and n=$N"
				// becomes "uid=? and n=?" with params [value of $U, value of $N].
				String keys = inputs.keySet().stream().map(Pattern::quote).collect(Collectors.joining("|"));
				Matcher matcher = Pattern.compile("'(" + keys + ")'|(" + keys + ")").matcher(queryDup);
				StringBuffer sb = new StringBuffer();
				while (matcher.find()) {
					String value = inputs.get((matcher.group(1) != null) ? matcher.group(1) : matcher.group(2)).toString();
					// A bare placeholder preceded by an odd number of apostrophes lies inside a
					// literal, e.g. '%$U%' with O'Neil becomes '%O''Neil%'. The doubled quotes
					// keep the count even for later matches.
					if ((matcher.group(2) != null) && (queryDup.substring(0, matcher.start()).chars().filter(c -> c == '\'').count() % 2 == 1)) {
						// inside a longer literal the value stays text, its quotes doubled
						matcher.appendReplacement(sb, Matcher.quoteReplacement(value.replace("'", "''")));
					} else {
						params.add(value);
						matcher.appendReplacement(sb, "?");
					}
				}
				queryDup = matcher.appendTail(sb).toString();
			}
			// With no inputs, params is empty and the statement is run with no bound values.
			fetchInputs = params.toArray(new String[params.size()]);
		}
		// For other readers the value text goes straight into the query, filter-escaped first for
		// LDAP; replaceAll reads the key as a regular expression, while the value is quoted so
		// that it is taken literally.
		for (Map.Entry<String, Object> entry : inputs.entrySet()) {
			String value = entry.getValue().toString();
			if (attributeReader instanceof LdapAttributeReader) {
				value = LDAPUtil.escapeFilterValue(value);
			}
			if (!(attributeReader instanceof DBAttributeReader)) {
				queryDup = queryDup.replaceAll(entry.getKey(), Matcher.quoteReplacement(value));
			}
			logQuery = logQuery.replaceAll(entry.getKey(), "xxxx");
		}
		
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Executing query:" + logQuery);
		}
		List<List<Object>> records;
		try {
			records = attributeReader.fetchAttributes(
				datasourceName, queryDup, fetchInputs);
		} catch (Exception e) {
			closeHandler();
			throw e;
		}

		// The first row's column count must equal the number of output names, or the call fails.
		if (records.size() > 0) {
			List<List<Object>> attrValues = new ArrayList<List<Object>>();

			if (records.get(0).size() != outAttributes.length) {
				closeHandler();
				throw new Exception("Number of fields in the record is "
						+ records.get(0).size()
						+ " but configured mapping field size is "
						+ outAttributes.length);
			}

			// Rows are turned into columns, e.g. [[a1,b1],[a2,b2]] becomes [[a1,a2],[b1,b2]], and
			// each column is matched to an output name by position.
			for (int i = 0; i < records.get(0).size(); i++) {
				attrValues.add(new ArrayList());
			}

			for (int row = 0; row < records.size(); row++) {
				for (int count = 0; count < records.get(0).size(); count++) {
					attrValues.get(count).add(records.get(row).get(count));
				}
			}

			int count = 0;
			Map<String, List<Object>> attrs = new LinkedHashMap<String, List<Object>>();
			for (String mappingattributeName : outAttributes) {
				attrs.put(mappingattributeName, attrValues.get(count++));
			}
			if (logger.isLoggable(Level.INFO)) {
				int numEntries = 0;
				StringBuilder sb = new StringBuilder();
				sb.append("Attribute Query Result====== : [");	
	           Map<String, List<String>> newMap=VirtualAttributeUtil.getStringList(attrs);
				for (Map.Entry<String,List<String>> entry : newMap.entrySet()){
					sb.append("( ");
					sb.append(entry.getKey());
					sb.append(":");
					List<String> values=entry.getValue();
					for (int i=0; i < values.size(); i++) {
						sb.append("xxxx");
						if (i != entry.getValue().size() - 1) {
							sb.append(",");
						}
					}
					sb.append(") ");
					if (numEntries != attrs.entrySet().size() - 1) {
						sb.append(",");
					}
					numEntries++;
				}
				sb.append("]");
				logger.info(sb.toString());
				closeHandler();				
			}
			closeHandler();

			return attrs;

		} else {
			// With no rows, displayEmptyValues gives each output name an empty list; otherwise the
			// result is null.
			if (displayEmptyValues && outAttributes != null
					&& outAttributes.length >= 0) {
				Map<String, List<Object>> map = new LinkedHashMap<String, List<Object>>();
				for (String mappingattributeName : outAttributes) {
					map.put(mappingattributeName, new ArrayList());
				}
				closeHandler();				
				return map;
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Query output:Empty");
			}
			closeHandler();			
			return null;

		}
	}
	
	/**
	 * Only text starting with "{" is parsed with Jackson, so a JSON array counts as not valid; any
	 * parse failure returns false.
	 */
	private boolean isValidJSON(final String res) {
		if (!res.startsWith("{")) {
			return false;
		}
		try {
			final ObjectMapper mapper = new ObjectMapper();
			mapper.readTree(res);
			return true;
		} catch(final IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Turns newline, carriage return and double quote into their backslash escapes, e.g. a"b
	 * becomes a\"b.
	 */
	private static String escapeEscapeCharacters(String mess) {
		mess = mess.replace("\n", "\\n");
		mess = mess.replace("\r", "\\r");
		mess = mess.replace("\"", "\\\"");
		return mess;
	}
	
	/**
	 * Runs the text as a script with the configured inputs and no response text. The log shows one
	 * "xxxx" per result, bracketed when there are several; a null result leaves the log text
	 * empty.
	 */
	private List<String> advancedReplaceVirtualInputParams(String userInputString, Map<String, List<String>> inputs, boolean test) throws Exception  {
		List<String> result = VirtualAttrScriptEngine.runJavaScript(userInputString, attributeQuery.getDataInputs(), inputs, test, true, "");
		String logRes = "";
		try {
			for (String res : result) {
				logRes += ",xxxx";
			}
			if (logRes.length() > 1) {
				if (result.size() > 1)
					logRes = "["+logRes.substring(1)+"]";
				else
					logRes = logRes.substring(1);
			}
		}
		catch (Exception e) {
		}
		if (logger.isLoggable(Level.INFO)) {
		    logger.info("Running Script : complete : Results : " + logRes);
		}
		closeHandler();
		return result;
	}
	
	/**
	 * Each configured alias found in the text is replaced everywhere by its first value, using
	 * test values when test is set and caller values otherwise. It is replaced by "" when there
	 * are no values or the first value is empty.
	 */
	private String replaceVirtualInputParams(String userInputString, Map<String, List<String>> paramValues, boolean test) {
		String userInputStringDup = new String(userInputString);
		String logUserInputStr = userInputStringDup;
		StringBuffer logUserInputStr2 = new StringBuffer();
		if (this.attributeQuery.getDataInputs() != null) {
			for (VirtualAttributeInputParam virtualAttributeInputParam : this.attributeQuery.getDataInputs()) {
				String key = virtualAttributeInputParam.getAliasName();
				String key1 = key; //unescaped alias, used to look up the values in paramValues
				if (userInputString.indexOf(key) > -1) {
					// A leading brace is escaped for the regex, so alias {uid} is matched by
					// \{uid}; key1 keeps the plain alias for the lookup in paramValues.
					if (key.startsWith("{")) {
						key = "\\" + key; 
					}
					// Records alias -> token id for the input-parameter log.
					logUserInputStr2.append(virtualAttributeInputParam.getAliasName() + " -> " + virtualAttributeInputParam.getTokenid() + "\n");
	
					List<String> values = null;
					
					if (test) {
						values = virtualAttributeInputParam.getTestValues();//use test values for testing
					} else {
						if (paramValues != null && paramValues.get(key1) != null)
							values = paramValues.get(key1);
					}
					
					if ((values == null) || values.isEmpty() || (values.get(0).length() == 0))
						userInputStringDup = userInputStringDup.replaceAll(key, "");
					else 
						userInputStringDup = userInputStringDup.replaceAll(key, Matcher.quoteReplacement(values.get(0)));
					logUserInputStr = logUserInputStr.replaceAll(key,"xxxx");
				}
			}
		}
		if (logger.isLoggable(Level.INFO)) {
		    logger.info("Input parameter map :\n" + logUserInputStr2);
		    logger.info("Replace Input params : Plain Text: Complete: Results : " + logUserInputStr);
		}
		closeHandler();
		return userInputStringDup;
	}
	
	
	/**
	 * Closes the file handler and removes it from the logger, logging any failure at INFO instead
	 * of throwing. fh is not cleared, so every call repeats both steps.
	 */
	public void closeHandler(){
		if(fh!=null){
			try{
			fh.close();
			logger.removeHandler(fh);
			}catch(Exception e){
				logger.info(e.getMessage());
			}
		}
	}

}
