package com.raltarex.nam.common.util.virtualAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import jdk.nashorn.api.scripting.ScriptObjectMirror;
import jdk.nashorn.internal.runtime.JSONListAdapter;

public class VirtualAttrScriptEngine {
	
	private static final Logger logger = Logger.getLogger(VirtualAttrScriptEngine.class.getName());
	//boolean for differentiation between web service and non web service tokens
	private static boolean webServiceType = false;
	
	
	public static List<String> runJavaScript(String script, List<VirtualAttributeInputParam> inputParams, Map<String, List<String>> paramValues, boolean test,  boolean webServiceType, String webServiceResponseContent) throws Exception
	{
		VirtualAttrScriptEngine.webServiceType = webServiceType;
		try
		{
			if (logger.isLoggable(Level.INFO)) {
				logger.info("In javascript Engine");
			}
			 List<String> result = new ArrayList<String>();;
			 ScriptEngineManager factory = new ScriptEngineManager();
		        // create a JavaScript engine
		     ScriptEngine engine = factory.getEngineByName("nashorn");
		     if(script == null || script.isEmpty())
		    	 throw new Exception("Passed script is empty!");
		     List<String> paramNames = analyseScript(script);
		     LinkedHashMap<String,String> funcInput = getInputParamValues(paramNames, inputParams, paramValues, test);
		     
		     String scriptStr = "";
		     String scriptInpPrmStr = "";
		     String respAsIsLog = "";
		     String responseAsIs = "Response_As_Is";
		     for (String param : paramNames) {
		    	 String value = funcInput.get(param);
		    	 scriptInpPrmStr += "var " + param + " = "+value+" ;\n ";
		     }
		     //Web service type has additional input parameter for 'Response_As_Is', add which here
		     if(webServiceType){
		    	 if(webServiceResponseContent.trim().isEmpty()){
		    		 scriptInpPrmStr += "var " + responseAsIs + " = '' ; \n";
		    		 respAsIsLog += "\nvar "+responseAsIs + " = ''; \n";
		    	 }
		    	 else{
		    		 scriptInpPrmStr += "var " + responseAsIs + " = '"+ escapeInput(webServiceResponseContent)+"' ;\n ";
		    		 respAsIsLog += "\nvar "+responseAsIs + " = 'xxxx'; \n";
		    	 }
		     }

		     scriptStr += "var vaJavaLib ;\ntry{\n" + 
		             "\tvar javaLib = Java.type('com.raltarex.nam.common.util.virtualAttributes.lib.java.VAJavaLib');\n" +  
		             "\tvaJavaLib = new javaLib();\n}catch(err){}\n";

		     scriptStr += "\n var result  = main(" ;
		     Iterator<String> itr = paramNames.iterator();
		     while(itr.hasNext())
		     {
		    	 String paramName = itr.next();
		    	 if(paramName != null)
		    		 scriptStr += paramName ;
		    	 if(itr.hasNext())
		    		 scriptStr += ",";
		     }
		     scriptStr += ");\n\n " + wsTrim(script, paramNames) ;
		     
		     if(webServiceType)
		     	scriptStr += "var result = Java.asJSONCompatible(result); "; 
		     	
		     if (logger.isLoggable(Level.INFO)) {
					logger.info("Script to run is :" + respAsIsLog  + scriptStr);
		     }
		     scriptStr = scriptInpPrmStr+scriptStr;
		     try{
		    	 engine.eval(scriptStr);
			     Object res = engine.get("result");
			     String stringify = "stringify";
			     if(res == null)
			    	 result.add(null);
			     else if(res instanceof ScriptObjectMirror){
					ScriptObjectMirror mirror = (ScriptObjectMirror)res;
					if(mirror.isArray())
					{
						Collection<Object> values = mirror.values();
						Iterator<Object> it = values.iterator();
						while(it.hasNext()){
							Object obj = it.next();
							if(webServiceType && obj instanceof Map){
								ScriptObjectMirror json = (ScriptObjectMirror)engine.eval("JSON");
								Object prop = json.callMember(stringify, mirror);
								result.add(prop != null ? prop.toString() : null);
							}
							else
								result.add(obj != null ? obj.toString() : null);
						}
					}
					else if(webServiceType && mirror instanceof Map){
						ScriptObjectMirror json = (ScriptObjectMirror)engine.eval("JSON");
						Object prop = json.callMember(stringify, mirror);
						result.add(prop != null ? prop.toString() : null);
					}
					else 
						throw new Exception("Only text or array of text is allowed to be returned from the script function ");
				}
			     else if(webServiceType && res instanceof JSONListAdapter) {
					JSONListAdapter adptr = ((JSONListAdapter)res);
					for(int ind =0;ind < ((JSONListAdapter)adptr).size();ind++){
					Object arrElem = ((JSONListAdapter)adptr).get(ind);
					String res1 = processArrayResponse(arrElem, engine);
					result.add(res1 != null ? res1.toString() : null);
					}
				}
				else
				{
					result.add(res != null ? res.toString() : null);
				}
		     }
		     catch(ScriptException e)
		     {
		     	if (logger.isLoggable(Level.SEVERE)) {
					logger.info("Error during running script :" + e.getMessage());
	         	}
		     	e.printStackTrace();
		     	String mess = e.getMessage();
		     	//Some exception messages contain new lines, where js specific escaping for newlines is done.
		     	//if such messages are sent with json in response, json becomes invalid.
		     	//This is why escape charactes present are escaped here.
		     	mess = escapeEscapeCharacters(mess);
		     	throw new Exception(mess);
		     }
		     if (logger.isLoggable(Level.INFO)) {
					logger.info("Running script : complete ");
	         }
		     return result;
		}
		catch(Exception e)
		{
			if (logger.isLoggable(Level.SEVERE)) {
				logger.info("Exception during script execution :" + e.getMessage());
     	    }
			e.printStackTrace();
			throw  e;
		}
			
	 }
	
	
	/*Process the array response of script.*/
	public static String processArrayResponse(Object arrElem, ScriptEngine engine) throws ScriptException {
		if(arrElem instanceof Map){
			
			ScriptObjectMirror json1 = (ScriptObjectMirror)engine.eval("JSON");
			Object json = json1.callMember("stringify", arrElem);
			return (json != null ? json.toString() : null);
		}
		else if(arrElem instanceof JSONListAdapter){
			StringBuffer sbInnerRes = new StringBuffer();
			sbInnerRes.append("[");
			for(int indInner =0;indInner < ((JSONListAdapter)arrElem).size();indInner++){
				Object arrElem1 = ((JSONListAdapter)arrElem).get(indInner);
				String res2 = processArrayResponse(arrElem1,engine);
				sbInnerRes.append(res2);
				if(indInner < ((JSONListAdapter)arrElem).size()-1 ){
					sbInnerRes.append(",");
				}
			}
			sbInnerRes.append("]");
			return sbInnerRes.toString();

		}
		else{
			return arrElem != null ? arrElem.toString() : null;
		}
	}
	
