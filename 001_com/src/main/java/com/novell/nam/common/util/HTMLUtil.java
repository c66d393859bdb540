/*
 * Builds HTML as strings: emphasized headings, corp-styled tables whose short rows stretch their
 * last cell across the remaining columns, character escaping and its reverse, a standard page
 * frame with a sidebar, a bar chart drawn as colored table cells, and a paged table with
 * navigation links. The paged table fills an HTMLTableDescriptor and renders it through
 * getTableClassCorp. The dated chart calls the plain chart, which reports its y-axis minimum,
 * maximum and step through a three-slot float array indexed by the CALCULATED_ constants.
 * buildStandardPageHeader leaves a cell open that buildStandardPageFooter closes, so page content
 * goes between those two calls.
 */
package com.novell.nam.common.util;

import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.HtmlUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.DateFormat;

/**
 * Contains common utility routines for building HTML business logic.
 */
public class HTMLUtil {

    public static final String BR = "<br>";

    public static final String NBSP = "&nbsp;";

    public static final String GT = "&gt;";

    public static final String LT = "&lt;";

    public static final String AMP = "&amp;";

    public static final String QUOT = "&quot;";

    public static final String SQUOT = "&#x27;"; // single quote

    public static final String STYLE_ON = "<style type=\"text/css\">";

    public static final String STYLE_OFF = "</style>";

    /**
     * Style rules for the corp classes used by the table builders; buildStandardPageHeader writes
     * them into each page head.
     */
    public static final String STYLE_CLASS_TABLE_CORP = "table.corp { margin: 1em; border-collapse: collapse; }\n"
            + "td.corp, th.corp { padding: .3em; border: 1px #f0f0f0 solid; }\n"
            + "thead.corp { background: #909090; font-family: Arial; font-size: 9pt; text-align: center}\n"
            + "tbody.corp { background: #c0c0c0; font-family: Arial; font-size: 8pt; text-align: center}\n";

    public static final String TABLE_OFF = "</table>";

    public static final String THEAD_OFF = "</thead>";

    public static final String TBODY_OFF = "</tbody>";

    public static final String TD_ON = "<td>";

    public static final String TR_ON = "<tr>";

    public static final String TH_ON = "<th>";

    /**
     * Opening tags left without the closing bracket so attributes can follow.
     */
    public static final String TD_ON_OPEN = "<td";

    public static final String TR_ON_OPEN = "<tr";

    public static final String TH_ON_OPEN = "<th";

    public static final String TD_OFF = "</td>";

    public static final String TR_OFF = "</tr>";

    public static final String TH_OFF = "</th>";

    /**
     * Strong emphasis stacks underline, bold and italic; medium drops the italic; slight is bold
     * only.
     */
    public static final String EMPHASIS_STRONG_ON = "<u><b><em>";

    public static final String EMPHASIS_STRONG_OFF = "</em></b></u>";

    public static final String EMPHASIS_MEDIUM_ON = "<u><b>";

    public static final String EMPHASIS_MEDIUM_OFF = "</b></u>";

    public static final String EMPHASIS_SLIGHT_ON = "<b>";

    public static final String EMPHASIS_SLIGHT_OFF = "</b>";

    // CSS CLASS constants.
    public static final String CLASS_CORP = " class=\"corp\"";

    /**
     * Complete opening tags carrying the corp class; getTableClassCorp uses the table, thead,
     * tbody and tr ones, while its cells come from getTDClassCorp and getTHClassCorp.
     */
    public static final String TABLE_CLASS_CORP_ON = "<table class=\"corp\">";

    public static final String THEAD_CLASS_CORP_ON = "<thead class=\"corp\">";

    public static final String TBODY_CLASS_CORP_ON = "<tbody class=\"corp\">";

    public static final String TD_CLASS_CORP_ON = "<td class=\"corp\">";

    public static final String TR_CLASS_CORP_ON = "<tr class=\"corp\">";

