/*
 * Stand-in for HtmlUtil of the outside library internal.atlaslite.jcce.util:
 * only the members this project calls.
 */
package internal.atlaslite.jcce.util;

public class HtmlUtil {

    /**
     * @return iCount non-breaking spaces
     */
    public static String getHTMLSpaces(int iCount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iCount; i++) {
            sb.append("&nbsp;");
        }
        return sb.toString();
    }
}
