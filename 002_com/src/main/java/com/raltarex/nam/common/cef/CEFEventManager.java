/*
 * Turns audit events into CEF text lines, using a catalogue of event records read once from a CSV
 * file when the singleton is first built. For each event, parseMessage finds the catalogue record
 * by event ID. For each field the message carries, it looks up a mapping function by the field's
 * one-letter prefix plus the catalogue's title for that field, and these functions fill an
 * Extension bean. The catalogue's display schema is expanded into the msg text through getField
 * and parseType. The event ID then picks the severity, the outcome and which Extension values are
 * written as escaped key=value pairs after the CEF header.
 */
package com.raltarex.nam.common.cef;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;
import com.raltarex.nam.common.beans.CEFFields;
import com.raltarex.nam.common.beans.Extension;
import com.raltarex.nam.common.beans.NAMMessage;
import com.novell.nam.common.audit.AuditEventBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javaslang.Function1;
import javaslang.Function2;
import javaslang.Function3;
import javaslang.Tuple2;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Instances are made only through getInstance, and the constructor builds the catalogue map once.
 */
public class CEFEventManager {

	private final static Logger logger = Logger.getLogger(CEFEventManager.class.getName());
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static CEFEventManager instance;
	/**
	 * Shared by all instances and filled on the first getMapFn call. Keys are a prefix letter, a
	 * dash and a catalogue title, such as "U-User Identifier". Values are Function2 or Function3
	 * objects that each caller casts to the shape its prefix expects.
	 */
	private static Map<String, Object> mapOfFn = null;
	/**
	 * Keyed by the numeric event ID parsed from the catalogue's hex ID column, so parseMessage can
	 * look it up with getEventId directly.
	 */
	private final Map<Long, LSCRecord> lscMap;
	private CEFEventManager() {
		// The path is fixed, so the catalogue is read from the file system once per process, when
		// getInstance first runs.
		lscMap = loadLSCMap("/etc/nids_en.lsc");
	}
	
