/*
 * Groups one header line's positioned columns with the data lines that follow it, up to the next
 * header. NetStat.parse creates it with null lines and fills them in a second pass, so getLines
 * returns null until then.
 */
package com.novell.nam.common.util.exec.netstat;

import com.novell.nam.common.util.exec.netstat.ColumnDescriptor.ColumnType;

import java.util.ArrayList;

public class SectionDescriptor {
	private ArrayList<ColumnDescriptor> m_alColumnDescriptors;
	private ArrayList<String> m_alLines;
	/**
	 * Index of the header in the full output list; the next section's index marks where this
	 * section's lines end.
	 */
	private int m_iSectionHeaderLineIdx;

	public SectionDescriptor(
			ArrayList<ColumnDescriptor> alColumnDescriptors,
			ArrayList<String> alLines,
			int iSectionHeaderLineIdx) {
		m_alColumnDescriptors = alColumnDescriptors;
		m_alLines = alLines;
		m_iSectionHeaderLineIdx = iSectionHeaderLineIdx;
	}

	public ArrayList<String> getLines() {
		return m_alLines;
	}

	public void setLines(ArrayList<String> alLines) {
		m_alLines = alLines;
	}

	public ArrayList<ColumnDescriptor> getColumnDescriptors() {
		return m_alColumnDescriptors;
	}

	public int getSectionHeaderLineIdx() {
		return m_iSectionHeaderLineIdx;
	}

	/**
	 * Linear scan over the columns; it returns false when there are none, so findMatchingSections
	 * drops such sections.
	 */
	public boolean hasColumn(ColumnType type) {
		if (null != m_alColumnDescriptors) {
			for (int i = 0; i < m_alColumnDescriptors.size(); i++) {
				if (m_alColumnDescriptors.get(i).getType() == type)
					return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return "Section: Header Idx: " + m_iSectionHeaderLineIdx
				+ ", Line count: " + (null != m_alLines ? m_alLines.size() : 0) + "\n";
	}
}