    public static final String TH_CLASS_CORP_ON = "<th class=\"corp\">";

    /**
     * Slots of the float array that toHTMLChart fills with the y-axis minimum, maximum and step;
     * callers allocate CALCULATED_VALUES_SIZE entries.
     */
    public static final int CALCULATED_YAXIS_MIN_IDX = 0;

    public static final int CALCULATED_YAXIS_MAX_IDX = 1;

    public static final int CALCULATED_YAXIS_INTERVAL_IDX = 2;

    public static final int CALCULATED_VALUES_SIZE = 3;

    /**
     * Placeholder in the previous, same and next page URLs that toHTMLPagedTableClassCorp replaces
     * with a zero-based page index.
     */
    public static final String PAGE_IDX_URL_MARKER = "[PAGEIDX]";

    public HTMLUtil() {
    }

    /**
     * The text is inserted as given, without escaping, after the indent produced by
     * HtmlUtil.getHTMLSpaces.
     */
    public static String getStrongEmphasisHeader(int iIndent, String strText) {
        StringBuffer sb = new StringBuffer(128);
        sb.append(HtmlUtil.getHTMLSpaces(iIndent));
        sb.append(EMPHASIS_STRONG_ON);
        sb.append(strText);
        sb.append(EMPHASIS_STRONG_OFF);

        return sb.toString();
    }

    public static String getMediumEmphasisHeader(int iIndent, String strText) {
        StringBuffer sb = new StringBuffer(128);
        sb.append(HtmlUtil.getHTMLSpaces(iIndent));
        sb.append(EMPHASIS_MEDIUM_ON);
        sb.append(strText);
        sb.append(EMPHASIS_MEDIUM_OFF);

        return sb.toString();
    }

    public static String getSlightEmphasisHeader(int iIndent, String strText) {
        StringBuffer sb = new StringBuffer(128);
        sb.append(HtmlUtil.getHTMLSpaces(iIndent));
        sb.append(EMPHASIS_SLIGHT_ON);
        sb.append(strText);
        sb.append(EMPHASIS_SLIGHT_OFF);

        return sb.toString();
    }

    public static String getTableClassCorp(HTMLTableDescriptor descriptor) {
        // Header rows render inside thead and body rows inside tbody, each in the order they were
        // added.
        return getTableClassCorp(descriptor.getHeaderRows(), descriptor.getTableRows());
    }

    /**
     * Cell strings are written unescaped. Rows may be ragged: the table width is the longest
     * non-null row across headers and body, and a shorter row's last cell gets a colspan covering
     * the rest. Null rows are skipped in both passes.
     */
    public static String getTableClassCorp(String[][] arHeaders, String[][] arRows) {
        StringBuffer sb = new StringBuffer(512);
        boolean bHeaderExists = false;
        boolean bRowsExist = false;
        // Stays -1 only when no non-null row exists, in which case no row is rendered.
        int iTableColumns = -1;

        // Find out the number of table columns.
        if (null != arHeaders && 0 != arHeaders.length) {
            bHeaderExists = true;

            for (int i = 0; i < arHeaders.length; i++) {
                if (null != arHeaders[i]) {
                    if (arHeaders[i].length > iTableColumns)
                        iTableColumns = arHeaders[i].length;
                }
            }
        }
        // Find out the number of table columns.
        if (null != arRows && 0 != arRows.length) {
            bRowsExist = true;

            for (int i = 0; i < arRows.length; i++) {
                if (null != arRows[i]) {
                    if (arRows[i].length > iTableColumns)
                        iTableColumns = arRows[i].length;
                }
            }
        }

        // Build large table.
        sb.append(TABLE_CLASS_CORP_ON);
        // Set for any non-empty array, so an array holding only nulls still yields an empty thead.
        if (bHeaderExists) {
            sb.append(THEAD_CLASS_CORP_ON);
            for (int i = 0; i < arHeaders.length; i++) {
                if (null != arHeaders[i]) {
                    // Cell 0 is checked too, so a one-cell row in a three-column table opens with
                    // colspan 3.
                    sb.append(getHeaderRowStartClassCorp(calcColSpan(iTableColumns, arHeaders[i], 0)));
                    for (int k = 0; k < arHeaders[i].length; k++) {
                        // From the second cell on, each step closes the previous cell and opens
                        // the next.
                        if (0 != k)
                            sb.append(getHeaderRowContinueClassCorp(calcColSpan(iTableColumns, arHeaders[i], k)));
                        sb.append(arHeaders[i][k]);
                    }
                    sb.append(getHeaderRowEndClassCorp());
                }
            }
            sb.append(THEAD_OFF);
        }
        if (bRowsExist) {
            sb.append(TBODY_CLASS_CORP_ON).append("\n");
            for (int i = 0; i < arRows.length; i++) {
                if (null != arRows[i]) {
                    sb.append(getRowStartClassCorp(calcColSpan(iTableColumns, arRows[i], 0)));
                    for (int k = 0; k < arRows[i].length; k++) {
                        if (0 != k)
                            sb.append(getRowContinueClassCorp(calcColSpan(iTableColumns, arRows[i], k)));
                        sb.append(arRows[i][k]);
                    }
                    sb.append(getRowEndClassCorp());
                }
            }
            sb.append(TBODY_OFF).append("\n");
        }
        sb.append(TABLE_OFF).append("\n");

        return sb.toString();
    }

