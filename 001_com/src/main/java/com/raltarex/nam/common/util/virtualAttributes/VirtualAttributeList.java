/*
 * Wraps a list of virtual attributes for XML, with the root element virtualAttributes and one
 * virtualAttribute element per entry.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="virtualAttributes")
public class VirtualAttributeList {
    private List<VirtualAttribute> virtualAttributes;

    /**
     * Leaves the list null until unmarshalling or setVirtualAttributes fills it.
     */
    public VirtualAttributeList() {
    }

    public VirtualAttributeList(List<VirtualAttribute> virtualAttributes) {
        this.virtualAttributes = virtualAttributes;
    }

    public List<VirtualAttribute> getVirtualAttributes() {
        return virtualAttributes;
    }

    @XmlElement(name="virtualAttribute")
    public void setVirtualAttributes(List<VirtualAttribute> virtualAttributes) {
        this.virtualAttributes = virtualAttributes;
    }
    
    /**
     * Throws NullPointerException if the list was never set, because the loop dereferences it.
     */
    public void validate() throws  IllegalArgumentException
    {
    	for(VirtualAttribute attribute : virtualAttributes)
    	{
    		
    	}
    }
}
