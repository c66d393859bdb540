/*
 * Pairs a column type with the typed value parsed from that column's cell in one row.
 */
package com.novell.nam.common.util.exec.netstat;

import com.novell.nam.common.util.exec.netstat.ColumnDescriptor.ColumnType;

public class LineComponent {
	private ColumnType m_type;
	private ISyntax m_value;

	public LineComponent(ColumnType type, ISyntax value) {
		m_type = type;
		m_value = value;
	}

	public ColumnType getType() {
		return m_type;
	}

	public ISyntax getValue() {
		return m_value;
	}

	/**
	 * Renders, for example, "State: LISTEN " with a trailing space so that cells can be
	 * concatenated.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(512);

		sb.append(ColumnDescriptor.toStringType(m_type)).append(": ");
		sb.append(m_value.toString()).append(" ");

		return sb.toString();
	}
}