    /**
     * Returns 0, meaning no colspan attribute, unless the row is shorter than the table and
     * iCurrentColumn is its last cell, which then spans the rest. Example: in a 4-column table,
     * cell 1 of a 2-cell row gets 4 - 1 = 3, so 1 + 3 = 4 columns are covered. A zero-length row
     * also gets 0.
     */
    private static int calcColSpan(int iTotalColumns, String[] arRow, int iCurrentColumn) {
        // If all columns are used up, no need for colspan.
        if (iTotalColumns == arRow.length)
            return 0;

        if (((arRow.length - 1) == iCurrentColumn)) {
            return (iTotalColumns - iCurrentColumn);
        }
        return 0;
    }

    /**
     * Fixed start markup without colspan; getTableClassCorp uses the int overload instead.
     */
    public static String getRowStartClassCorp() {
        return "<tr class=\"corp\"><td class=\"corp\">\n";
    }

    public static String getRowStartClassCorp(int iColSpan) {
        return TR_CLASS_CORP_ON + getTDClassCorp(iColSpan) + "\n";
    }

    public static String getRowEndClassCorp() {
        return "</td></tr>\n";
    }

    public static String getRowContinueClassCorp() {
        return "</td><td class=\"corp\">\n";
    }

    public static String getRowContinueClassCorp(int iColSpan) {
        return TD_OFF + getTDClassCorp(iColSpan) + "\n";
    }

    public static String getHeaderRowStartClassCorp() {
        return "<tr class=\"corp\"><th class=\"corp\">\n";
    }

    public static String getHeaderRowStartClassCorp(int iColSpan) {
        return TR_CLASS_CORP_ON + getTHClassCorp(iColSpan) + "\n";
    }

    public static String getHeaderRowEndClassCorp() {
        return "</th></tr>\n";
    }

    public static String getHeaderRowContinueClassCorp() {
        return "</th><th class=\"corp\">\n";
    }

    public static String getHeaderRowContinueClassCorp(int iColSpan) {
        return TH_OFF + getTHClassCorp(iColSpan) + "\n";
    }

    /**
     * A colspan of 0 omits the attribute. CLASS_CORP begins with a space, so the tag carries two
     * spaces before class and one before the closing bracket.
     */
    public static String getTHClassCorp(int iColSpan) {
        String str = "<th " + CLASS_CORP + " ";
        if (0 != iColSpan)
            str += "colspan=" + iColSpan + " ";

        str += ">";

        return str;
    }

