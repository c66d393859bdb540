package com.raltarex.nam.common.util.virtualAttributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;
import org.openjdk.nashorn.internal.runtime.JSONListAdapter;

/**
 * This class if responsible for running the script defined for virtual
 * attribute with the given inputs using javascript engine of Java
 */
public class VirtualAttrScriptEngine {

	private static final Logger logger = Logger
			.getLogger(VirtualAttrScriptEngine.class.getName());
	
	private static boolean webServiceType = false;

	/**
	 * This method is responsible for doing the job of running the javascript
	 * code defined for virtual attribute
	 * @param script Javascript code for virtual attribute
	 * @param inputParams Parameter for java script function
	 * @param paramValues Values of parameters for java script function
	 * @param test Flag to indicate if the calling is is from preview feature of virtual attributes
	 * @param webService Flag to indicate if the calling is is from virtual attributes of webservice/REST type
	 * @param webServiceResponseContent Input response text specified in the virtual attribute definition
	 * for webservice/REST type virtual attributes
	 * @return The result of javascript function.
	 * @throws Exception
	 */
	public static List<String> runJavaScript(String script,
			List<VirtualAttributeInputParam> inputParams,
			Map<String, List<String>> paramValues, boolean test, boolean webService, String webServiceResponseContent)
			throws Exception {
		
		// The flag is stored in a static field shared by every caller of this class.
		webServiceType = webService;
		
		// Opens the optional file log handler used while the script is parsed; it is closed again
		// once the parameter names are known.
		Handler fh = setHandler();
		
		try {
			if (logger.isLoggable(Level.INFO))
				logger.info("In javascript Engine");
			List<String> result = new ArrayList<String>();
			ScriptEngineManager factory = new ScriptEngineManager();
			ScriptEngine engine = factory.getEngineByName("nashorn");

			if (script == null || script.isEmpty()) {
				throw new Exception(
						"Passed script is empty!");
			}

			// Parameter names come from the script's own main signature, not from inputParams, so
			// their order decides the order of arguments passed to main.
			List<String> paramNames = analyseScript(script);
			
			closeHandler(fh);

			LinkedHashMap<String, String> funcInput = getInputParamValues(
					paramNames, inputParams, paramValues, test, webService);
			String scriptStr = "";
			String scriptInpPrmStr = "";
			
			String respAsIsLog = "";
			String responseAsIs = "Response_As_Is";
			// Each main parameter becomes a global variable whose value is already a script
			// literal, e.g. values ["a","b"] give "var p = ['a','b'] ;". A name with no entry in
			// funcInput concatenates as the text null.
			for (String param : paramNames) {
				String value = funcInput.get(param);
				scriptInpPrmStr += "var " + param + " = " + value
						+ " ;\n ";
			}
			// This comes after the parameter loop on purpose: if main also declares
			// Response_As_Is, its earlier null declaration is overwritten here with the response
			// text.
			if(webService){
				if(webServiceResponseContent.trim().isEmpty()){
					scriptInpPrmStr += "var " + responseAsIs + " = '' ; \n";
					respAsIsLog = "\nvar Response_As_Is = ''; \n";
				} else {
					scriptInpPrmStr += "var " + responseAsIs + " = '" + escapeInput(webServiceResponseContent) + "' ;\n ";
					respAsIsLog = "\nvar Response_As_Is = 'xxxx'; \n";
				}
			}
				
			// Loading the helper class is wrapped in try/catch so scripts still run when it cannot
			// be loaded; vaJavaLib then stays undefined.
			scriptStr += "var vaJavaLib ;\ntry{\n\tvar javaLib = Java.type('com.raltarex.nam.common.util.virtualAttributes.lib.java.VAJavaLib');\n\tvaJavaLib = new javaLib();\n}catch(err){}\n";
			
			// main is called before the script text is appended, which works because function
			// declarations are hoisted; the value is read back through the global result.
			scriptStr += "\n var result  = main(";

			Iterator<String> itr = paramNames.iterator();
			while (itr.hasNext()) {
				String paramName = itr.next();
				if (paramName != null) {
					scriptStr += paramName;
				}
				if (itr.hasNext())
					scriptStr += ",";
			}

			// Turns placeholders like {id} in the script body into the plain variable id declared
			// above.
			scriptStr += ");\n\n "+ wsTrim(script, paramNames) ;
			
			// Wrapping the result makes script arrays come back as JSONListAdapter and objects as
			// Map, which the branches below rely on.
			if(webService)
				scriptStr += "\nvar result = Java.asJSONCompatible(result); ";

			Handler scriptHandler = setHandler();
			
			if (logger.isLoggable(Level.INFO))
				logger.info("Script to run is :"
						+ respAsIsLog
						+ scriptStr);

			// Input declarations are prepended only after logging, so the log shows masked 'xxxx'
			// values instead of the real inputs.
			scriptStr = scriptInpPrmStr + scriptStr;
			try {
				engine.eval(scriptStr);
				Object res = engine.get("result");
				String stringify = "stringify";
				// An undefined or null result yields a one-element list holding null, not an empty
				// list.
				if (res == null) {
					result.add(null);
				} else {
					if (res instanceof ScriptObjectMirror) {

						ScriptObjectMirror scriptObject = (ScriptObjectMirror) res;

						if (scriptObject.isArray()) {
							Collection<Object> values = scriptObject.values();

							for (Object obj : values) {
								if(webService && obj instanceof Map) {
									ScriptObjectMirror scriptJson = (ScriptObjectMirror) engine.eval("JSON");
									Object jsonResult = scriptJson.callMember(stringify, obj);
									result.add(jsonResult != null? jsonResult.toString() : null);
								} else {
									result.add(obj != null? obj.toString() : null);
								}
							}
						} else {
							// Outside web service mode a non-array object is rejected; only text
							// or arrays of text are accepted.
							if (webService && scriptObject instanceof Map) {
								ScriptObjectMirror scriptJson = (ScriptObjectMirror) engine.eval("JSON");
								Object jsonResult = scriptJson.callMember(stringify, scriptObject);
								result.add(jsonResult != null? jsonResult.toString() : null);
							} else {
								throw new Exception(
										"Only text or array of text is allowed to be returned from the script function ");
							}
						}
					} else {
						if(webService && res instanceof JSONListAdapter){
							for (int index = 0; index < ((JSONListAdapter) res).size(); index ++) {
								Object arrElem = ((JSONListAdapter) res).get(index);
								String itemResult = processArrayResponse(arrElem, engine);
								result.add(itemResult != null? itemResult.toString() : null);
							}
						} else {
							result.add(res != null? res.toString() : null);
						}
					}
				}

			} catch (ScriptException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.severe("Error during running script :"
							+ e.getMessage());
				e.printStackTrace();
				String mess = e.getMessage();
				// Newlines become \n and double quotes become \" so the message stays on one line.
				mess = escapeEscapeCharacters(mess);
				closeHandler(scriptHandler);
				throw new Exception(mess);
			}
			if (logger.isLoggable(Level.INFO))
				logger.info("Running script : complete ");
			
			closeHandler(scriptHandler);

			return result;
		} catch (Exception e) {
			closeHandler(fh);
			Handler errorHandler = setHandler();

			if (logger.isLoggable(Level.SEVERE))
				logger.severe("Exception during script execution :"
						+ e.getMessage());
			e.printStackTrace();
			closeHandler(errorHandler);
			throw e;
		}
	}
	
