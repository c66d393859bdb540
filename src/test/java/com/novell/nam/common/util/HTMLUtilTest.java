/*
 * Checks the HTML builders in HTMLUtil by searching their output for exact markup. It covers the
 * colspan given to short table rows and the paged table's title, links and row count. It also
 * covers the chart's axis labels and scaled bars, and the encoding of text to HTML and back.
 */
package com.novell.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class HTMLUtilTest {

    @Test
    void shortRowsOfATableGetAColspan() {
        // The header has three columns but row b has two cells, so its last cell must span the
        // missing column: 3 - 2 + 1 = 2.
        String html = HTMLUtil.getTableClassCorp(new String[][] {{"Name", "Value", "Note"}},
                new String[][] {{"a", "1", "x"}, {"b", "2"}});
        assertTrue(html.startsWith("<table class=\"corp\"><thead class=\"corp\">"), html);
        assertTrue(html.contains("<td  class=\"corp\" >\nb</td><td  class=\"corp\" colspan=2 >\n2</td></tr>"), html);
        // Row a fills all three columns, so none of its cells gets a colspan.
        assertFalse(html.contains("\na</td><td  class=\"corp\" colspan"), html);
    }

    @Test
    void pagedTableLinksTheOtherPagesAndLeavesOutEmptyRows() {
        // 25 entries in pages of 10 give 3 pages. The page index 1 is zero-based and shown as
        // "Page 2 of 3". Each [PAGEIDX] is filled in with 0 for previous, 1 for same and 2 for
        // next.
        String html = HTMLUtil.toHTMLPagedTableClassCorp("Users", 25, 1, 10, "/del", "/list?p=[PAGEIDX]",
                "/list?p=[PAGEIDX]", "/list?p=[PAGEIDX]", new String[] {"Name"},
                new String[][] {{"alice"}, {null}, {"bob"}});
        assertTrue(html.contains("Users&nbsp;(Page 2 of 3)"), html);
        assertTrue(html.contains("(25 entries)"), html);
        assertTrue(html.contains("<a href=\"/list?p=0\">[ << Previous]</a>"), html);
        assertTrue(html.contains("<a href=\"/list?p=1\">[Same]</a>"), html);
        assertTrue(html.contains("<a href=\"/list?p=2\">[Next >> ]</a>"), html);
        assertTrue(html.contains("<a href=\"/del\">[Delete All]</a>"), html);
        assertTrue(html.contains("alice") && html.contains("bob"), html);
        // split gives one more piece than there are matches, hence the minus one when counting row
        // openings.
        assertEquals(4, html.split("<tr class=\"corp\">").length - 1, html);

        // With no entries, page 0 shows as "Page 1 of 1" and no link of any kind is written, not
        // even Delete All.
        html = HTMLUtil.toHTMLPagedTableClassCorp("Users", 0, 0, 10, "/del", "/list?p=[PAGEIDX]",
                "/list?p=[PAGEIDX]", "/list?p=[PAGEIDX]", new String[] {"Name"}, new String[0][]);
        assertTrue(html.contains("Users&nbsp;(Page 1 of 1)"), html);
        assertFalse(html.contains("<a href"), html);
    }

    @Test
    void chartScalesTheValuesAndLabelsTheAxes() {
        // UTC keeps the axis labels at 00:00 to 01:00, whatever the local time zone.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Four values over 4 rows: the top of the Y axis is the maximum, 6, split into steps of 6
        // / 4 = 1.5. The X axis runs from 0 to 3,600,000 ms in steps of 900,000 ms, labelled as 15
        // minutes.
        String html = HTMLUtil.toHTMLChart(new float[] {0, 2, 4, 6}, 4, 0L, 3_600_000L, 900_000L, df);
        assertTrue(html.contains("Y-Axis: </font>0.0 - 6.0 by 1.5"), html);
        assertTrue(html.contains("X-Axis: </font>00:00 - 01:00 by 15 minutes"), html);
        // Ten red cells in all, written as 1+2+3+4.
        assertEquals(1 + 2 + 3 + 4, html.split("bgcolor=#ff0000").length - 1, html);

        html = HTMLUtil.toHTMLChart(new float[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, 4, 0L, 3_600_000L, 900_000L, df);
        // Everything before the first </tr> is the top row of the chart, where only the largest
        // values reach.
        String topRow = html.substring(0, html.indexOf("</tr>"));
        assertEquals(3, topRow.split("bgcolor=#ff0000").length - 1, html);
    }

    @Test
    void htmlStringEncodingRoundTrips() {
        String text = "a < b & \"c\"\nit's";
        String html = HTMLUtil.stringToHTMLString(text);
        // Each of <, & and " becomes an entity, the apostrophe becomes &#x27;, and a newline
        // becomes <br> followed by the newline.
        assertEquals("a &lt; b &amp; &quot;c&quot;<br>\nit&#x27;s", html);
        assertEquals(text, HTMLUtil.stringFromHTMLString(html));
        // A bare <br> with no newline after it also decodes to a newline.
        assertEquals("x\ny", HTMLUtil.stringFromHTMLString("x<br>y"));
    }
}