    public static String getTDClassCorp(int iColSpan) {
        String str = "<td " + CLASS_CORP + " ";
        if (0 != iColSpan)
            str += "colspan=" + iColSpan + " ";

        str += ">";

        return str;
    }

    /**
     * Null becomes an empty string. Each source character is examined once, so an ampersand
     * becomes the amp entity without re-escaping entities produced earlier. A newline becomes a br
     * tag followed by the newline, and a tab becomes three non-breaking spaces. Example: a<b gives
     * a&lt;b.
     */
    public static String stringToHTMLString(String source) {
        if (null == source) {
            source = "";
        }
        StringBuffer sbSource = new StringBuffer(source);
        StringBuffer sbDestination = new StringBuffer(source.length() + 100);

        for (int i = 0; i < sbSource.length(); i++) {
            char c = sbSource.charAt(i);
            if (c == '\n') {
                sbDestination.append("<br>\n");
            } else if (c == '\t') {
                sbDestination.append(NBSP + NBSP + NBSP);
            } else if (c == '&') {
                sbDestination.append(AMP);
            } else if (c == '>') {
                sbDestination.append(GT);
            } else if (c == '<') {
                sbDestination.append(LT);
            } else if (c == '"') {
                sbDestination.append(QUOT);
            } else if (c == '\'') {
                sbDestination.append(SQUOT);
            } else {
                sbDestination.append(c);
            }
        }

        return sbDestination.toString();
    }

    /**
     * Reverses stringToHTMLString in one left-to-right pass, testing the patterns in the listed
     * order at each position. Three nbsp entities decode to three spaces, not a tab, so tabs do
     * not round-trip. Because output is never rescanned, &amp;lt; decodes to &lt; rather than to a
     * less-than sign.
     */
    public static String stringFromHTMLString(String source) {
        if (null == source) {
            source = "";
        }
        StringBuffer sbSource = new StringBuffer(source);
        StringBuffer sbDestination = new StringBuffer(source.length() + 100);

        for (int i = 0; i < sbSource.length(); i++) {

            String str = sbSource.substring(i);

            // For a br tag followed by a newline only the tag is skipped; the loop then copies the
            // newline itself, so the pair yields one newline.
            if (str.startsWith(BR + "\n")) {
                i += BR.length() - 1;
            } else if (str.startsWith(BR)) {
                sbDestination.append("\n");
                i += BR.length() - 1;
            } else if (str.startsWith(NBSP)) {
                sbDestination.append(" ");
                // Advancing by length - 1, plus the loop's own increment, lands just past the
                // matched pattern; every branch uses the same step.
                i += NBSP.length() - 1;
            } else if (str.startsWith(AMP)) {
                sbDestination.append("&");
                i += AMP.length() - 1;
            } else if (str.startsWith(GT)) {
                sbDestination.append(">");
                i += GT.length() - 1;
            } else if (str.startsWith(LT)) {
                sbDestination.append("<");
                i += LT.length() - 1;
            } else if (str.startsWith(QUOT)) {
                sbDestination.append("\"");
                i += QUOT.length() - 1;
            } else if (str.startsWith(SQUOT)) {
                sbDestination.append("'");
                i += SQUOT.length() - 1;
            } else {
                char c = sbSource.charAt(i);
                sbDestination.append(c);
            }
        }

        return sbDestination.toString();
    }

    /**
     * strSource must be non-null; only the space character is converted, and other whitespace
     * passes through.
     */
    public static String spacesToHTMLSpaces(String strSource) {
        StringBuffer sbSource = new StringBuffer(strSource);
        StringBuffer sbDestination = new StringBuffer(strSource.length() + 100);
        for (int i = 0; i < sbSource.length(); i++) {
            char c = sbSource.charAt(i);
            if (c == ' ') {
                sbDestination.append(NBSP);
            } else {
                sbDestination.append(c);
            }
        }

        return sbDestination.toString();

    }

