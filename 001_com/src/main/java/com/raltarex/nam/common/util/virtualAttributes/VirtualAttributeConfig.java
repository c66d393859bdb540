/*
 * Holds virtual attributes in a HashMap keyed by name and is bound to XML as a root element.
 * Adding ignores a null name or value and overwrites an existing name. Lookup by a null name
 * returns null.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class VirtualAttributeConfig {
	
	public static String TYPE_CUSTOM_ATTRIBUTE = "Custom Attributes";
    
    public static String TYPE_ATTRIBUTE_SOURCE_ATTRIBUTE = "Attribute Sources";
	
	private HashMap<String,VirtualAttribute> virtualAttributesMap = new HashMap<String, VirtualAttribute>();
	 
	public HashMap<String, VirtualAttribute> getVirtualAttributesMap() {
		return virtualAttributesMap;
	}

	public void setVirtualAttributesMap(HashMap<String, VirtualAttribute> virtualAttributesMap) {
		this.virtualAttributesMap = virtualAttributesMap;
	}
	/**
	 * Returns null both for a null name and for a name that is not present.
	 */
	public VirtualAttribute getVirtualAttributeByName(String name)
	{
		if(name == null) return null;
		return virtualAttributesMap.get(name);
	}
	
	/**
	 * Builds a new list on each call, in HashMap iteration order, which is not specified; changes
	 * to it do not affect the map.
	 */
	public List<VirtualAttribute> getVirtualAttributesList()
	{
		List<VirtualAttribute> list = new ArrayList<VirtualAttribute>();
		if(virtualAttributesMap.values() != null)
		{
			list.addAll(virtualAttributesMap.values());
		}
		else return null;
		
		return list;
	}
	
	public void addVirtualAttributeByName(String name,VirtualAttribute va)
	{
		if(name != null && va != null)
			virtualAttributesMap.put(name, va);
	}
}
