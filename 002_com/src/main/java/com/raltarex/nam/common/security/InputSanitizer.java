/*
 * Strips script-like and HTML-like content from request parameter values using fixed lists of
 * regular expressions. getParameter and getParameterValues route each value: values of a parameter
 * named "script" (any case) pass through untouched, "managementip" values are first reduced to a
 * dotted IPv4 address or an empty string, and everything else goes to getSanitizedStr. The full
 * mode reruns sanitizeValue until a pass changes nothing. sanitizeValue ends with
 * additionalSanitization, the lighter check that the other mode runs alone. All methods are static
 * and share no state, and sanitizeHtmlCode is a separate filter for character references.
 */
package com.raltarex.nam.common.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields besides a constant, and each method builds its Pattern objects inside the call,
 * so calls from several threads do not interact.
 */
public class InputSanitizer {
    
	private static final String EMPTY_STRING ="";
	
	/**
	 * Picks the full multi-pass sanitization, which is the mode getParameter and
	 * getParameterValues use.
	 */
	public static String getSanitizedStr(String input)
	{
		return getSanitizedStr(input,false);
	}
	
    /**
     * Sanitizes the string
     *
     * @param value the string to be sanitized
     * @param addonValidationOnly whether a simple set of replacements or a full
     * blown sanitization check to be performed
     * @return String sanitized string
     */
    public static String getSanitizedStr(String value, boolean addonValidationOnly) {
        if (value != null) {
            // The light mode runs additionalSanitization once and does not loop.
            if (addonValidationOnly) {
                value = additionalSanitization(value);
            } else {
                // again until nothing is removed, as a removal can join the parts of another token
                String previous;
                // Every replacement in sanitizeValue and additionalSanitization either deletes
                // text or puts something shorter in its place, so a pass that changes the value
                // also shortens it, and the loop ends. The javascript: rule is the one case that
                // writes anything: two quote characters in place of at least eleven. Example:
                // "<scr<b>ipt>" loses "<b>" in pass one and becomes "<script>". Pass two removes
                // that tag, and pass three sees "" unchanged.
                do {
                    previous = value;
                    value = sanitizeValue(value);
                } while (!value.equals(previous));
            }
        }
        return value;
    }

    public static String[] getParameterValues(String parameter, String[] origValues, boolean additionalHTMLChecks) {
        if (origValues == null) {
            return null;
        }
        // Matching ignores case, and the caller's own array object is returned, not a copy.
        if (parameter.equalsIgnoreCase("script")) {
            return origValues;
        }
        int count = origValues.length;
        // Results go into a new array, so origValues itself is not modified.
        String[] encodeValues = new String[count];
        for (int i = 0; i < count; i++) {
            String value = origValues[i];
            if (parameter.equalsIgnoreCase("managementip")) {
                value = getIPWhitelistSantizedStr(value);
            }
            // For other parameters a null element stays null, because getSanitizedStr returns null
            // for null.
            encodeValues[i] = getSanitizedStr(value);
        }
        return encodeValues;
    }

    public static String getParameter(String parameter, String value, boolean additionalHTMLChecks) {
        if (value == null) {
            return null;
        }
        if (parameter.equalsIgnoreCase("script")) {
            return value;
        }
        if (parameter.equalsIgnoreCase("managementip")) {
            value = getIPWhitelistSantizedStr(value);
        }
        return getSanitizedStr(value);
    }

    private static String getIPWhitelistSantizedStr(String value) {
        Pattern ipPattern = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$", Pattern.CASE_INSENSITIVE + Pattern.MULTILINE + Pattern.DOTALL);
        Matcher test = ipPattern.matcher(value);
        // only dotted IPv4 addresses pass
        if (test.matches()) {
            return value;
        }
        return "";
    }    

