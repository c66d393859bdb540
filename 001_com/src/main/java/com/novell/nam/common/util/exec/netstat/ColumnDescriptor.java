/*
 * Describes the columns that netstat-style output can contain. Each static template ties a column
 * type to the header labels that announce it, the values the column may hold, and the format that
 * decides how its cells are parsed. NetStat scans header lines against ALL_DESCS and, for each
 * label it finds, builds a positioned copy through the second constructor. That copy's character
 * range is then used to cut the column out of each data line.
 */
package com.novell.nam.common.util.exec.netstat;

public class ColumnDescriptor {
	public enum ColumnType {
		PROTOCOL, RECVQ, SENDQ, LOCALADDRESS, REMOTEADDRESS, STATE, REFCNT, FLAGS, TYPE, INODE, PATH, PID
	}

	public enum ColumnFormat {
		ALPHA, ALPHANUMERIC, NUMERIC, BRACEBOUND, IPADDRESSPORT, PATH
	}

	public static ColumnDescriptor DESC_PROTOCOL = new ColumnDescriptor(
			ColumnType.PROTOCOL, new String[] { "Proto" }, new String[] {
					"tcp", "udp", "unix", "raw" }, ColumnFormat.ALPHA);
	public static ColumnDescriptor DESC_RECVQ = new ColumnDescriptor(
			ColumnType.RECVQ, new String[] { "Recv-Q" }, null,
			ColumnFormat.NUMERIC);
	public static ColumnDescriptor DESC_SENDQ = new ColumnDescriptor(
			ColumnType.SENDQ, new String[] { "Send-Q" }, null,
			ColumnFormat.NUMERIC);
	public static ColumnDescriptor DESC_LOCALADDRESS = new ColumnDescriptor(
			ColumnType.LOCALADDRESS, new String[] { "Local Address" }, null,
			ColumnFormat.IPADDRESSPORT);
	/**
	 * Either header label maps to REMOTEADDRESS, so a header that says "Foreign Address" still
	 * fills the remote column.
	 */
	public static ColumnDescriptor DESC_REMOTEADDRESS = new ColumnDescriptor(
			ColumnType.REMOTEADDRESS, new String[] { "Remote Address",
					"Foreign Address" }, null, ColumnFormat.IPADDRESSPORT);
	public static ColumnDescriptor DESC_STATE = new ColumnDescriptor(
			ColumnType.STATE, new String[] { "State" }, new String[] { "", // for
																			// tcp
																			// udp
					"established", "listen", "listening", "close_wait",
					"time_wait",

					// for unix
					"connected" }, ColumnFormat.ALPHA);
	public static ColumnDescriptor DESC_REFCNT = new ColumnDescriptor(
			ColumnType.REFCNT, new String[] { "RefCnt" }, null,
			ColumnFormat.NUMERIC);
	public static ColumnDescriptor DESC_FLAGS = new ColumnDescriptor(
			ColumnType.FLAGS, new String[] { "Flags" }, null,
			ColumnFormat.BRACEBOUND);
	public static ColumnDescriptor DESC_TYPE = new ColumnDescriptor(
			ColumnType.TYPE, new String[] { "Type" }, new String[] { "stream",
					"dgram" }, ColumnFormat.ALPHA);
	public static ColumnDescriptor DESC_INODE = new ColumnDescriptor(
			ColumnType.INODE, new String[] { "I-Node" }, null,
			ColumnFormat.NUMERIC);
	public static ColumnDescriptor DESC_PATH = new ColumnDescriptor(
			ColumnType.PATH, new String[] { "Path" }, null, ColumnFormat.PATH);
	/**
	 * PID cells use the PATH format, so a combined "pid/name" cell is parsed by SyntaxPath rather
	 * than by a numeric check.
	 */
	public static ColumnDescriptor DESC_PID = new ColumnDescriptor(
			ColumnType.PID, new String[] { "PID/Program name" }, null,
			ColumnFormat.PATH);

	/**
	 * Header scanning tries descriptors in this order. Within one pass, a column later in this
	 * list can be matched right after an earlier one, so headers whose labels follow this order
	 * are consumed in a single sweep.
	 */
	public static ColumnDescriptor[] ALL_DESCS = { DESC_PROTOCOL, DESC_RECVQ,
			DESC_SENDQ, DESC_LOCALADDRESS, DESC_REMOTEADDRESS, DESC_STATE,
			DESC_REFCNT, DESC_FLAGS, DESC_TYPE, DESC_INODE, DESC_PATH, DESC_PID };

	private ColumnType m_type;
	/**
	 * Labels are matched with startsWith against the remaining, trimmed header text.
	 */
	private String[] m_arKeyWords;
	/**
	 * In the shown parsing only the key words and the format are read; the key values are just
	 * carried into positioned copies.
	 */
	private String[] m_arKeyValues;
	private ColumnFormat m_format;
	/**
	 * Inclusive character range inside the header line. It is -1 in the static templates, which
	 * carry no position.
	 */
	private int m_iStartColumnIdx;
	private int m_iEndColumnIdx;

	public ColumnDescriptor(ColumnType type, String[] arKeyWords,
			String[] arKeyValues, ColumnFormat format) {
		m_type = type;
		m_arKeyWords = arKeyWords;
		m_arKeyValues = arKeyValues;
		m_format = format;

		m_iStartColumnIdx = -1;
		m_iEndColumnIdx = -1;
	}

	/**
	 * Copies a template and attaches a column range; the keyword and value arrays are shared with
	 * the template, not copied.
	 */
	public ColumnDescriptor(ColumnDescriptor template, int iStartColumnIdx,
			int iEndColumnIdx) {
		m_type = template.getType();
		m_arKeyWords = template.getKeyWords();
		m_arKeyValues = template.getKeyValues();
		m_format = template.getFormat();

		m_iStartColumnIdx = iStartColumnIdx;
		m_iEndColumnIdx = iEndColumnIdx;
	}

	public ColumnType getType() {
		return m_type;
	}

	public String[] getKeyWords() {
		return m_arKeyWords;
	}

	public String[] getKeyValues() {
		return m_arKeyValues;
	}

	public ColumnFormat getFormat() {
		return m_format;
	}

	public int getStartColumnIdx() {
		return m_iStartColumnIdx;
	}

	public int getEndColumnIdx() {
		return m_iEndColumnIdx;
	}

	/**
	 * Display name used by toString here and by LineComponent.
	 */
	public static String toStringType(ColumnType type) {
		switch (type) {
		case PROTOCOL:
			return "Protocol";
		case RECVQ:
			return "RecvQ";
		case SENDQ:
			return "SendQ";
		case LOCALADDRESS:
			return "Local Address";
		case REMOTEADDRESS:
			return "Remote Address";
		case STATE:
			return "State";
		case REFCNT:
			return "RefCnt";
		case FLAGS:
			return "Flags";
		case TYPE:
			return "Type";
		case INODE:
			return "INode";
		case PATH:
			return "Path";
		case PID:
			return "PID";
		}

		// Needed because the switch has no default and the compiler requires a return after it.
		return "<unknown>";
	}

	@Override
	public String toString() {
		return toStringType(m_type) + "(" + m_iStartColumnIdx + ", "
				+ m_iEndColumnIdx + ")";
	}
}