	/**
	 * Converts one element of a JSON-compatible array: objects become JSON text, nested arrays are
	 * rebuilt recursively. Strings inside nested arrays are not quoted, e.g. [["x",{"k":2}]] gives
	 * [x,{"k":2}].
	 */
	public static String processArrayResponse(Object arrElem, ScriptEngine engine) throws ScriptException{
		if(arrElem instanceof Map) {
			ScriptObjectMirror scriptJson = (ScriptObjectMirror) engine.eval("JSON");
			Object jsonResult = scriptJson.callMember("stringify", arrElem);
			return jsonResult != null? jsonResult.toString() : null;
		} else if(arrElem instanceof JSONListAdapter){
			StringBuffer sbInnerRes = new StringBuffer();
			sbInnerRes.append("[");
			for (int indInner = 0; indInner < ((JSONListAdapter) arrElem).size(); indInner ++) {
				Object innerElem = ((JSONListAdapter) arrElem).get(indInner);
				String innerResult = processArrayResponse(innerElem, engine);
				sbInnerRes.append(innerResult);
				if(indInner < ((JSONListAdapter) arrElem).size() - 1){
					sbInnerRes.append(",");
				}
			}
			sbInnerRes.append("]");
			return sbInnerRes.toString();
		} else {
			return arrElem != null? arrElem.toString() : null;
		}
	}
	
	