	/*
	 * Evaluates the script as a non web service token.
	 */
	
	 public static List<String> runJavaScript(String script, List<VirtualAttributeInputParam> inputParams, Map<String, List<String>> paramValues, boolean test) throws Exception
	 {
		 return runJavaScript(script,inputParams,paramValues,test,false,""); // false marks this as a non web service evaluation
	 }
	
	private static String wsTrim(String paramToBeTrimmed, List<String> paramNames) {
		for (String param : paramNames) {
			if(paramToBeTrimmed.indexOf("{"+param+"}") >= 0){
				paramToBeTrimmed = paramToBeTrimmed.replaceAll("\\{"+param+"}", param);
			}
		}
		return paramToBeTrimmed;
	}

	private static LinkedHashMap<String,String> getInputParamValues(List<String> paramNames, List<VirtualAttributeInputParam> inputParams, Map<String, List<String>> paramValues, boolean test) throws Exception {
		 LinkedHashMap<String,String> funcInput = new LinkedHashMap<String, String>();
		 StringBuffer logBuff = new StringBuffer();
		 StringBuffer logBuff2 = new StringBuffer();
		 
		 if(paramNames != null && paramNames.size() > 0)
		 {
			 if(inputParams != null && inputParams.size() > 0)
			 {
				 for (VirtualAttributeInputParam param : inputParams) {
				
					 List<String> values = null; 
					 String paramName= param.getAliasName();
					 
					 if(test)
					 {
						 values = param.getTestValues();
					 }
					 else if(paramValues != null && paramValues.get(paramName) != null)
					 {
						 values = paramValues.get(paramName);
					 }
					 
					 paramName= wsTrim(paramName,paramNames);
					 
					 if(paramNames.contains(paramName))
					 {
						 String valStr = "";
						 String logValStr = "";
						 if(values != null && values.size() >= 1)
						 {
							 
							 if(values.size() == 1)
							 {
								 valStr = "'"+ escapeInput(values.get(0)) +"'";  
								 logValStr = "'xxxx'";
							 }
							 else
							 {
								 valStr = "[";
								 Iterator<String> itr = values.iterator();
								 while(itr.hasNext())
								 { 
									 String value = itr.next();
										value = escapeInput(value);
									 valStr += "'"+value + "'";
									 logValStr += "'xxxx'";
									 if(itr.hasNext()){
										 valStr += ",";
										 logValStr += ",";
									 }
								 }
								 valStr += "]";
								 logValStr = "[" + logValStr + "]";
							 }
						 }
						 else
						 {
							 if (logger.isLoggable(Level.INFO)) {
									logger.info("No value provided for input parameter :" + paramName + "passing it as empty in the script");
							 }
							 valStr = "''";
							 logValStr = valStr;
						 }
						 funcInput.put(paramName, valStr);
						 logBuff.append("var " + paramName + " = " + logValStr + " ; " );
						 logBuff2.append(paramName + " -> " + param.getTokenid() + "\n");
					 }
					 
				 }
				 
				// If not all the values are provided then error. Also 'Response As Is' parameter is not validated.
				 if(paramNames.size() > funcInput.size())
				 {
					 Iterator<String> itr =  paramNames.iterator();
					 while(itr.hasNext())
					 {
						 String param = itr.next();
						 if(funcInput.get(param) == null){
							 if(!("Response_As_Is".equals(param) && webServiceType)){
								 	throw new Exception("No value provided for input parameter :" + param);
							 }
						 }
					 }
				 }
				 
			 }
		 }
		 
		 
		 if (logger.isLoggable(Level.INFO)) {
				logger.info("Input parameter map :\n" + logBuff2);
		 }
		 if (logger.isLoggable(Level.INFO)) {
				logger.info("Input values to the script are :\n" + logBuff.toString());
		 }
		 
		 return funcInput;		
	}

