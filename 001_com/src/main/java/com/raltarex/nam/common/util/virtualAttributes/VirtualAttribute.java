/*
 * JAXB-bound bean that describes one virtual attribute: display text, a script and the function in
 * it to call, a Base64 flag, selected inputs, its input parameters, and the names of the attribute
 * maps and policies that use it. addInputParam registers a parameter in both the list and a lookup
 * map keyed by alias name. setInputParams replaces only the list, so the map and the list can
 * differ after it is called.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class VirtualAttribute {
    private String displayName;

    private String description;
    
    private String script;

    private String scriptFunction;

    private boolean shouldBase64Encode;
    
    private String selectedFuncInput1;
    
    private String selectedFuncInput2;
    
    private String selectedParam;

	/**
	 * Keyed by alias name and written only by addInputParam; it has no accessor, so under JAXB's
	 * default access it is not bound to XML.
	 */
	private HashMap<String,VirtualAttributeInputParam> inputParamsMap = new HashMap<String, VirtualAttributeInputParam>();
    
    /**
     * Bound to XML as inputParams elements through the annotated setter; the getter returns this
     * live list, so changes made by callers affect this object.
     */
    private List<VirtualAttributeInputParam> inputParams = new ArrayList<VirtualAttributeInputParam>();
    
    /**
     * Names of attribute maps that reference this attribute; as a set it holds each name once, and
     * the getter exposes the live set.
     */
    private Set<String> usedByAttributeMaps = new HashSet<String>();
    
    /**
     * Names of policies that reference this attribute, held and exposed the same way as
     * usedByAttributeMaps.
     */
    private Set<String> usedByPolicies = new HashSet<String>();

    public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descriptiton) {
		this.description = descriptiton;
	}

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getScriptFunction() {
        return scriptFunction;
    }

    public void setScriptFunction(String scriptFunction) {
       
        this.scriptFunction = scriptFunction;
    }

	public boolean isShouldBase64Encode() {
		return shouldBase64Encode;
	}

	public void setShouldBase64Encode(boolean shouldBase64Encode) {
		this.shouldBase64Encode = shouldBase64Encode;
	}

	public List<VirtualAttributeInputParam> getInputParams() {
		return inputParams;
	}

	
	public Set<String> getUsedByAttributeMaps() {
		return usedByAttributeMaps;
	}

	public void setUsedByAttributeMaps(Set<String> usedByAttributeMap) {
		this.usedByAttributeMaps = usedByAttributeMap;
	}

	
	public Set<String> getUsedByPolicies() {
		return usedByPolicies;
	}

	public void setUsedByPolicies(Set<String> usedByPolicies) {
		this.usedByPolicies = usedByPolicies;
	}
	
	public String getSelectedFuncInput1() {
		return selectedFuncInput1;
	}

	public void setSelectedFuncInput1(String selectedFuncInput1) {
		this.selectedFuncInput1 = selectedFuncInput1;
	}

	public String getSelectedFuncInput2() {
		return selectedFuncInput2;
	}

	public void setSelectedFuncInput2(String selectedFuncInput2) {
		this.selectedFuncInput2 = selectedFuncInput2;
	}

	@XmlElement (name="inputParams")
	public void setInputParams(List<VirtualAttributeInputParam> inputParams) {
		this.inputParams = inputParams;
	}

	/**
	 * Returns false and changes nothing when paramaterName, displayName or tokenid is null; any
	 * other argument may be null.
	 */
	public boolean addInputParam(String paramaterName, String name,
			String displayName, String tokenid, String profile, String type, String selectedTestParam, List testValues) {
		if(paramaterName == null || displayName == null || tokenid ==  null)
		{
			return false;
		}
		else
		{
			// The raw testValues list is passed on unchecked, so its elements are not verified to
			// be Strings.
			VirtualAttributeInputParam inputParam = new VirtualAttributeInputParam(name, displayName, tokenid,profile, type, selectedTestParam,testValues);
			inputParam.setAliasName(paramaterName);
			// Reusing an alias replaces the map entry, while the list keeps both parameters.
			inputParamsMap.put(paramaterName, inputParam);
			inputParams.add(inputParam);
		}
		return true;
		
	}

	public String getSelectedParam() {
		return selectedParam;
	}

	public void setSelectedParam(String selectedParam) {
		this.selectedParam = selectedParam;
	}

}