	/**
	 * Entry point for running javascript code
	 * @param script javascript code for virtual attribute
	 * @param inputParams Name of input parameters for the javascript function
	 * @param paramValues Values for input parameters for the javascript function
	 * @return The result of javascript function.
	 * @throws Exception
	 */
	public static List<String> runJavaScript(String script,
			List<VirtualAttributeInputParam> inputParams,
			Map<String, List<String>> paramValues, boolean test)
			throws Exception {
		// Non web service variant: no Response_As_Is variable and no JSON conversion of results.
		return runJavaScript(script, inputParams, paramValues, test, false, "");
	}
	
	/**
	 * This method removes all the extra curly brackets if present around the known parameter names in the given string
	 * @param paramToBeTrimmed String in which the parameter names are trimmed
	 * @param paramNames Name of input parameters for the javascript function
	 */
	private static String wsTrim (String paramToBeTrimmed, List<String> paramNames){
		
		for(String param : paramNames){
			// Example: with paramNames [id], "x={id}" becomes "x=id".
			if(paramToBeTrimmed.indexOf("{" + param + "}") >= 0){
				paramToBeTrimmed = paramToBeTrimmed.replaceAll("\\{" + param + "}", param);
			}
		}
		return paramToBeTrimmed;
	}
	
	/**
	 * This method prepare the input parameters values for the java script function
	 * @param paramNames Name of input parameters for the javascript function
	 * @param inputParams Input parameter definitions of the virtual attribute
	 * @param paramValues Values of the parameters keyed by their alias name
	 * @param test Flag to indicate if the calling is is from preview feature of virtual attributes
	 * @param webService Flag to indicate if the calling is is from virtual attributes of webservice/REST type
	 * @return Map is formed with input parameters as key and value as value to those parameters.
	 * This map has to be passed to javascript function
	 * @throws Exception
	 */
	private static LinkedHashMap<String, String> getInputParamValues(
			List<String> paramNames,
			List<VirtualAttributeInputParam> inputParams,
			Map<String, List<String>> paramValues, boolean test, boolean webService)
			throws Exception {
		
		LinkedHashMap<String, String> funcInput = new LinkedHashMap<String, String>();
		
		StringBuffer logBuff = new StringBuffer();
		StringBuffer logBuff2 = new StringBuffer();

		// Builds the script literal for every input parameter whose alias, after brace trimming,
		// names a main parameter. Preview calls use the definition's test values instead of
		// paramValues. One value gives 'v', several give ['v1','v2'], none gives ''.
		Handler fh = setHandler();

		if (paramNames != null && paramNames.size() > 0 && inputParams != null && inputParams.size() > 0) {
			for (VirtualAttributeInputParam param : inputParams) {
				List<String> values = null;
				String paramName = param.getAliasName();

				if (test) {
					values = param.getTestValues();
				} else if (paramValues != null && paramValues.get(paramName) != null) {
					values = paramValues.get(paramName);
				}
				// Lets an alias written as {name} match the plain name returned by analyseScript.
				paramName = wsTrim(paramName, paramNames);
				if(paramNames.contains(paramName)){
					String valStr = "";
					String logValStr = "";
					if (values != null && values.size() >= 1) {
						if (values.size() == 1) {
							valStr = "'" + escapeInput(values.get(0)) + "'";
							logValStr = "'xxxx'";
						} else {
							valStr = "[";
							Iterator<String> itr = values.iterator();
							while (itr.hasNext()) {
								String value = itr.next();
								value = escapeInput(value);
								valStr += "'" + value + "'";
								logValStr += "'xxxx'";
								if (itr.hasNext()) {
									valStr += ",";
									logValStr += ",";
								}
							}
							valStr += "]";
							logValStr = "[" + logValStr + "]";
						}
					} else {
						if (logger.isLoggable(Level.INFO))
							logger.info("No value provided for input parameter :" + paramName + "passing it as empty in the script");
						valStr = "''";
						logValStr = valStr;
					}
					funcInput.put(paramName, valStr);
					logBuff.append("var " + paramName + " = " + logValStr + " ; ");
					logBuff2.append(paramName + " -> " + param.getTokenid() + "\n");
				}
			}
			
			// Any main parameter left without a value is an error, except Response_As_Is in web
			// service mode, which runJavaScript declares itself. This check is skipped entirely
			// when inputParams is null or empty.
			if (paramNames.size() > funcInput.size()){
				for (String param : paramNames) {
					if(funcInput.get(param) == null){
						if(webService && "Response_As_Is".equals(param)){
							continue;
						} else {
							closeHandler(fh);
							throw new Exception(
									"No value provided for input parameter :" + param);
						}
					}
				}
			}

		} 
		
		if (logger.isLoggable(Level.INFO))
			logger.info("Input parameter map :\n" + logBuff2);
		
		if (logger.isLoggable(Level.INFO))
			logger.info("Input values to the script are :\n"
					+ logBuff.toString());

			closeHandler(fh);
		
		return funcInput;
	}
	