	/**
	 * Reads the catalogue as CSV whose columns follow LSCRecord's bean properties. withComments
	 * skips lines starting with the comment marker, and IGNORE_TRAILING_UNMAPPABLE drops extra
	 * trailing columns.
	 */
	private Map<Long, LSCRecord> loadLSCMap(String name) {
		Map<Long, LSCRecord> map = new HashMap<Long, LSCRecord>();
		  InputStream stream = null;

		try {
			stream = new FileInputStream(name);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		CsvMapper mapper = new CsvMapper();
		mapper.enable(CsvParser.Feature.IGNORE_TRAILING_UNMAPPABLE);
		CsvSchema schema = mapper.schemaFor(LSCRecord.class).withComments();
		try {
			 MappingIterator<LSCRecord> lscRecords = mapper.readerFor(LSCRecord.class).with(schema).readValues(stream);
			 // IDs are hex text: an ID column of "002e000a" becomes the key 0x2E000A, which is
			 // 3014666. A later row with the same ID replaces the earlier one. A non-hex ID throws
			 // NumberFormatException, which the IOException handler below does not catch.
			 lscRecords.forEachRemaining(lsc ->  map.put(Long.parseLong(lsc.getEventID(), 16), lsc) );
			
		} catch (IOException e) {
			// Read errors are printed and not rethrown, so the caller gets whatever records were
			// read before the error, possibly none.
			e.printStackTrace();
		}
	    return map;
	}
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized CEFEventManager getInstance() {
		if(instance == null) {
			instance = new CEFEventManager();
		}
		return instance;
	}

	/**
	 * Reads the catalogue as a classpath resource with Apache Commons CSV. Unlike loadLSCMap, keys
	 * are the raw first-column text, so "002e000a" and "2e000a" would be different keys, and each
	 * record keeps all its columns by index.
	 */
	private Map<String,  CSVRecord> loadLSCMapApache(String name) {
		 InputStream stream = NAMMessage.class.getClassLoader().getResourceAsStream(name);
		 Reader reader = new InputStreamReader(stream);
		 	
		 Map<String, CSVRecord> map = new HashMap<String,  CSVRecord>();
		 try {
			 CSVParser parser = new CSVParser(reader, CSVFormat.DEFAULT.withCommentMarker('#'));
	         for (CSVRecord record : parser) {
	                String eventID = record.get(0);
	                map.put(eventID,  record);
	            }
		 } catch (IOException e) {
			 // The error is logged and the map built so far is returned.
			 logger.severe(String.format("cannot load lsc map %s: %s", name, e.getMessage()));
			e.printStackTrace();
		}

         
		 return map;
	}
	 
	/**
	 * Returns null when the event ID is not in the catalogue. Otherwise it returns " host ", the
	 * CEF header, a '|' and the space-separated extension. Mapping functions must run before the
	 * switch below, because the switch reads the Extension values they set.
	 */
	public String parseMessage(AuditEventBean msg)
	{
		Extension evt = new Extension();
		CEFFields cefEvent = new CEFFields();

		long eventID = msg.getEventId();
		// rt is the time of conversion, taken from the clock, not a time carried by the event.
		evt.setTimestamp(parseCurrentTime());
		LSCRecord lsc = getLscMap().get(eventID);
		if (lsc == null) {
			// the catalogue holds what describes an event: without its record it is not converted
			logger.warning("No record in the event catalogue for the audit event " + Long.toHexString(eventID));
			return null;
		}
		cefEvent.setDescription(lsc.getDescription()) ;
		// The ID is rendered as lower-case hex with "00" in front, so 0x2E000A becomes "002e000a".
		// The switch compares against these strings, so an ID with more than six hex digits, such
		// as "0012345678", matches no case.
		cefEvent.setEventID("00" + Long.toHexString(msg.getEventId()));


		/* just start mapping fields */
	    String target = msg.getTarget();
	    String originator = msg.getOriginator();
	    
	    if (originator != null) {
	    	// A null field, or a title with no function in the table, leaves the Extension
	    	// untouched. The cast must match the shape initializeMap stored under the key, or it
	    	// throws ClassCastException.
	    	Function3<String,  Extension,  Long,  String> mapfn = (Function3<String, Extension, Long, String>) getMapFn("B-" + lsc.getOriginatorTitle());
	    	if (mapfn != null) {
	    		mapfn.apply(originator, evt, msg.getOriginatorType());
	    	}
	    }
	    if (target != null) {
	    	Function3<String,  Extension,  Long,  String> mapfn = (Function3<String, Extension, Long, String>) getMapFn("U-" + lsc.getTargetTitle());
	    	if (mapfn != null) {
	    		mapfn.apply(target, evt, msg.getTargetType());
	    	}
	    }
	    String subTarget = msg.getSubTarget();
	    if (subTarget != null) {
	    	// Subtarget and text functions take no type argument, so they are Function2.
	    	Function2<String, Extension,  String> mapfn = (Function2<String, Extension, String>) getMapFn("Y-" + lsc.getSubtargetTitle());
	    	if (mapfn!=null) {
	    		mapfn.apply(subTarget, evt);
	    	}	
	    }
	    String text1 = msg.getText1();
	    if (text1 != null) {
			Function2<String,  Extension, String> fn = (Function2<String, Extension, String>) getMapFn("S-" + lsc.getText1Title());
			if (fn != null) {
				fn.apply(text1, evt);
			}
	    }
	  
	    String text2 = msg.getText2();
	    if (text2 != null) {
			Function2<String,  Extension,  String> fn = (Function2<String, Extension,  String>) getMapFn("T-" + lsc.getText2Title());
			if (fn != null) {
				fn.apply(text2, evt);
			}
	    }
	    
	    String text3 = msg.getText3();
	    if (text3 != null) {
			Function2<String,  Extension,  String> fn = (Function2<String, Extension,  String>) getMapFn("F-" + lsc.getText3Title());
			if (fn != null) {
				fn.apply(text3, evt);
			}
	    }
	    /* Values are signed longs */ 
	    long value1 = msg.getValue1();
	    // A zero value is treated as absent and is never passed to a mapping function.
	    if (value1 != 0) {
			Function3<Long,  Extension,  String,  String> fn = (Function3<Long, Extension, String, String>) getMapFn("1-" + lsc.getValue1Title());
			if (fn != null) {
				fn.apply(value1, evt, lsc.getValue1Type());
			}
	    }
	    											
	    long value2 = msg.getValue2();
	    if (value2 != 0) {
			Function3<Long,  Extension,  String,  String> fn = (Function3<Long, Extension, String, String>) getMapFn("2-" + lsc.getValue2Title());
			if (fn != null) {
				fn.apply(value2, evt, lsc.getValue2Type());
			}

	    }
	    
    	long value3 = msg.getValue3();
    	if (value3 != 0) {
				Function3<Long,  Extension,  String,  String> fn = (Function3<Long, Extension, String, String>) getMapFn("3-" + lsc.getValue3Title());
				if (fn != null) {
					fn.apply(value3, evt, lsc.getValue3Type());
				}
				
		}
    	byte[] data = msg.getData();
    	if (data != null ) {
			// Data functions get the raw bytes plus the catalogue's data type.
			Function3<byte[],  Extension,  String,  String> fn = (Function3<byte[], Extension,  String,  String>) getMapFn("D-" + lsc.getDataTitle());
			if (fn != null) {
				fn.apply(data, evt, lsc.getDataType());
			}
    	}
    	
	    // Built after mapping, but it reads the raw event fields, not the Extension.
	    evt.setMsg(formatDisplayMessage(msg, lsc, data));

		String extension="";
		List<String> extensionList =new ArrayList<String>();
	    // rt and deviceExternalId lead every line. deviceExternalId is set only by the
	    // "B-Originator" function; when that function never ran, the value is written as the text
	    // "null".
	    extensionList.add("rt="+escapeExtensionValue(evt.getTimestamp()));
	    extensionList.add("deviceExternalId="+escapeExtensionValue(evt.getDeviceExternalId()));
	    // Event IDs not listed here get no severity or outcome from this switch, and their
	    // extension holds only rt, deviceExternalId and msg.
	    switch (cefEvent.getEventID()) {
		case "002e0102": // Authenticated On Applications
			cefEvent.setSeverity(CEFFields.lowSeverity);
			// The outcome is set here so that the outcome pair added below has a value.
			evt.setOutcome(CEFFields.outcome.SUCCESS.getOutcomeVal());
			extensionList.add("duser="+escapeExtensionValue(evt.getUser()));
			extensionList.add("src="+escapeExtensionValue(evt.getSrc()));
			extensionList.add("requestContext="+escapeExtensionValue(evt.getRequestContext()));
			extensionList.add("request="+escapeExtensionValue(evt.getRequestURL()));
			extensionList.add("cs2="+escapeExtensionValue(evt.getCs2()));
			extensionList.add("cs2Label="+escapeExtensionValue(evt.getCs2Label()));
			extensionList.add("outcome="+escapeExtensionValue(evt.getOutcome()));
			extensionList.add("requestClientApplication="+escapeExtensionValue(evt.getRequestClientApplication()));
			break;
		case "002e000a": // Login Success
			cefEvent.setSeverity(CEFFields.lowSeverity);
			evt.setOutcome(CEFFields.outcome.SUCCESS.getOutcomeVal());
			extensionList.add("duser="+escapeExtensionValue(evt.getUser()));
			extensionList.add("src="+escapeExtensionValue(evt.getSrc()));
			extensionList.add("cs1="+escapeExtensionValue(evt.getCs1()));
			extensionList.add("cs1Label="+escapeExtensionValue(evt.getCs1Label()));
			extensionList.add("cs2="+escapeExtensionValue(evt.getCs2()));
			extensionList.add("cs2Label="+escapeExtensionValue(evt.getCs2Label()));
			extensionList.add("outcome="+escapeExtensionValue(evt.getOutcome()));
			extensionList.add("requestClientApplication="+escapeExtensionValue(evt.getRequestClientApplication()));
			break;
		case "002e0017":  //Account Locked out 
			cefEvent.setSeverity(CEFFields.highSeverity);
			evt.setOutcome(CEFFields.outcome.LOCKOUT.getOutcomeVal());
			extensionList.add("duser="+escapeExtensionValue(evt.getUser()));
			extensionList.add("src="+escapeExtensionValue(evt.getSrc()));
			extensionList.add("outcome="+escapeExtensionValue(evt.getOutcome()));
			break;			
		case "002e000c": //Login failed
			cefEvent.setSeverity(CEFFields.highSeverity);
			evt.setOutcome(CEFFields.outcome.FAILED.getOutcomeVal());
			extensionList.add("duser="+escapeExtensionValue(evt.getUser()));
			extensionList.add("src="+escapeExtensionValue(evt.getSrc()));
			extensionList.add("cs1="+escapeExtensionValue(evt.getCs1()));
			extensionList.add("cs1Label="+escapeExtensionValue(evt.getCs1Label()));
			extensionList.add("cs2="+escapeExtensionValue(evt.getCs2()));
			extensionList.add("cs2Label="+escapeExtensionValue(evt.getCs2Label()));
			extensionList.add("cs3="+escapeExtensionValue(evt.getCs3()));
			extensionList.add("cs3Label="+escapeExtensionValue(evt.getCs3Label()));
			extensionList.add("cs4="+escapeExtensionValue(evt.getCs4()));
			extensionList.add("cs4Label="+escapeExtensionValue(evt.getCs4Label()));
			extensionList.add("outcome="+escapeExtensionValue(evt.getOutcome()));
			extensionList.add("requestClientApplication="+escapeExtensionValue(evt.getRequestClientApplication()));
			extensionList.add("reason="+escapeExtensionValue(evt.getReason()));
			break;			
		}
	    
    	// msg is always the last pair.
    	extensionList.add("msg="+escapeExtensionValue(evt.getMsg()));
    	extension= String.join(" ", extensionList);
		return " host " +cefEvent.getCEFHeader() +"|"+extension;
		 
	}


	/**
	 * Expands the display schema in two passes. First each "[$fv]" token is replaced, then each
	 * "#$fv:" token becomes "#" plus its rendered value, with the colon dropped. In each token, f
	 * is the format letter for parseType and v is the field letter for getField. For an event
	 * other than 0x2E000A, "User [$SU] logged in" with target "bob" gives "User bob logged in".
	 */
	private String  formatDisplayMessage(AuditEventBean evt, LSCRecord lsc, byte[] decoded) {
		String display = lsc.getDisplaySchema();
		
		// Each group matches exactly one character, so format and field codes are single letters.
		Pattern pattern = Pattern.compile("\\[\\$(?<fmt>.)(?<val>.)\\]");
		
	    StringBuffer sb = new StringBuffer();
	    Matcher tokenMatcher = pattern.matcher(display);
	    while ( tokenMatcher.find() ) {
	    	  String fmt    = tokenMatcher.group("fmt");   	
	    	  String val = tokenMatcher.group("val");
	    	  // drop the token itself, its value is appended below
	    	  tokenMatcher.appendReplacement(sb, "");
	    	  // C and R tokens are left out
	    	  if (val != null && !val.equalsIgnoreCase("C") && !val.equalsIgnoreCase("R")) {
	    		  // The value is appended directly rather than passed to appendReplacement, so a
	    		  // '$' or '\' in field text is not read as a group reference.
	    		  sb.append(replace(fmt, val, evt, lsc, decoded));
	    	  }
	    }
	    //wrap up unmatched parts
	    tokenMatcher.appendTail(sb);
	    // Strips the whitespace left at the start, for example when a leading token was dropped.
	    String msg  = sb.toString().replaceFirst("^\\s+","");

	    // The second pass runs on the output of the first, so text produced by the first pass is
	    // also scanned for "#$fv:" tokens.
	    Pattern devicePattern = Pattern.compile("\\#\\$(?<fmt>.)(?<val>.)\\:");
	    tokenMatcher = devicePattern.matcher(msg);
	    StringBuffer stringbuffer = new StringBuffer();
	    while (tokenMatcher.find()) {
	    	  String fmt    = tokenMatcher.group("fmt");   	
	    	  String val = tokenMatcher.group("val");
	    	  tokenMatcher.appendReplacement(stringbuffer, "");
	    	  // C and R tokens are left out
	    	  if (val != null && !val.equalsIgnoreCase("C") && !val.equalsIgnoreCase("R")) {
	    		  stringbuffer.append( "#" + replace(fmt, val, evt, lsc, decoded));
	    	  }		  
	    }
	    tokenMatcher.appendTail(stringbuffer);
	    String formattedmsg = stringbuffer.toString().replaceFirst("^\\s+","");
	    return formattedmsg;
	}
	

	/**
	 * Fetches the raw field by letter and renders it with the format letter. With format S and
	 * field D, the decoded bytes are used as text in the platform charset. A null field renders as
	 * "null" through String.format.
	 */
	private String replace(String fmt, String val, AuditEventBean msg, LSCRecord lsc, byte[] decoded) {
	    
 		Object value = getField(val, msg);
 		if (fmt.equals("S") && val.equals("D") && decoded != null) {
    		return  parseType(fmt, new String(decoded));
    	} else {
    		return parseType(fmt, String.format("%s", value));
    	}
	}
	
	 /**
	  * Maps a one-letter field code to an event accessor. Unknown letters return null, which later
	  * renders as "null". R returns the originator, like B.
	  */
	 private static Object getField(String key, AuditEventBean msg) {
	        switch (key.charAt(0)) {
	            case 'H':
	                return msg.getOriginatorType();
	            case 'B':
	                return msg.getOriginator();
	            case 'U':
	                // For event 0x2E000A the target is read as a DN, and its first value is shown:
	                // "cn=bob,o=corp" gives "bob". If the first comma part has no '=', the whole
	                // target is returned.
	                if (msg.getEventId() ==  0x002E000A)  {
	                	//FIXME: is this specific to event id? What if it is not a LDAP store?
	                	Map<String, String> map = parseLDAP(msg.getTarget());
	                	if (map.containsKey("basename")) {
	                		return map.get("basename");
	                	} else {
		                	return msg.getTarget();
	                	}
	            
	                }
	            	return msg.getTarget();
	            case 'V':
	            	return msg.getTargetType();
	            case 'Y':
	                return msg.getSubTarget();
	            case 'O':
	                return msg.getComponent();
	            case 'S':
	                return msg.getText1();
	            case 'T':
	                return msg.getText2();	 
	            case 'F':
	                return msg.getText3();
	            case '1':
	                return msg.getValue1();
	            case '2':
	                return msg.getValue2();
	            case '3':
	                return msg.getValue3();
	            case 'I':
	                return msg.getEventId();
	            case 'D':
	            	return msg.getData();
	            case 'M':
	            	return msg.getMIMEHint();
	            case 'R':
	            	return msg.getOriginator();
	            case 'X':
	            	// Byte length of the data, or 0 when there is none.
	            	return (msg.getData() != null) ? msg.getData().length : 0;
	            default:
	                return null;
	        }
	    }

	/**
	 * Returns the map itself, not a copy.
	 */
	public Map<Long, LSCRecord> getLscMap()
	{
			return lscMap;
	}
	/**
	 * Builds the shared table on first use and returns null for keys with no function.
	 */
	private Object getMapFn(String field) {
		if (mapOfFn != null) {
			return mapOfFn.get(field);
		}
		
		mapOfFn = initializeMap();
		return mapOfFn.get(field);
	}
	
	/**
	 * Builds the fixed table of mapping functions. B and U functions take (text, Extension, type
	 * code). Y, S, T and F functions take (text, Extension). The 1 and D functions take the value
	 * plus the catalogue type string. Each function writes into the Extension and returns null.
	 * Collectors.toMap throws IllegalStateException on a duplicate key, so each key may appear
	 * only once.
	 */
	protected static Map<String, Object> initializeMap() {
		
		Function1<AuditEventBean, Object> f2 = (Function1<AuditEventBean, Object> & Serializable) (o) -> null;
	
		@SuppressWarnings({ "serial", "unchecked" })
		Map<String, Object> fnMap =  Collections.unmodifiableMap
	    	    (Stream.of(
	    	    		 new AbstractMap.SimpleEntry<>("B-Originator", 
	    	    				 (Function3<String, Extension, Long, String> & Serializable) (v, evt, type) -> {
		    	    			 evt.setDeviceExternalId(v.toString());
		    	    			 return null;
		    	    		   }),
		    	    		   new AbstractMap.SimpleEntry<>("U-Protected Resource Name", 
		    	    				   (Function3<String, Extension, Long, String> & Serializable) (v, evt, type) -> {
		    	    			 evt.setRequestContext(v.toString());
		    	    			 return null;
		    	    		   }),
		    	    		   new AbstractMap.SimpleEntry<>("U-User Identifier", 
		    	    				   (Function3<String, Extension, Long, String> & Serializable) (v, evt, type) -> {
		    	    			   	setLdapEntry(v, evt);
		    	    			   	return null;	    	    		   
		    	    		   }),
		    	    		   new AbstractMap.SimpleEntry<>("U-Authentication Contract Name",(Function3<String, Extension, Long, String> & Serializable)  (v, evt, type) ->{
		    	    			   evt.setCs1(v.toString());
		    	    			   // T-Authenticating Entity Name also writes cs1 with this label.
		    	    			   // Targets are mapped before text2 in parseMessage, so when both
		    	    			   // are present the text2 value wins.
		    	    			   evt.setCs1Label("AuthenticationContractName");
			    	    			   return null;
		    	    			   
		    	    		   }),
		    	    		   new AbstractMap.SimpleEntry<>("1-Source IP Address",(Function3<Long, Extension, String,  String> & Serializable) (v, evt, type) -> {
		    	    			   // Renders the number by the catalogue's value type before
		    	    			   // storing it as src.
		    	    			   String obj1 = parseType(type,  String.valueOf(v));

		    	    			   evt.setSrc(obj1);
		    	    			   return null;
		    	    		   }),		    	    		   
		    	    		   new AbstractMap.SimpleEntry<>("Y-Protected Resource URL",(Function2<String, Extension, String> & Serializable) (v, evt) -> {
		    	    			   evt.setRequestURL(v.toString());
		    	    			   return null;
		    	    		   }),
		    	    		   new AbstractMap.SimpleEntry<>("Y-User Identifier",(Function2<String, Extension, String> & Serializable) (v, evt) -> {
		    	    			   	setLdapEntry(v, evt);
		    	    			   	return null;	    	    		   
		    	    		   }),
		    	    		   new AbstractMap.SimpleEntry<>("Y-Authentication Identifier",(Function2<String, Extension, String> & Serializable) (v, evt) -> {
		    	    			   // S-Authentication Identifier sets the same pair, and text1
		    	    			   // runs after subtarget, so its value wins when both are
		    	    			   // present.
		    	    			   evt.setCs2Label("SessionID");
		    	    			   evt.setCs2(v.toString());
		    	    			   return null;
		    	    		   }),
		    	    		  new AbstractMap.SimpleEntry<>("S-Provider Name",(Function2<String, Extension, String> & Serializable) (v, evt) -> {
		    	    			  // Text1 is mapped after the target, so this replaces a
		    	    			  // requestContext set by U-Protected Resource Name.
		    	    			  evt.setRequestContext(v.toString());
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("S-User Identifier",(Function2<String, Extension, String> & Serializable) (v, evt) -> {
		    	    			   	setLdapEntry(v, evt);
		    	    			   	return null;	    	    		   
		    	    		   }),
		    	    		  new AbstractMap.SimpleEntry<>("S-Server Identifier",(Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    		  	  String ldapIP = v.toString();
		    	    			  String ldap = "ldaps://(?<val>[a-zA-Z0-9.]*)";
		    	    			  Pattern ldapPattern = Pattern.compile(ldap);
		    	    			  Matcher m = ldapPattern.matcher(ldapIP);
		    	    			  while ( m.find() ) {
		    	    				  evt.setSrc(m.group("val"));
		    	    			  }
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("T-Authenticating Entity Name", (Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    			  evt.setCs1(v.toString());
		    	    			  evt.setCs1Label("AuthenticationContractName");
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("S-Authentication Identifier", (Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    			  evt.setCs2(v.toString());
		    	    			  evt.setCs2Label("SessionID");
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("T-Provider Identifier",(Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    			  evt.setRequestURL(v.toString());
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("T-Reason",(Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    			  evt.setReason(v.toString());
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("F-Authentication Source",(Function2<String, Extension,  String> & Serializable)  (v, evt) -> {
		    	    			// Expects a JSON object. methodName goes to cs3, clusterId to cs4,
		    	    			// and userAgent to requestClientApplication. The JSON literal null
		    	    			// gives a null map and sets nothing. Parse errors are printed and
		    	    			// leave the Extension unchanged.
		    	    			ObjectMapper mapper = new ObjectMapper();
		    				    try {
			    				    Map<String, String> map;
		    						map = mapper.readValue(v.toString(), Map.class);
		    						if(map!= null) {
		    							evt.setCs3Label("methodName");
		    							evt.setCs3(map.get("methodName"));
		    							evt.setCs4Label("clusterId");
		    							evt.setCs4(map.get("clusterId"));
		    							evt.setRequestClientApplication(map.get("userAgent"));
		    						}	    					    		
		    					} catch (JsonParseException e1) {
		    						e1.printStackTrace();
		    					} catch (JsonMappingException e1) {
		    						e1.printStackTrace();
		    					} catch (IOException e1) {
		    						e1.printStackTrace();
		    					}    	    				    	 	    			
		    	    			return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("F-User Agent-Cluster ID",(Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    			  String text = v.toString();
		    	    			  // Keeps the text before the last '-': "Firefox-node1" gives
		    	    			  // "Firefox". The text must contain a '-', or substring throws
		    	    			  // StringIndexOutOfBoundsException.
		    	    			  String tdn = text.substring(0, text.lastIndexOf("-"));
		    	    			  evt.setRequestClientApplication(tdn);
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("F-Contract Class or Method Name",(Function2<String, Extension,  String> & Serializable) (v, evt) -> {
		    	    			  String text = v.toString();
		    	    			  String tdn = text.substring(0, text.lastIndexOf("-"));
		    	    			  evt.setRequestClientApplication(tdn);
		    	    			  return null;
		    	    		  }),
		    	    		  new AbstractMap.SimpleEntry<>("D-Client IP Address",(Function3<byte[], Extension,  String,  String> & Serializable) (v, evt, type) -> {
		    	    			  // The bytes are decoded with the platform charset and stored as
		    	    			  // src.
		    	    			  evt.setSrc(new String(v));
		    	    			  return null;
		    	    		  })
	    	    	)
	    	    	.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
		return fnMap;
	}

	/**
	 * Stores the identifier unchanged as the user.
	 */
	private static void setLdapEntry(String v, Extension evt) {
		evt.setUser(v);
	}
	
	


	/*
	 * Try to parse a domain name 
	 */
	private static Tuple2<String, String> parseDomain(Long type, String v) {
		String domain = null;
		String basename = null;
		// Type codes 0 and 4, and any code not handled below, return the whole name as basename
		// with a null domain.
		if (type == 0) {
			return new Tuple2<String,String>(null, v);
		} else if (type == 1) {  /* domain\\user */
			// A type 1 name such as "CORP\bob" gives domain "CORP" and basename "bob". The
			// substring keeps the backslash, which the next line removes.
			int i = v.lastIndexOf("\\");
			basename = v.substring(i);
			basename = basename.replace("\\", "");
			domain = v.substring(0, i);
			return new Tuple2<String,String>(domain, basename);
		} else if (type == 2) { /* dotted name */
			String info = v;
			// For type 2, "cn=bob.ou=sales.o=corp" becomes "bob.sales.corp" here.
			info = info.replaceAll( "\\w+\\=", "");  //remove stuff like cn
			info = info.replaceAll( "\\[",  "");    //a left square bracket 
			info = info.replaceAll( "\\]",  "");    //a right square bracket
			if (info.indexOf(".") == 0) {				
				info = info.replace(".", "");
			}
			String[] temp = info.split("\\.");
			basename = temp[0];
			domain = "";
			// Builds the domain from the last part down to the first, each preceded by a
			// backslash, so "bob.sales.corp" gives "\corp\sales\bob".
			for (int j = temp.length-1 ; j >= 0; j--) {		
				domain+="\\"+temp[j];
			}
			return new Tuple2<String,String>(domain, basename);
		} else if (type == 3) { /* Distinguished Name */

			// A type 3 name is split as an LDAP DN by parseLDAP.
			Map<String, String> m = parseLDAP(v);
			return new Tuple2<String,String>(m.get("domain"), m.get("basename"));
		} else if (type == 4) {
			return new Tuple2<String,String>(null, v);
		}
		return new Tuple2<String,String>(null, v);
	}
	
	/**
	 * Renders a value by format letter. For example, "X" with "255" gives "ff", "N" with "-1"
	 * gives "4294967295", and "B" with "0" gives "No". S and unknown letters return the text
	 * unchanged.
	 */
	private static String parseType(String type, String v) {
		switch (type) {
		case "B":
			return parseBool(v,  "Yes",  "No");
		case "b":
			return parseBool(v,  "True",  "False");
		case "X":
			return parseHex(v);
		case "N":
			return parseNum32bitUnsigned(v);
		case "n":
			return parseNum32bitSigned(v);	
		case "i":
			return parseIpv4NetworkOrder(v);
		case "I":
			return parseIpv4HostOrder(v);
		case "D":
			return parseDate(v);
		case "r":
			return parseDateTimeRfc822Local(v);
		case "R":
			return parseDateTimeRfc822UTC(v);
		case "S":
		default:
			return v;
		}
	}
	
    /**
     * Splits on commas. The first part's value becomes basename, and the later parts, from last to
     * second, form the domain with a leading backslash on each. "cn=bob,ou=sales,o=corp" gives
     * basename "bob" and domain "\corp\sales". The domain is "" when there is one part, and
     * basename is absent when the first part has no '='.
     */
    private static Map<String, String> parseLDAP(String str) {
    	int i=0;
 		Map<String, String> dn = new HashMap<String, String>();
    	String[] splitDN = str.split(",");
		if ((i=splitDN[0].indexOf("=") ) != -1) {
			dn.put("basename", splitDN[0].substring(i+1));
		}
		
		dn.put("domain", "");
		for (int j = splitDN.length-1 ; j > 0; j--) {
			if ((i=splitDN[j].indexOf("=") ) != -1) {
				dn.put("domain", dn.get("domain")+"\\"+splitDN[j].substring(i+1));
			}
		}

		return dn;
    }
    
	/**
	 * "host.example.com" gives "host", and null gives null.
	 */
	private static String basename(String host) {
		if (host != null) {
			String[] split = host.split("\\.", 2);
			return split.length > 0 ? split[0] : host;
		}
		return null;
	}
	
	/**
	 * "host.example.com" gives "example.com". A host with no dot is returned whole.
	 */
	private static String domainName(String host) {
		if (host == null) { 
			return null;
		}
		String[] split = host.split("\\.", 2);
		return split.length > 1 ? split[1] : host;
	}
	
	/**
	 * Returns the parent path, or null when the path has no parent, as File.getParent does.
	 */
	private static String dirName(String path) {
		return new File(path).getParent();
	}
	
	private static String fileName(String path) {
		return new File(path).getName();
	}
	
	private static String  parseIpv4NetworkOrder(String v) {
		try {
		int decip =  Integer.parseUnsignedInt(v);
		int o1 = (decip >> 24 ) & 0xFF ;
		int o2 = (decip >> 16 ) & 0xFF;
		int o3 = (decip >>  8 ) & 0xFF;
		int o4 = decip  & 0xFF;
		return new String (o1 + "." + o2 + "." + o3 + "." + o4);
		} catch (NumberFormatException e) {
			logger.severe(e.getMessage());
			return v;
		}	
	}
	
	private static String parseIpv4HostOrder(String v) {
		try {
		int decip =  Integer.parseUnsignedInt(v);
		 int o1 = (decip >> 24 ) & 0xFF ;
		 int o2 = (decip >> 16 ) & 0xFF;
		 int o3 = (decip >>  8 ) & 0xFF;
		 int o4 = decip  & 0xFF;
		return new String (o4 + "." + o3 + "." + o2 + "." + o1);
		} catch (NumberFormatException e) {
			logger.severe(e.getMessage());
			return v;
		}
		
	}

	/**
	 * Formats in the JVM's default time zone as day, month number, year and clock time.
	 */
	private static String parseDateTimeRfc822Local(String v) {
		String fmt = "dd MM yyyy hh:mm:ss";
		return new SimpleDateFormat(fmt).format(parseTime(v));
		 
	}
	
	private static String parseDateTimeRfc822UTC(String v) {
		String fmt = "dd MM yyyy hh:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(fmt);
		// The same pattern as the local form, but the clock time is given in UTC.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(parseTime(v));		
	}
	
	/**
	 * Uses the default locale and zone, and includes milliseconds and the zone abbreviation.
	 */
	private static String parseCurrentTime() {
		Date date  = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss.SSS zzz");
		String strDate = dateFormat.format(date);

		return strDate;
 
	}

	private static String parseDate(String v) {
		return new SimpleDateFormat("yyyy.MM.dd").format(parseTime(v));
	}

	/*
	 * The time of a value field, which holds seconds since 1970 (time_t); other text is read as a date string
	 */
	private static long parseTime(String v) {
		// Numeric text is seconds and is scaled to milliseconds, so "1" gives 1000.
		try {
			return Long.parseLong(v) * 1000L;
		} catch (NumberFormatException e) {
			// Text that Date.parse cannot read throws IllegalArgumentException, which is not
			// caught here.
			return java.util.Date.parse(v);
		}
	}
	
	private static String parseNum32bitUnsigned(String v) {
		try {
			// The int cast keeps the low 32 bits: "-1" gives "4294967295", and "4294967296" gives
			// "0". Non-numeric text is returned unchanged.
			return Integer.toUnsignedString((int) Long.parseLong(v));
		} catch (NumberFormatException e) {
			return v;
		}
		
	}
	
	private static String parseNum32bitSigned(String v) {
		try {
			// Keeps the low 32 bits as signed, so "4294967295" gives "-1".
			return String.valueOf((int) Long.parseLong(v));
		} catch (NumberFormatException e) {
			return v;
		}
		
	}

	private static String parseHex(String v) {
		try {
		// Hex of the low 32 bits: "-1" gives "ffffffff".
		return Integer.toHexString((int) Long.parseLong(v));
		} catch (NumberFormatException e) {
			return v;
		}	
	}
	
	private static String parseBool(String v, String trueStr, String falseStr) {
		// Only null and "0" are false, so "false" or "" render as the true word.
		return ((v == null || v.equals("0") )? falseStr : trueStr);
	}

	/**
	 * Backslashes are escaped first, so the backslashes added for '=' and line breaks are not
	 * doubled: "a=b\c" becomes "a\=b\\c". A null value is written as "null".
	 */
	private static String escapeExtensionValue(Object value) {
		return String.valueOf(value)
				.replace("\\", "\\\\")
				.replace("=", "\\=")
				.replace("\r", "\\r")
				.replace("\n", "\\n");
	}

}
