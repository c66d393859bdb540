/*
 * Holds one data row of the command output: the raw text plus the typed cells parsed from it, one
 * LineComponent per column of its section, in header order.
 */
package com.novell.nam.common.util.exec.netstat;

import com.novell.nam.common.util.exec.netstat.ColumnDescriptor.ColumnType;

import java.util.ArrayList;

public class Line {
	private String m_strLine;
	private ArrayList<LineComponent> m_alLineComponents;

	public Line(String strLine, ArrayList<LineComponent> alLineComponents) {
		m_strLine = strLine;
		m_alLineComponents = alLineComponents;
	}

	public String getLine() {
		return m_strLine;
	}

	public ArrayList<LineComponent> getLineComponents() {
		return m_alLineComponents;
	}

	/**
	 * Linear scan returning the first cell of the given type, or null when the row's section has
	 * no such column; findMatchingLines treats null as no constraint.
	 */
	public LineComponent getLineComponent(ColumnType type) {
		for (int i = 0; i < m_alLineComponents.size(); i++) {
			LineComponent comp = m_alLineComponents.get(i);
			if (comp.getType() == type)
				return comp;
		}

		return null;
	}

	/**
	 * Raw row on its own line, followed by every cell as "Type: value ".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(512);

		sb.append(m_strLine).append("\n");

		for (int i = 0; i < m_alLineComponents.size(); i++) {
			LineComponent comp = m_alLineComponents.get(i);

			sb.append(comp.toString());
		}

		return sb.toString();
	}
}
