/*
 * Runs a netstat command and turns its text output into searchable rows. exec collects the
 * trimmed, non-blank output lines, and parse splits them into sections, each starting at a line
 * made entirely of known column labels. parseSection then cuts every following line into typed
 * cells using the header's character ranges. findMatchingSections and findMatchingLines keep the
 * sections that hold every requested column and the rows whose cells match. find chains these
 * steps for one command, and findTCPListenerOnPort is a fixed query built on it; the static
 * methods share no state.
 */
package com.novell.nam.common.util.exec.netstat;

import com.novell.nam.common.util.exec.netstat.ColumnDescriptor.ColumnFormat;
import com.novell.nam.common.util.exec.netstat.ColumnDescriptor.ColumnType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class NetStat {
	/**
	 * Passed to Runtime.exec as a single string, which splits it on whitespace, so an argument
	 * cannot contain spaces.
	 */
	private String m_strCommandLine;

	public static final String LINUX_EXAMPLE_COMMANDLINE = "netstat -nla";
	public static final String WINDOWS_EXAMPLE_COMMANDLINE = "netstat -na";

	private final static boolean DEBUG = false;

	public NetStat(String strCommandLine) {
		m_strCommandLine = strCommandLine;
	}

	/**
	 * On any exception the trace is printed and the lines read so far are returned, so an empty
	 * list can also mean the command failed.
	 */
	public ArrayList<String> exec() {
		ArrayList<String> alLines = new ArrayList<String>();
		BufferedReader br = null;
		Process process;

		try {

			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec(m_strCommandLine);

			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				// Header and data lines are both trimmed, so column ranges are measured from the
				// first non-blank character of each line.
				line = line.trim();

				if (0 != line.length()) {
					alLines.add(line);
				}
			}
			// Only standard output is read; the other two streams are closed before waiting for
			// the process to exit.
			process.getErrorStream().close();
			process.getOutputStream().close();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e1) {
				}
			}
		}
		return alLines;
	}

	/************************************************************************************************************************
	 ************************************************************************************************************************
	 *********************************************** High Level Parsing and Searching
	 *********************************************/
	/**
	 * Objective is to first find all sections (valid groups of headers and
	 * correspondent lines. Second, parse each returned section returning a
	 * summary for each Line in the section. Third, provide a find method to
	 * return any and/or all Lines where the specified columns are matched with
	 * the corresponding values from the arColumnValues array.
	 */

	public static ArrayList<SectionDescriptor> parse(ArrayList<String> alLines)
			throws Exception {
		// Headers are collected first because a section's end is only known once the next header's
		// index has been found.
		ArrayList<SectionDescriptor> alSections = new ArrayList<SectionDescriptor>();

		// First run through looking for Column Header lines so that subsequently
		// we can get all
		// the lines for that section
		for (int i = 0; i < alLines.size(); i++) {
			String strLine = alLines.get(i);

			boolean bIsColumnHeaderLine = isColumnHeaderLine(strLine);

			if (bIsColumnHeaderLine) {
				ArrayList<ColumnDescriptor> alColumnDescriptors = getColumnDescriptors(strLine);

				SectionDescriptor section = new SectionDescriptor(
						alColumnDescriptors, null, i);

				alSections.add(section);
			}
		}

		// Run through again to get the lines associated with the corresponding
		// header columns.
		for (int i = 0; i < alSections.size(); i++) {
			SectionDescriptor section = alSections.get(i);

			int iStartIdx = section.getSectionHeaderLineIdx() + 1;
			int iEndIndex = alLines.size();

			if (i < (alSections.size() - 1)) {
				SectionDescriptor sectionSubsequent = alSections
						.get(i + 1);
				iEndIndex = sectionSubsequent.getSectionHeaderLineIdx();
			}

			ArrayList<String> alThisSectionsLines = new ArrayList<String>();
			for (int x = iStartIdx; x < iEndIndex; x++) {
				alThisSectionsLines.add(alLines.get(x));
			}

			section.setLines(alThisSectionsLines);

		}

		return alSections;
	}

	/**
	 * Requires the section's lines to be set, as parse does. Rows in which any cell fails its
	 * syntax come back null and are left out, so the result can be shorter than getLines().
	 */
	public static ArrayList<Line> parseSection(SectionDescriptor section)
			throws Exception {
		ArrayList<Line> alResultantLines = new ArrayList<Line>();

		ArrayList<ColumnDescriptor> alColumnDescriptors = section
				.getColumnDescriptors();

		ArrayList<String> alLines = section.getLines();

		for (int x = 0; x < alLines.size(); x++) {
			Line line = parseLineColumnCompliant(alColumnDescriptors, alLines.get(x));

			if (null != line) {
				alResultantLines.add(line);
			}
		}

		return alResultantLines;
	}

	/*
	 * Search the lines returned by the NetStat class looking for all Lines
	 * where the arTargetColumnTypes are matched with arColumnValues.
	 * 
	 * @param strCommandLine - Should probably be one of
	 * NetStat.LINUX_EXAMPLE_COMMANDLINE or NetStat.WINDOWS_EXAMPLE_COMMANDLINE.
	 * arTargetColumnTypes[] - Each specifies a specific column to
	 * search. The corresponding values are specified in the arColumnValues[]
	 * array arColumnValues[] - Each must align with the column contained in
	 * arTargetColumnTypes[], there can be multiple values for each
	 * column when searching
	 */
	public static ArrayList<Line> find(String strCommandLine,
			ColumnType[] arTargetColumnTypes, Object[][] arColumnValues) {

		// Any Throwable, including the InvalidParameterException for arrays of different lengths,
		// is printed, and the rows collected so far are returned.
		ArrayList<Line> alResultantLines = new ArrayList<Line>();

		try {
			NetStat ns = new NetStat(strCommandLine);
			ArrayList<String> alLines = ns.exec();

			ArrayList<SectionDescriptor> alSections = parse(alLines);

			// A section lacking even one target column is skipped entirely, whatever its rows
			// hold.
			ArrayList<SectionDescriptor> alMatchingSections = findMatchingSections(
					alSections, arTargetColumnTypes);

			for (int i = 0; i < alMatchingSections.size(); i++) {
				SectionDescriptor section = alMatchingSections.get(i);

				ArrayList<Line> alMatchedLines = findMatchingLines(section,
						arTargetColumnTypes, arColumnValues);

				for (int m = 0; m < alMatchedLines.size(); m++) {
					alResultantLines.add(alMatchedLines.get(m));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return alResultantLines;
	}

	/**
	 * Returns the first row whose protocol is tcp, whose local address cell matches the port given
	 * as an Integer, and whose state is listen or listening in any letter case. It returns null
	 * when no row matches or when anything throws.
	 */
	public static Line findTCPListenerOnPort(String strCommandLine, int iPort) {
		try {
			ColumnType[] arTargetColumnTypes = { ColumnType.PROTOCOL,
					ColumnType.LOCALADDRESS, ColumnType.STATE };
			// Each inner array lists the alternatives for the column at the same index in
			// arTargetColumnTypes.
			Object[][] arColumnValues = { { new String("tcp") },
					{ new Integer(iPort) },
					{ new String("listen"), new String("listening") } };

			ArrayList<Line> alRestultantLines = NetStat.find(strCommandLine,
					arTargetColumnTypes, arColumnValues);

			if (0 == alRestultantLines.size())
				return null;

			return alRestultantLines.get(0);
		} catch (Throwable e) {
			return null;
		}
	}

	/************************************************************************************************************************
	 ************************************************************************************************************************
	 ************************************************************************************************************************
	 ******************************************************* Helper Methods
	 ************************************************************************************************************************
	 ************************************************************************************************************************/
	public static ArrayList<Line> findMatchingLines(SectionDescriptor section,
			ColumnType[] arTargetColumnTypes, Object[][] arColumnValues)
			throws Exception {
		ArrayList<Line> alResultantLines = new ArrayList<Line>();

		if ((null == section) || (null == arTargetColumnTypes)
				|| (null == arColumnValues))
			return alResultantLines;

		if (arTargetColumnTypes.length != arColumnValues.length) {
			throw new InvalidParameterException(
					"Target Column Descriptions and Column Values arrays must be of identical size.");
		}

		// The section is parsed again on every call; no parsed rows are cached.
		ArrayList<Line> alParsedLines = parseSection(section);

		for (int k = 0; k < alParsedLines.size(); k++) {
			Line line = alParsedLines.get(k);

			// A row matches only if every target column it has equals one of that column's values;
			// a target column the row lacks is not checked. For example, targets {PROTOCOL, STATE}
			// with values {{"tcp"}, {"listen"}} accept a tcp/LISTEN row and reject a
			// tcp/ESTABLISHED row at the STATE check.
			boolean matched = true;
			for (int i = 0; i < arTargetColumnTypes.length; i++) {
				LineComponent lineComponent = line.getLineComponent(arTargetColumnTypes[i]);

				if (null != lineComponent) {
					ISyntax syntax = lineComponent.getValue();
					matched = matched && (syntax.equalsOneOf(arColumnValues[i]));

					if (!matched)
						break;
				}
			}

			if (matched) {
				alResultantLines.add(line);
			}
		}

		return alResultantLines;
	}

	/**
	 * Adapts the array to a list for the list-based overload; null inputs give an empty list.
	 */
	public static ArrayList<SectionDescriptor> findMatchingSections(
			ArrayList<SectionDescriptor> alSections,
			ColumnType[] arTargetColumnTypes) {

		if ((null == alSections) || (null == arTargetColumnTypes))
			return new ArrayList<SectionDescriptor>();

		ArrayList<ColumnType> alTargetColumnTypes = new ArrayList<ColumnType>();
		for (int i = 0; i < arTargetColumnTypes.length; i++)
			alTargetColumnTypes.add(arTargetColumnTypes[i]);

		return findMatchingSections(alSections, alTargetColumnTypes);
	}

	public static ArrayList<SectionDescriptor> findMatchingSections(
			SectionDescriptor[] arSections, ColumnType[] arTargetColumnTypes) {
		if ((null == arSections) || (null == arTargetColumnTypes))
			return new ArrayList<SectionDescriptor>();

		ArrayList<SectionDescriptor> alSections = new ArrayList<SectionDescriptor>();
		ArrayList<ColumnType> alTargetColumnTypes = new ArrayList<ColumnType>();

		for (int i = 0; i < arSections.length; i++)
			alSections.add(arSections[i]);

		for (int i = 0; i < arTargetColumnTypes.length; i++)
			alTargetColumnTypes.add(arTargetColumnTypes[i]);

		return findMatchingSections(alSections, alTargetColumnTypes);
	}

	public static ArrayList<SectionDescriptor> findMatchingSections(
			ArrayList<SectionDescriptor> alSections,
			ArrayList<ColumnType> alTargetColumnTypes) {
		ArrayList<SectionDescriptor> alMatchedSections = new ArrayList<SectionDescriptor>();

		if ((null == alSections) || (null == alTargetColumnTypes))
			return alMatchedSections;

		for (int i = 0; i < alSections.size(); i++) {
			// A section is kept only if it has every target type. The inner loop stops at the
			// first missing type, and an empty target list keeps every section.
			boolean bSectionHasAllTypes = true;

			SectionDescriptor section = alSections.get(i);

			for (int s = 0; (bSectionHasAllTypes) && (s < alTargetColumnTypes
					.size()); s++) {
				if (section.hasColumn(alTargetColumnTypes.get(s)) == false) {
					bSectionHasAllTypes = false;
				}
			}

			if (bSectionHasAllTypes) {
				alMatchedSections.add(section);
			}
		}

		return alMatchedSections;
	}

	/**
	 * Accepts a line only if known column labels consume it entirely. Each pass strips one leading
	 * label and trims; the first remainder that starts with no label makes the line fail. For
	 * example, "Proto Recv-Q Send-Q" is stripped down to empty and accepted, while "tcp 0 0" fails
	 * at once. Null or empty lines find no label and give false.
	 */
	private static boolean isColumnHeaderLine(String strLine) {
		int iKeyWordsFound = 0;
		boolean bFoundNonKeyWord = false;

		if ((null != strLine) && (0 != strLine.length())) {
			while (!bFoundNonKeyWord) {
				if (0 == strLine.length())
					break;

				boolean bNextKeywordMatched = false;
				for (int d = 0; d < ColumnDescriptor.ALL_DESCS.length; d++) {
					if (0 == strLine.length())
						break;

					if (bNextKeywordMatched)
						break;

					ColumnDescriptor thisDesc = ColumnDescriptor.ALL_DESCS[d];

					// Inner Loop and since at least one key word was matched
					// we MUST match since otherwise it's an invalid format.
					String[] arKeyWords = thisDesc.getKeyWords();

					if (null == arKeyWords)
						continue;

					for (int k = 0; ((k < arKeyWords.length)
							&& (0 != strLine.length()) && (!bNextKeywordMatched)); k++) {
						// This is a prefix match, so a label also matches the start of a longer
						// word.
						if (strLine.startsWith(arKeyWords[k])) {
							strLine = strLine.substring(arKeyWords[k].length())
									.trim();
							bNextKeywordMatched = true;
							iKeyWordsFound++;
						}
					}
				}

				if (!bNextKeywordMatched)
					return false;
			}
		}

		if (0 != iKeyWordsFound)
			return true;

		return false;
	}

	/**
	 * Must only be given a line that isColumnHeaderLine accepted: if no label matches the
	 * remaining text, the segment never shrinks and the while loop never ends. Each match records
	 * a column from the current start to one before the text that follows the label. A column
	 * therefore also owns the spaces before the next label.
	 */
	private static ArrayList<ColumnDescriptor> getColumnDescriptors(
			String strColumnHeaderLine) {
		ArrayList<ColumnDescriptor> alColumnDescriptors = new ArrayList<ColumnDescriptor>();

		String strLineSegment = strColumnHeaderLine;

		int iStartIdx = 0;
		int iEndIdx = 0;

		while (0 != strLineSegment.length()) {
			// For a trimmed header the segment is a suffix, and lastIndexOf finds the suffix at
			// its own position even if the same text appears earlier.
			iStartIdx = strColumnHeaderLine.lastIndexOf(strLineSegment);

			for (int d = 0; d < ColumnDescriptor.ALL_DESCS.length; d++) {
				ColumnDescriptor thisDesc = ColumnDescriptor.ALL_DESCS[d];

				String[] arKeyWords = thisDesc.getKeyWords();

				if (null == arKeyWords)
					continue;

				for (int k = 0; ((k < arKeyWords.length) && (0 != strLineSegment
						.length())); k++) {
					if (strLineSegment.startsWith(arKeyWords[k])) {
						strLineSegment = strLineSegment.substring(
								arKeyWords[k].length()).trim();

						// Example: in "Proto Recv-Q Send-Q", stripping "Proto" leaves "Recv-Q
						// Send-Q" at index 6, giving PROTOCOL(0, 5), and RECVQ then gets (6, 12).
						// After "Send-Q" the segment is empty, lastIndexOf("") returns the length
						// 19, and SENDQ gets (13, 18).
						iEndIdx = strColumnHeaderLine
								.lastIndexOf(strLineSegment) - 1;

						alColumnDescriptors.add(new ColumnDescriptor(thisDesc,
								iStartIdx, iEndIdx));

						iStartIdx = strColumnHeaderLine
								.lastIndexOf(strLineSegment);
					}
				}
			}
		}

		return alColumnDescriptors;
	}

	/**
	 * Cuts each column's cell out of the line using the header range, with the end made exclusive
	 * by adding one. Each cell is wrapped in the syntax class that its format names. If any cell
	 * fails, the method returns null and the whole row is dropped.
	 */
	private static Line parseLineColumnCompliant(
			ArrayList<ColumnDescriptor> alColumnDescriptors, String strLine) {
		ArrayList<LineComponent> alLineComponents = new ArrayList<LineComponent>();

		for (int i = 0; i < alColumnDescriptors.size(); i++) {
			ColumnDescriptor columnDescriptor = alColumnDescriptors
					.get(i);

			int iStartIdx = columnDescriptor.getStartColumnIdx();
			int iEndColumnIdx = columnDescriptor.getEndColumnIdx() + 1;

			String strSegment = null;

			// A cell lying wholly past the end of a short line becomes empty, and a range that
			// runs past the end is cut at the line's end.
			if ((iStartIdx > strLine.length())
					&& (iEndColumnIdx > strLine.length())) {
				strSegment = "";
			} else if (iEndColumnIdx > strLine.length()) {
				strSegment = strLine.substring(iStartIdx);
			} else if ((i + 1) == alColumnDescriptors.size()) {
				strSegment = strLine.substring(iStartIdx);
			} else {
				strSegment = strLine.substring(iStartIdx, iEndColumnIdx);
			}

			strSegment = strSegment.trim();

			try {
				ColumnFormat columnFormat = columnDescriptor.getFormat();
				switch (columnFormat) {
				case ALPHA:
					alLineComponents.add(new LineComponent(columnDescriptor
							.getType(), new SyntaxAlpha(strSegment)));
					break;

				case NUMERIC:
					alLineComponents.add(new LineComponent(columnDescriptor
							.getType(), new SyntaxNumeric(strSegment)));
					break;

				case ALPHANUMERIC:
					alLineComponents.add(new LineComponent(columnDescriptor
							.getType(), new SyntaxAlphaNumeric(strSegment)));
					break;

				case BRACEBOUND:
					alLineComponents.add(new LineComponent(columnDescriptor
							.getType(), new SyntaxBraceBound(strSegment)));
					break;

				case IPADDRESSPORT:
					alLineComponents.add(new LineComponent(columnDescriptor
							.getType(), new SyntaxIpAddressPort(strSegment)));
					break;

				case PATH:
					alLineComponents.add(new LineComponent(columnDescriptor
							.getType(), new SyntaxPath(strSegment)));
					break;

				default:
					break;
				}
			} catch (Throwable t) {
				return null;
			}
		}

		return new Line(strLine, alLineComponents);
	}
}
