/*
 * Gathers header rows and body rows of string cells, in insertion order, for
 * HTMLUtil.getTableClassCorp to render; row lengths may differ.
 */
package com.novell.nam.common.util;

import java.util.ArrayList;

public class HTMLTableDescriptor {
	private ArrayList<HTMLTableRow> m_alHeaderRows = new ArrayList<HTMLTableRow>();
	private ArrayList<HTMLTableRow> m_alTableRows = new ArrayList<HTMLTableRow>();
	
	public void addHeaderRow(String... members) {
		m_alHeaderRows.add(new HTMLTableRow(members));
	}

	public void addTableRow(String... members) {
		m_alTableRows.add(new HTMLTableRow(members));
	}
	
	public String[][] getHeaderRows() {
		String[][] arRows = new String[m_alHeaderRows.size()][];
		for (int i = 0; i < m_alHeaderRows.size(); i++) {
			arRows[i] = m_alHeaderRows.get(i).getRow();
		}
		return arRows;
	}
	
	public String[][] getTableRows() {
		String[][] arRows = new String[m_alTableRows.size()][];
		for (int i = 0; i < m_alTableRows.size(); i++) {
			arRows[i] = m_alTableRows.get(i).getRow();
		}
		return arRows;
	}
	
	public boolean isEmpty() {
		// A row with zero cells still counts, so only a descriptor that never had a row added is
		// empty.
		return (0 == m_alHeaderRows.size() && 0 == m_alTableRows.size())?true:false;
	}
	
	private class HTMLTableRow {
		String[] m_arRow;

		public HTMLTableRow(String... members) {
			int iInsertIdx = 0;
			// Cells are copied into a new array, so later writes to the caller's array leave the
			// row unchanged; getRow returns this stored array itself.
			m_arRow = new String[members.length];
			for (String member : members) {
				m_arRow[iInsertIdx++] = member;
			}
		}
		
		public String[] getRow() {
			return m_arRow;
		}
	}
}
