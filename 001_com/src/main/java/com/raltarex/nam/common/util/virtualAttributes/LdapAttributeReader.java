/*
 * Reads attribute values from a directory user store through JNDI and returns them as rows, one
 * row for each search result that carries attributes. The store is looked up by id in the manager
 * given to the constructor. Every search context of that store is searched in turn with the same
 * filter, and the rows from all contexts are joined into one list. A single-valued attribute
 * becomes the value itself, and a multi-valued one becomes an Object array.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import com.novell.nam.common.ldap.jndi.JNDIUserStore;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreManager;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreSearchContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

public class LdapAttributeReader implements AttributeReader {

	/**
	 * Supplies user stores by id; it is set once in the constructor and shared by every call.
	 */
	private JNDIUserStoreManager jndiUserStoreManager;
	
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	public LdapAttributeReader(JNDIUserStoreManager jsm)
	{
		jndiUserStoreManager = jsm;
	}
	
	@Override
	public List<List<Object>> fetchAttributes(String name, String query, String[] inputAttrs) throws Exception
	{		
		// name is a user store id; an unknown id throws rather than returning an empty list, so
		// callers can tell a missing store from a search with no hits.
		JNDIUserStore jndiUserStore = jndiUserStoreManager.getUserStoreForId(name);
		if(jndiUserStore == null){
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("jndiUserStore not found with the name " + name);
			}
			throw new Exception("jndiUserStore not found with the name " + name);
		}
		
		List<List<Object>> records = new ArrayList<List<Object>>();
		
		JNDIUserStoreSearchContext[] arSearchContext = jndiUserStore.getSearchContexts();
		// Contexts are searched one after another and their rows appended in context order, with
		// no removal of duplicates across contexts.
		for (int s=0; s<arSearchContext.length; s++) {
			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(arSearchContext[s].getScope());
			 
			  // Each search uses the context's base, the filter query, the requested attribute
			  // names and that context's own scope.
			  Iterator<SearchResult> iter = jndiUserStore.doAdminSearch(arSearchContext[s].getContext(), query,
					 inputAttrs, arSearchContext[s].getScope());
			  
			  while(iter.hasNext())
			  {
				  SearchResult sr = iter.next();
				  Attributes attributes = sr.getAttributes();
				  // An entry with no returned attributes is skipped, so it produces no row.
				  if(attributes.size() == 0)
					  continue;
				  List<Object> record = new ArrayList<Object>();
				  // With requested names, a row has one column per name in request order, so
				  // column i matches inputAttrs[i]; for example, requesting {"cn","mail"} for an
				  // entry without mail gives [cnValue, null].
				  if(inputAttrs != null)
				  {
					  for(String inputAttr : inputAttrs)
					  {
						  Object obj = null;
						  Attribute attribute = attributes.get(inputAttr);
						  // A null column keeps the later columns aligned with inputAttrs.
						  if(attribute == null){
								record.add(obj);
								continue;
						  }
						  // A present attribute with zero values falls to the else branch and
						  // yields an empty array.
						  if(attribute.size() == 1)
						  {							  
							  obj = attribute.get();
							  record.add(obj);							  
						  }
						  else
						  {
							  // The array is sized from attribute.size() and filled in enumeration
							  // order; three mail values give an Object[3].
							  Object[] objects = new Object[attribute.size()];
							  NamingEnumeration<?> ne = attribute.getAll();
							  int count = 0;
							  while(ne.hasMoreElements()){
								  objects[count++] = ne.nextElement();								  
							  }							 
							  record.add(objects);							  
						  }						   						  
					  }					  					  
				  }
				  else
				  {
					  // With no requested names, the row holds the entry's attributes in whatever
					  // order getAll yields them, without their names, so only position identifies
					  // a column.
					  NamingEnumeration<? extends Attribute> na = attributes.getAll();
					  while(na.hasMoreElements())
					  {
						  Object obj = null;
						  Attribute attribute = na.nextElement();
						  if(attribute.size() == 1)
						  {							  
							  obj = attribute.get();
							  record.add(obj);							  
						  }
						  else
						  {
							  Object[] objects = new Object[attribute.size()];
							  NamingEnumeration<?> ne = attribute.getAll();
							  int count = 0;
							  while(ne.hasMoreElements()){
								  objects[count++] = ne.nextElement();								  
							  }
							  record.add(objects);							  
						  }
					  }
				  }
				  records.add(record);
			  }
		}
		
		// Empty when the store has no search contexts or no entry with attributes was found.
		return records;
	}

	@Override
	public Map<String, Object> fetchAttributes(String datasourceName, AttributeQuery attributeQuery, String[] fetchAttributeNames,
			SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) {
		return null;
	}
}