    /**
     * Sanitizes the string removing malicious characters/html characters
     *
     * @param value value to be sanitzed
     * @return sanitized value
     */
	private static String sanitizeValue(String value) {

        // eval... sanitized w/ optional ; at end
        value = value.replaceAll("eval\\((.*)\\);?", "");

        // [\\\"\\']?javascript:(.*)[\\\"\\']?
        // javascript:<code>
        value = value.replaceAll("[\\\"\\']?[\\s]*(?i)javascript:(.*)[\\\"\\']?", "\"\"");

        // script, remove < script >
        value = value.replaceAll("<(?i)script(\\s*)>", "");

        // script, remove </script>
        value = value.replaceAll("</(?i)script(\\s*)>", "");

        // alert with optional ; at the end
        value = value.replaceAll("alert\\((.*)\\);?", "");

        // prompt(...)
        value = value.replaceAll("prompt\\((.*)\\)?", "");

        // confirm(...)
        value = value.replaceAll("confirm\\((.*)\\)?", "");
        
        //%3CSCRIPT%3E
        value= value.replaceAll("%3C(?i)SCRIPT(\\s*)%3E", "");
        
        //%3C/SCRIPT%3E
        value= value.replaceAll("%3C/(?i)SCRIPT(\\s*)%3E", "");
        
        //&lt;SCRIPT&gt;
        value= value.replaceAll("&lt;(?i)script(\\s*)&gt;", "");
        
        //&lt;/SCRIPT&gt;
        value= value.replaceAll("&lt;/(?i)script(\\s*)&gt;", "");
        
        // script, remove <script>
        value = value.replaceAll("<(?i)script>", "");
        // script, remove </script>
        value = value.replaceAll("</(?i)script>", "");
        // script, remove < script>
        value = value.replaceAll("<(\\s*)(?i)script>", "");
        // script, remove < script >
        value = value.replaceAll("<(?i)script(\\s*)>", "");
        // script, remove </script>
        value = value.replaceAll("</(?i)script(\\s*)>", "");
        
        // These escaped-tag rules take whitespace in other spots than the earlier ones did, and
        // run again after the removals in between.
        value = value.replaceAll("&lt;(\\s*)(?i)script&gt;", "");
        value = value.replaceAll("&lt;(?i)script(\\s*)&gt;", "");
        value = value.replaceAll("&lt;/(?i)script(\\s*)&gt;", "");
        
        //%3C script%3E
        value= value.replaceAll("%3C(\\s*)(?i)script%3E", "");
        
        //%3Cscript %3E and %3C/script %3E
        value= value.replaceAll("%3C(?i)script(\\s*)%3E", "");
        // The inline (?i) only applies from its position on, so the %3C prefix is matched
        // case-sensitively while script matches in any case.
        value= value.replaceAll("%3C/(?i)script(\\s*)%3E", "");
        
        //&lt;script&gt;
        value= value.replaceAll("&lt;(?i)script&gt;", "");
        
        //&lt;/script&gt;
        value= value.replaceAll("&lt;/(?i)script&gt;", "");
        
        //%3Cscript%3E
        value= value.replaceAll("%3C(?i)script%3E", "");
        
        //%3C/script%3E
        value= value.replaceAll("%3C/(?i)script%3E", "");
        
        //%3c%2f script %3e
        value = value.replaceAll("%3c%2f(\\s*)(?i)script(\\s*)%3e", "");
        // Because of that scoping, lowercase %3c and uppercase %3C prefixes each need their own
        // rules.
        value = value.replaceAll("%3c%2f(\\s*)(?i)SCRIPT(\\s*)%3e", "");
        
        //%3c script %3e
        value = value.replaceAll("%3c(\\s*)(?i)script(\\s*)%3e", "");
        value = value.replaceAll("%3c(\\s*)(?i)SCRIPT(\\s*)%3e", "");
        
        //%3C%2F script %3E
        value = value.replaceAll("%3C%2F(\\s*)(?i)script(\\s*)%3E", "");
        value = value.replaceAll("%3c%2f(\\s*)(?i)SCRIPT(\\s*)%3E", "");
        
        //%3C script %3E
        value = value.replaceAll("%3C(\\s*)(?i)script(\\s*)%3E", "");
        value = value.replaceAll("%3C(\\s*)(?i)SCRIPT(\\s*)%3E", "");
        
        // alert, remove alert
        value = value.replaceAll("alert%28(.*)%29;?", "");
        
        //prompt, remove prompt
        value = value.replaceAll("prompt%28(.*)%29?", "");
        
        // confirm, remove confirm
        value = value.replaceAll("confirm%28(.*)%29?", "");
        
     // alert, remove alert
        value = value.replaceAll("alert%28(.*)%29?", "");
        //prompt, remove prompt
        value = value.replaceAll("prompt%28(.*)%29;?", "");
        // confirm, remove confirm
        value = value.replaceAll("confirm%28(.*)%29?", "");

        // %25 is the percent-encoding of the percent sign, so %2528 and %2529 are parentheses
        // encoded twice.
        value = value.replaceAll("alert%2528(.*)%2529;?", "");
        //prompt, remove prompt
        value = value.replaceAll("prompt%2528(.*)%2529?", "");
        // confirm, remove confirm
        value = value.replaceAll("confirm%2528(.*)%2529?", "");
        
        //%253c%252f script %253e
        value = value.replaceAll("%253c%252f(\\s*)(?i)script(\\s*)%253e", "");
        // These rules cover double-encoded script tags, %253c being "<" encoded twice.
        value = value.replaceAll("%253c%252f(\\s*)(?i)SCRIPT(\\s*)%253e", "");
        //%253c script %253e
        value = value.replaceAll("%253c(\\s*)(?i)script(\\s*)%253e", "");
        value = value.replaceAll("%253c(\\s*)(?i)SCRIPT(\\s*)%253e", "");
        //%253C%252F script %253E
        value = value.replaceAll("%253C%252F(\\s*)(?i)script(\\s*)%253E", "");
        value = value.replaceAll("%253c%252f(\\s*)(?i)SCRIPT(\\s*)%253E", "");
        
        //%253C script %253E
        value = value.replaceAll("%253C(\\s*)(?i)script(\\s*)%253E", "");
        value = value.replaceAll("%253C(\\s*)(?i)SCRIPT(\\s*)%253E", "");

        //<(\s*)(?i)script(.*)>
        value = value.replaceAll("<(\\s*)(?i)script(.*)>", "");
        //&lt;(\s*)(?i)script(.*)&gt;
        value = value.replaceAll("&lt;(\\s*)(?i)script(.*)&gt;", "");
        //%253C script<anything>%253E
        value = value.replaceAll("%253C(\\s*)(?i)script(.*)%253E", "");
        // The greedy (.*) runs to the last %3E on the same line, since . does not cross line
        // breaks without DOTALL. For example, "a%3Cscript x%3Eb%3Ec" becomes "ac".
        value = value.replaceAll("%3C(\\s*)(?i)script(.*)%3E", "");

        // The bracket is one character class holding ( ) + * % 2 0 and whitespace, so any run of
        // those between alert and "(" is also removed, as in "alert + (1)".
        value = value.replaceAll("alert[(\\+*)*(\\s*)(%20*)]*\\((.*)\\);?", "");
        
        // Only CR or LF may surround "=". The lazy group stops at the first closing quote, so
        // "<img src='a.js' x>" becomes "<img  x>".
        Pattern scriptPattern = Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        scriptPattern = Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        // Percent-encoded quotes are accepted, and the opening and closing quote may differ.
        scriptPattern = Pattern.compile("src[\r\n]*=[\r\n]*(%22|%27)(.*?)(%22|%27)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        scriptPattern = Pattern.compile("src[\r\n %20]*=[\r\n %20]*(http)(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        
        
        // script fragments
        scriptPattern = Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // The lazy match, with DOTALL, ends at the first ">" even across lines.
        value = scriptPattern.matcher(value).replaceAll("");
        // marquee
        scriptPattern = Pattern.compile("marquee", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // The word is removed wherever it appears, including inside longer words.
        value = scriptPattern.matcher(value).replaceAll("");
        // mouseover
        scriptPattern = Pattern.compile("onmouseover", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        // mousedown
        scriptPattern = Pattern.compile("onmousedown", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        // mouseup
        scriptPattern = Pattern.compile("onmouseup", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        
        // mousemove
        scriptPattern = Pattern.compile("onmousemove", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        
        // mouseout
        scriptPattern = Pattern.compile("onmouseout", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        
        // mousewheel
        scriptPattern = Pattern.compile("onwheel", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // onwheel is matched case-insensitively like the mouse handlers above.
        value = scriptPattern.matcher(value).replaceAll("");
      
        // eval(...) 
        scriptPattern = Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // Lazy and case-insensitive, so "EVAL(a)(b)" becomes "(b)".
        value = scriptPattern.matcher(value).replaceAll("");
        
        // expression(...) 
        scriptPattern = Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        
        // java script: 
        scriptPattern = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);
        // Unlike the earlier javascript: rule, this one deletes only the scheme text and keeps
        // what follows.
        value = scriptPattern.matcher(value).replaceAll("");
        
        // vb script: 
        scriptPattern = Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE);
        value = scriptPattern.matcher(value).replaceAll("");
        
        // document.access 
        scriptPattern = Pattern.compile("document\\..[a-zA-Z]*.(.*?)");
        // Case-sensitive. The dots on either side of the letter run match any character, so
        // "document.cookie;x" loses everything up to and including ";" and leaves "x".
        value = scriptPattern.matcher(value).replaceAll("");
        
        // window.access 
        scriptPattern = Pattern.compile("window\\..[a-zA-Z]*.(.*?)");
        // Works the same way as the document rule, for text that starts with "window.".
        value = scriptPattern.matcher(value).replaceAll("");
        
        //onload =
        scriptPattern = Pattern.compile("onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // Removes from "onload" up to the first "=", even across lines.
        value = scriptPattern.matcher(value).replaceAll("");
        //onclick =
        scriptPattern = Pattern.compile("onclick(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        //ondblclick
        scriptPattern = Pattern.compile("ondblclick(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // The lazy group matches nothing, so only the word itself is removed.
        value = scriptPattern.matcher(value).replaceAll("");
        
        //onerror=
        scriptPattern = Pattern.compile("onerror(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        value = scriptPattern.matcher(value).replaceAll("");
        // any other event handler attribute, e.g. onfocus=
        scriptPattern = Pattern.compile("[\\s/\"']on[a-z]+\\s*=", Pattern.CASE_INSENSITIVE);
        // The preceding whitespace, slash or quote is removed too, so "<b onfocus=x>" becomes
        // "<bx>".
        value = scriptPattern.matcher(value).replaceAll("");
        // any other tag, e.g. <iframe ...>
        scriptPattern = Pattern.compile("</?[a-z][a-z0-9]*([\\s/][^>]*)?>", Pattern.CASE_INSENSITIVE);
        // A tag needs a letter right after "<", so "<bx>" and "<i>" are removed while "1 < 2 > 0"
        // is kept.
        value = scriptPattern.matcher(value).replaceAll("");
        // The light check runs at the end of every full pass, so the fixed-point loop also covers
        // its rules.
        value = additionalSanitization(value);
        return value;
    }
    /**
	 * The method performs a smaller set of checks, e.g. leading quotes closing a tag,
	 * img tags and leading closing div tags.
	 * @param value value to be sanitized
	 * @return Sanitized String value
	 */
    
	
	private static String additionalSanitization(String value)
	{
		// The four prefix checks run in order on the shrinking value. For example, "\"&gt;'>x"
		// loses "\"&gt;" and then "'>", leaving "x".
		if (value.startsWith("\"&gt;")) {
            value = value.replaceFirst("\"&gt;", EMPTY_STRING);
        }
        if (value.startsWith("\'&gt;")) {
            value = value.replaceFirst("\'&gt;", EMPTY_STRING);
        }
        if (value.startsWith("\">")) {
            value = value.replaceFirst("\">", EMPTY_STRING);
        }
        if (value.startsWith("\'>")) {
            value = value.replaceFirst("\'>", EMPTY_STRING);
        }
        // also sanitize ' so that different quotes replacing each other does not
        // leave string unsanitized
        if ((value.trim().startsWith("\"") || value.trim().startsWith("\'"))
                && (value.contains(">") || value.contains("&gt;")) && (value.contains("<") || value.contains("&lt;"))) {
            // The surrounding condition guarantees at least one of "<" and "&lt;" is present, and
            // a leading quote keeps either index above zero.
            int endIndex = value.indexOf("<");
            int endIndex2 = value.indexOf("&lt;");
            // When both forms occur, the later one ends the prefix.
            if (endIndex > 0 && endIndex2 > 0) {
                if (endIndex2 > endIndex) {
                    endIndex = endIndex2;
                }
            }
            // no raw '<', so the escaped form marks the end
            if (endIndex < 0) {
                // Example: for "\"x\">&lt;b", "<" is absent, so the prefix ends at index 4.
                endIndex = endIndex2;
            }
            // Continuing the example, the prefix is "\"x\">", which strips to "x", so the value
            // becomes "x&lt;b".
            String subStr = value.substring(0, endIndex);

            String updateStr = subStr.replace("\'", EMPTY_STRING);
            updateStr = updateStr.replace("\"", EMPTY_STRING);
            updateStr = updateStr.replace(">", EMPTY_STRING);
            updateStr = updateStr.replace("&gt;", EMPTY_STRING);

            // The prefix is quoted as a literal pattern and the replacement is escaped, so regex
            // characters, "$" and "\" in the text are taken as plain text.
            value = value.replaceFirst(Pattern.quote(subStr), Matcher.quoteReplacement(updateStr));
        }
        
        // img
        value = value.replaceFirst("<IMG ", EMPTY_STRING);
        // Each of these rules removes only the first occurrence, and only in the exact case shown.
        value = value.replaceFirst("<img ", EMPTY_STRING);
        value = value.replaceFirst("%3Cimg", EMPTY_STRING);
        
        //</div>
        Pattern scriptPattern = Pattern.compile("^(%3C|<)(\\s*)(/|%2f)(\\s*)div(\\s*)(%3E|>)", Pattern.CASE_INSENSITIVE);
        // Anchored with ^, so only a closing div at the very start is removed. For example,
        // "%3C/div%3Ehello" becomes "hello".
        value = scriptPattern.matcher(value).replaceAll(EMPTY_STRING);
        
        return value;
    }
	
	/**
	 * Returns null for null, and is not called by the other methods here.
	 */
	public static String sanitizeHtmlCode(String html) {
        if (html == null) {
            return html;
        }
        // Removes references such as "&#60;" or "&#x3C;", but leaves named ones like "&lt;"
        // because they lack "#".
        Pattern scriptPattern = Pattern.compile("&#[a-zA-Z0-9]*;", Pattern.CASE_INSENSITIVE);
        return scriptPattern.matcher(html).replaceAll(EMPTY_STRING);
    }

}
