package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.util.HTMLUtil;

/**
 * A context of a user store that is searched for objects: its base DN, the
 * search scope (one of the javax.naming.directory.SearchControls scopes)
 * and the order in which the contexts of the user store are searched.
 */
public class JNDIUserStoreSearchContext implements IJNDIXML
{
	/** The order of this context among the contexts of the user store. */
	private int m_iOrder;
	
	/** The search scope. */
	private int m_iScope;
	
	/** The base DN of the search. */
	private String m_strContext;
	
	/**
	 * Instantiates a JNDIUserStoreSearchContext instance.
	 * @param iOrder the order of this context among the contexts of the user store.
	 * @param iScope the search scope.
	 * @param strContext the base DN of the search.
	 */
	public JNDIUserStoreSearchContext(int iOrder, int iScope, String strContext)
	{
		m_iOrder = iOrder;
		m_iScope = iScope;
		m_strContext = strContext;
	}
	
	public int getOrder()
	{
		return m_iOrder;
	}
	
	public int getScope()
	{
		return m_iScope;
	}
	
	public String getContext()
	{
		return m_strContext;
	}
	
	public String toXML()
	{
		// 125 is only the starting capacity; a longer context grows the buffer.
		StringBuffer sb = new StringBuffer(125);
		sb.append("<").append(ELEMENT_SC).append(" ");
		sb.append(ATTR_SC_ORDER).append("=\"").append(m_iOrder).append("\" ");
		sb.append(ATTR_SC_SCOPE).append("=\"").append(m_iScope).append("\" ");
		// The ampersand is replaced first so the entities added for < and " are not escaped again.
		// For example, a<b becomes a&lt;b, not a&amp;lt;b.
		sb.append(ATTR_SC_CONTEXT).append("=\"").append(m_strContext.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\" ");
		sb.append("/>\n");
		return sb.toString();
	}
	
	public String toHTML()
	{
		// The header names the runtime class and the order; scope and context go into one row of
		// two cells.
		String[][] arHeaders = new String[][] {{getClass().getSimpleName() + " Order: " + m_iOrder}};
		String[][] arRows = new String[][] {{"<b>Scope: </b>" + m_iScope, "<b>Context: </b>" + m_strContext}};
		return HTMLUtil.getTableClassCorp(arHeaders, arRows);
	}
}