    /**
     * Appends the opening of a page to sb: the corp style sheet, a script block only when
     * strJavaScript is non-null, a centered title and a two-column layout table. Title and sidebar
     * HTML are inserted unescaped. It ends inside the right-hand content cell, which
     * buildStandardPageFooter closes.
     */
    public static void buildStandardPageHeader(StringBuffer sb, String strJavaScript, String strTitle,
            String strSideBarHtml) {

        sb.append("<html><head>");
        // Insert Style for all tables to be corperate theme
        sb.append(STYLE_ON);
        sb.append(STYLE_CLASS_TABLE_CORP);
        sb.append(STYLE_OFF);

        // Insert Javascript if any exists.
        if (null != strJavaScript) {
            sb.append("<script type=\"text/javascript\">\n");
            sb.append(strJavaScript);
            sb.append("</script>\n");
        }

        // Finish up the head section.
        sb.append("</head><body>\n");
        sb.append("<font face=\"Arial\">");
        // Header for the page.
        sb.append("<center><h1>").append(strTitle).append("</h1></center><br>\n");
        sb.append("<table border=0 cellpadding=8><tr><td valign=\"top\" width=\"15%\" bgcolor=\"#f0f0f0\">\n");
        sb.append(strSideBarHtml);
        sb.append("</td><td width=\"85%\" bgcolor=\"#d0d0d0\">\n");
    }

    /**
     * Closes the content cell, layout table, font, body and html opened by
     * buildStandardPageHeader; without that header these closing tags are unmatched.
     */
    public static void buildStandardPageFooter(StringBuffer sb) {
        sb.append("</td></tr></table>\n");
        sb.append("</font>");
        sb.append("</body></html>");
    }

    /**
     * Wraps the bar chart in a table, with a y-axis legend from the values the chart computes and
     * an x-axis legend from the given times. The start and end times are formatted by df as
     * millisecond values, and the interval text comes from DateTimeUtil.getDuration with 0 as its
     * start.
     */
    public static String toHTMLChart(float[] arValues, int height, long lXAxisStartTime, long lXAxisEndTime,
            long lXAxisTimeInterval, DateFormat df) {
        StringBuffer sb = new StringBuffer(1024);
        float[] arCalculatedValues = new float[CALCULATED_VALUES_SIZE];

        sb.append("<table border=0><tr><td>");
        // This call fills arCalculatedValues, so it must run before the y-axis legend below reads
        // them.
        sb.append(toHTMLChart(arValues, height, arCalculatedValues));

        String strXAxisStart = df.format(Long.valueOf(lXAxisStartTime));
        String strXAxisEnd = df.format(Long.valueOf(lXAxisEndTime));
        String strXAxisInverval = DateTimeUtil.getDuration(0L, lXAxisTimeInterval);

        // Axis information for chart.
        sb.append("</td></tr>\n");
        sb.append("<tr><td>\n");
        sb.append("<font color=\"#ff0000\">Y-Axis: </font>").append(arCalculatedValues[CALCULATED_YAXIS_MIN_IDX])
                .append(" - ").append(arCalculatedValues[CALCULATED_YAXIS_MAX_IDX]).append(" by ")
                .append(arCalculatedValues[CALCULATED_YAXIS_INTERVAL_IDX]);
        sb.append("</td></tr>\n");
        sb.append("<tr><td>\n");
        sb.append("<font color=\"#ff0000\">X-Axis: </font>").append(strXAxisStart).append(" - ").append(strXAxisEnd)
                .append(" by ").append(strXAxisInverval);

        sb.append("</td></tr></table>\n");

        return sb.toString();
    }