	/**
	 * Each virtual attribute definition will have to follow a standard
	 * of format. All the function defined inside the script must be created
	 * using Javascript "function" keyword and the function name with which
	 * execution of the script should begin it should be "main" any number of
	 * input parameters can be defined for this main function. This main
	 * function should return a string value or an array of string values.
	 * This method is responsible for extracting the names of the input parameter.
	 * 
	 * 
	 * @param script
	 *            Script code for the virtual attribute
	 * @return List of input parameter names defined for main function of script
	 * @throws Exception
	 */
	private static List<String> analyseScript(String script) throws Exception {

		String errMsg = null;
		List<String> result = new ArrayList<String>();

		try {
			// get the pattern for searching where "main" function starts
			// within the string
			Pattern patrn = Pattern.compile("function(\\s)+main(\\s)*\\(");
			// get the "main" function definition
			int start = getIndexOf(patrn, script);

			if (start == -1) {
				errMsg = "No function with name 'main' present in the script.";
				// Any failure here, including a missing ")", surfaces as the generic message
				// unless errMsg was set.
				throw new Exception();
			}
			// get the string after the "function" keyword
			script = script.substring(start + 8);
			// get the index of start of input param string
			start = script.indexOf("(");
			// get the index of end of input param string
			int end = script.indexOf(")");
			// get only the input param string
			script = script.substring(start + 1, end);

			start = 0;
			// loop through the string to get all the parameter names
			while (start != -1) {

				end = script.indexOf(",");
				String pName;

				if (end != -1) {
					pName = script.substring(start, end);
					script = script.substring(end + 1);
					start = 0;
				} else {
					pName = script.substring(start);
					start = -1;
				}

				if (pName != null && !pName.isEmpty()) {
					pName = pName.trim();
					if(pName.indexOf('{') == 0 && pName.indexOf('}') == pName.length() - 1){
						pName = pName.replace("{", "");
						pName = pName.replace("}", "");
					}
					result.add(pName);
				}
			}
			return result;
		} catch (Exception e) {
			throw new Exception(errMsg == null ? "Error while analysing script" : errMsg);
		}

	}

	public static int getIndexOf(Pattern pattern, String s) {
		Matcher matcher = pattern.matcher(s);
		return matcher.find() ? matcher.start() : -1;
	}

	private static String escapeEscapeCharacters(String mess) {

		mess = mess.replace("\n", "\\n");
		mess = mess.replace("\r", "\\r");
		mess = mess.replace("\"", "\\\"");
		return mess;
	}

	private static String escapeInput(String input) {

		if (input == null)
			return "";
		// Backslashes must be doubled first, or the backslashes added for quotes and line breaks
		// would be doubled too. Example: a'b\ becomes a\'b\\. A null input becomes an empty
		// string.
		input = input.replaceAll("\\\\", "\\\\\\\\");
		input = input.replaceAll("'", "\\\\'");
		input = input.replace("\n", "\\n");
		input = input.replace("\r", "\\r");

		return input;
	}

	private static void closeHandler(Handler fh) {
		if (fh != null) {
			try {
				fh.close();
				logger.removeHandler(fh);
			} catch (Exception e) {
				logger.info(e.getMessage());
			}
		}
	}

	/**
	 * A file handler is attached only on Windows; elsewhere, or if the file cannot be opened, null
	 * is returned, and closeHandler ignores null.
	 */
	private static Handler setHandler() {
		try {
			Handler fh = null;
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
				String pathname = "C:\\Program Files\\Novell\\Tomcat\\logs\\stdout.log";
				fh = new FileHandler(pathname, true);
				SimpleFormatter formatter = new SimpleFormatter();
				fh.setFormatter(formatter);
				logger.addHandler(fh);
				logger.setUseParentHandlers(true);
			}
			return fh;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
