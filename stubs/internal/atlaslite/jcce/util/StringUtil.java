/*
 * Stand-in for StringUtil of the outside library internal.atlaslite.jcce.util:
 * only the members this project calls.
 */
package internal.atlaslite.jcce.util;

public class StringUtil {

    /**
     * Replaces every occurrence of a literal substring.
     *
     * @return the replaced string, or null for a null source
     */
    public static String replaceSubString(String strSource, String strTarget, String strReplacement) {
        if (strSource == null) {
            return null;
        }
        return strSource.replace(strTarget, strReplacement);
    }

    /**
     * Breaks a long string into parts for display: each part ends at the first
     * strBreakAt found between iMin and iMax characters, which is replaced by
     * strBreakReplacement; a part without one is cut at iMax characters and
     * followed by strHyphen and strHyphenBreak.
     *
     * @return the partitioned string, or null for a null string
     */
    public static String partition(String str, int iMin, int iMax, String strBreakAt, String strBreakReplacement,
            String strHyphen, String strHyphenBreak) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length() + 16);
        String strRest = str;
        while (strRest.length() > iMax) {
            int iBreak = strRest.indexOf(strBreakAt, iMin);
            if (iBreak != -1 && iBreak < iMax) {
                sb.append(strRest, 0, iBreak).append(strBreakReplacement);
                strRest = strRest.substring(iBreak + strBreakAt.length());
            } else {
                sb.append(strRest, 0, iMax).append(strHyphen).append(strHyphenBreak);
                strRest = strRest.substring(iMax);
            }
        }
        return sb.append(strRest).toString();
    }
}
