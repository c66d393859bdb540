/*
 * JAXB-bound bean, with root element paramList, that describes one input to a virtual attribute.
 * The no-argument constructor serves JAXB. The full constructor is used by
 * VirtualAttribute.addInputParam, which then sets the alias because the constructor does not take
 * one.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name="paramList")
public class VirtualAttributeInputParam {

    
    // Set by VirtualAttribute.addInputParam to the key under which this parameter is stored in
    // that attribute's map.
    private String aliasName;
    
    private String displayName;
    
    private String tokenid;
    
    private String name;
    
    private String tokenProfile;
    
    private String type;
    
    private String selectedTestParam;
    
    // Starts empty, but the full constructor replaces it with the list it is given, null included,
    // and keeps the caller's reference.
    private List<String> testValues = new ArrayList<String>();
    
    
    public VirtualAttributeInputParam()
    {
    }
    
    // The profile argument is stored as tokenProfile; the raw testValues list is assigned without
    // checking that its elements are Strings.
    public VirtualAttributeInputParam(String name, String displayName, String tokenid, String profile,
			String type, String selectedTestParam, List testValues) {
		this.name = name;
		this.displayName = displayName;
		this.tokenid = tokenid;
		this.tokenProfile = profile;
		this.type = type;
		this.selectedTestParam = selectedTestParam;
		this.testValues = testValues;
	}

	public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTokenid() {
        return tokenid;
    }

    public void setTokenid(String tokenid) {
        this.tokenid = tokenid;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public String getTokenProfile() {
		return tokenProfile;
	}

	public void setTokenProfile(String tokenProfile) {
		this.tokenProfile = tokenProfile;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSelectedTestParam() {
		return selectedTestParam;
	}

	public void setSelectedTestParam(String selectedTestParam) {
		this.selectedTestParam = selectedTestParam;
	}

	public List<String> getTestValues() {
		return testValues;
	}

	public void setTestValues(List<String> testValues) {
		this.testValues = testValues;
	}
}