	private static List<String> analyseScript(String script) throws Exception
	{
		int start;
		int end;
		String errMsg = null;
		List<String> result = new ArrayList<String>();
		try
		{
			Pattern patrn = Pattern.compile("function(\\s)+main(\\s)*\\(");			
			
			start = getIndexOf(patrn, script);
			
			if(start == -1)
			{
				errMsg = "No function with name 'main' present in the script.";
				throw new Exception();
			}
			else
			{
				script = script.substring(start + 8);
				start = script.indexOf("(");
				end = script.indexOf(")");
				script = script.substring(start+ 1, end);
				start = 0;
							
				while(start != -1)
				{
					end = script.indexOf(",");
					String pName;
					if(end != -1)
					{					
						pName = script.substring(start, end);
						script = script.substring(end + 1);
						start = 0;
					}
					else
					{	
						pName = script.substring(start);
						start = -1;
					}
					
					if( pName != null && !pName.isEmpty()){
						pName = pName.trim();
						if(pName.indexOf('{') == 0 && pName.indexOf('}') == pName.length()-1){
							pName = pName.replace("{", "");
							pName = pName.replace("}", "");
						}
						result.add(pName);
					}
				}	
			 }	
		}
		catch(Exception e)
		{
			throw new Exception(errMsg == null ? "Error while analysing script" : errMsg);
		}
		return result;
	}
	
	public static int getIndexOf(Pattern pattern, String s) {
	    Matcher matcher = pattern.matcher(s);
	    if(matcher.find())
	        return matcher.start();
	    else
	        return -1;
	}

	private static String escapeEscapeCharacters(String mess) {
		mess = mess.replace("\n","\\n");
     	mess = mess.replace("\r","\\r");
     	mess = mess.replace("\"","\\\"");
		return mess;
	}
	
	private static String escapeInput(String input){
		if(input == null)
			return "";
		input = input.replaceAll("\\\\", "\\\\\\\\");
		input = input.replaceAll("'", "\\\\'");
		input = input.replace("\n", "\\n");
		input = input.replace("\r", "\\r");
		return input;
	}
}