    /**
     * Each value becomes one column of height cells; row i is colored when the value reaches min +
     * i * unit, where unit = (max - min) / height. Example: values 2, 6, 10 with height 4 give
     * unit 2 and thresholds 2, 4, 6, 8, so the columns fill 1, 3 and 4 cells. The minimum value
     * always fills row 0, and when all values are equal the unit is 0 and every cell is colored.
     */
    public static String toHTMLChart(float[] arValues, int height, float[] arCalculatedValues) {
        StringBuffer sb = new StringBuffer(1024);
        float fMin = Float.MAX_VALUE;
        // -Float.MAX_VALUE, not Float.MIN_VALUE, is the most negative float; with an empty array
        // the reported minimum and maximum keep these start values.
        float fMax = -Float.MAX_VALUE;
        for (int i = 0; i < arValues.length; i++) {
            if (fMin > arValues[i])
                fMin = arValues[i];

            if (fMax < arValues[i])
                fMax = arValues[i];
        }

        float fYAxisUnit = (fMax - fMin) / height;

        // Transpose into bit pattern here.
        boolean[][] arBits = new boolean[height][arValues.length];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < arValues.length; j++) {
                float fMagnitude = arValues[j];
                if (fMagnitude >= (fMin + (i * fYAxisUnit)))
                    arBits[i][j] = true;
            }
        }

        // Now into an enchanting HTML table, shall we.
        sb.append("<table border=0 cellspacing=1 cellpadding=0>\n");
        // Rows are written from the highest threshold down, so bars grow upward on the page.
        for (int i = height - 1; i >= 0; i--) {
            sb.append("<tr height=10>\n");
            for (int j = 0; j < arValues.length; j++) {
                String strColor = "";

                if (arBits[i][j]) {
                    strColor = " bgcolor=#ff0000";
                }

                sb.append("<td width=15").append(strColor).append("></td>\n");
            }
            sb.append("</tr>");
        }

        sb.append("</table>\n");

        // Results go back through the caller's array, which needs at least CALCULATED_VALUES_SIZE
        // slots.
        arCalculatedValues[CALCULATED_YAXIS_MIN_IDX] = fMin;
        arCalculatedValues[CALCULATED_YAXIS_MAX_IDX] = fMax;
        arCalculatedValues[CALCULATED_YAXIS_INTERVAL_IDX] = fYAxisUnit;

        return sb.toString();
    }

    /**
     * Builds a titled navigation bar above a corp table of column titles and entries. Page indices
     * are zero-based in URLs and one-based in the title. iPageSize must not be 0, since it is a
     * divisor; an index past the last page is pulled back to the last page.
     */
    public static String toHTMLPagedTableClassCorp(String strTitle, int iTotalEntryCount, int iPageIdx, int iPageSize,
            String strDeleteAllUrl, String strPreviousPageUrl, String strSamePageUrl, String strNextPageUrl,
            String[] arHeaders, String[][] arEntries) {
        // potential page count.
        int iPageCount = iTotalEntryCount / iPageSize;

        // Ensure that we we get an extra page for remainder.
        if (0 != iTotalEntryCount % iPageSize)
            iPageCount++;

        // An empty table still shows one (empty) page.
        if (0 == iPageCount)
            iPageCount = 1;

        // Make sure someone didn't get out of hand with the page index.
        if (iPageIdx >= iPageCount)
            iPageIdx = iPageCount - 1;

        int iStartEntryIdx = iPageIdx * iPageSize;
        int iEndEntryIdx = ((iPageIdx + 1) * iPageSize) - 1; // Need to subtract
                                                             // 1 to get the
                                                             // last page entry
                                                             // index.
        int iNextPageIdx = -1;
        int iPreviousPageIdx = -1;

        // Don't go off the end.
        if (iEndEntryIdx >= iTotalEntryCount)
            iEndEntryIdx = iTotalEntryCount - 1;

        // Example: 25 entries with page size 10 give 3 pages; index 1 gets previous 0 and next 2,
        // index 0 only next 1, index 2 only previous 1. With a single page, index 0 is both first
        // and last, the innermost branch sets previous to -1, and no navigation link appears.
        if ((0 != iPageIdx) && (iPageIdx != (iPageCount - 1))) {
            // Both Next and Previous valid.
            iNextPageIdx = iPageIdx + 1;
            iPreviousPageIdx = iPageIdx - 1;
        } else {
            if (0 == iPageIdx && (1 < iPageCount)) {
                // first page gets next page option.
                iNextPageIdx = 1;
            } else {
                if (iPageIdx == (iPageCount - 1)) {
                    // last page gets previous page option.
                    iPreviousPageIdx = iPageIdx - 1;
                }
            }
        }

        HTMLTableDescriptor descriptor = new HTMLTableDescriptor();

        StringBuffer sb = new StringBuffer(512);

        // First build the page title section with options.
        sb.append(strTitle).append(NBSP);
        // The zero-based index is shown one-based, so index 2 of 3 pages reads Page 3 of 3.
        sb.append("(Page ").append("" + (iPageIdx + 1)).append(" of ").append(iPageCount).append(")");
        sb.append(NBSP).append(NBSP);
        sb.append("(").append(iTotalEntryCount).append(" entries)");
        sb.append(NBSP).append(NBSP);

        // Previous Page section
        if ((-1 != iPreviousPageIdx) && (null != strPreviousPageUrl)) {
            // Make sure we insert the correct page index.
            String strPreviousPageUrlModified = StringUtil
                    .replaceSubString(strPreviousPageUrl, PAGE_IDX_URL_MARKER, "" + iPreviousPageIdx);
            sb.append(NBSP).append(NBSP);
            sb.append("<a href=\"").append(strPreviousPageUrlModified).append("\">");
            sb.append("[ << Previous]");
            sb.append("</a>");
            sb.append(NBSP).append(NBSP);
        }

        // If we have multiple pages available, then add a "same" page option.
        if ((-1 != iNextPageIdx) || (-1 != iPreviousPageIdx)) {
            String strSamePageUrlModified = StringUtil.replaceSubString(strSamePageUrl, PAGE_IDX_URL_MARKER, ""
                    + iPageIdx);

            sb.append(NBSP).append(NBSP);
            sb.append("<a href=\"").append(strSamePageUrlModified).append("\">");
            sb.append("[Same]");
            sb.append("</a>");
            sb.append(NBSP).append(NBSP);
        }

        // Next Page section
        if ((-1 != iNextPageIdx) && (null != strNextPageUrl)) {
            // Make sure we insert the correct page index.
            String strNextPageUrlModified = StringUtil
                    .replaceSubString(strNextPageUrl, PAGE_IDX_URL_MARKER, "" + iNextPageIdx);

            sb.append(NBSP).append(NBSP);
            sb.append("<a href=\"").append(strNextPageUrlModified).append("\">");
            sb.append("[Next >> ]");
            sb.append("</a>");
            sb.append(NBSP).append(NBSP);
        }

        // Delete All section
        if (0 != iTotalEntryCount && null != strDeleteAllUrl) {
            sb.append(NBSP).append(NBSP);
            sb.append("<a href=\"").append(strDeleteAllUrl).append("\">");
            sb.append("[Delete All]");
            sb.append("</a>");
            sb.append(NBSP).append(NBSP);

        }

        // The whole title bar becomes a one-cell header row; since the table is as wide as its
        // longest row, that cell spans every column, so three column titles give it colspan 3.
        descriptor.addHeaderRow(sb.toString());
        // Column titles go in as the first body row, so they get tbody styling rather than thead.
        descriptor.addTableRow(arHeaders);

        // Add rows where data actually exists
        for (int i = 0; i < arEntries.length; i++) {
            boolean bFoundDisplayableData = false;
            for (int k = 0; k < arEntries[i].length; k++) {
                if (null != arEntries[i][k])
                    bFoundDisplayableData = true;
            }

            if (bFoundDisplayableData) {
                descriptor.addTableRow(arEntries[i]);
            }
            
        }

        return getTableClassCorp(descriptor);
    }

}
