/*
 * Carries the settings for one web service data source, with every getter marked @XmlElement and
 * paired with a public setter so JAXB can write and read them. The full constructor hands the name
 * and a fixed type label to DataSourceProperty and stores the rest. validate runs the parent
 * checks, then rejects a null string field or a timeout of zero or less. clear empties the strings
 * and sets the timeout to 15000, values that pass this class's own checks.
 */
package com.raltarex.nam.common.datasources;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WSDataSourceProperty extends DataSourceProperty 
{	
	private String url;
	private String userName;
	private String password;
    private String dataSourceType;
    private String description;
    private String authType;
    private String authCredType;
    private String trustedRoot;
    private int wsTimeout;
	
	/**
	 * JAXB builds instances through this constructor when reading, which leaves the strings null
	 * and wsTimeout at 0, so validate fails until the fields are filled.
	 */
	public WSDataSourceProperty()
	{
			
	}
	public WSDataSourceProperty(String name, String url, String userName, String password, String dataSourceType,
			String description, String authType, String authCredType, String trustedRoot, int wsTimeout) {
		// Every instance built through this constructor gets the same type label,
		// "wsDataSourceProperty".
		super(name, "wsDataSourceProperty");
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.dataSourceType = dataSourceType;
		this.description = description;
		this.authType = authType;
		this.authCredType = authCredType;
		this.trustedRoot = trustedRoot;
		this.setWsTimeout(wsTimeout);
	}
	
	@XmlElement
	public String getUrl() {
		return url;
	}

	@XmlElement
	public String getUserName() {
		return userName;
	}

	@XmlElement
	public String getPassword() {
		return password;
	}

	@XmlElement
	public String getDescription() {
		return description;
	}

	@XmlElement
	public String getAuthType() {
		return authType;
	}

	@XmlElement
	public String getAuthCredType() {
		return authCredType;
	}

	@XmlElement
	public String getTrustedRoot() {
		return trustedRoot;
	}

	@XmlElement
	public int getWsTimeout() {
		return wsTimeout;
	}

	@XmlElement
	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setAuthCredType(String authCredType) {
		this.authCredType = authCredType;
	}

	public void setTrustedRoot(String trustedRoot) {
		this.trustedRoot = trustedRoot;
	}

	public void setWsTimeout(int wsTimeout) {
		this.wsTimeout = wsTimeout;
	}

	@Override
     public void validate() throws IllegalArgumentException
    {
        // The parent checks run first, so their exception is the one thrown when both levels are
        // invalid.
        super.validate();
        
        // Only null is rejected here; an empty string, such as the ones clear sets, passes.
        if(url == null)
            throw new IllegalArgumentException("web service url can't be empty");
        
        if(userName == null)
        	throw new IllegalArgumentException("web service user name can't be empty");
        
        if(password == null)
        	throw new IllegalArgumentException("web service password can't be empty");
        
        if(dataSourceType == null)
        	throw new IllegalArgumentException("web service dataSourceType can't be empty");

        // authType and authCredType are checked for null only, so any non-null text passes,
        // including text other than the values the messages name.
        if(authType == null)
            throw new IllegalArgumentException("web service authentication type should be either basic or none.");
        if(authCredType == null)
            throw new IllegalArgumentException("web service authentication Credentials Type should be either custom or admin");
        
        if(trustedRoot == null)
        	throw new IllegalArgumentException("web service trusted root can't be empty");
        // The timeout must be positive: 0 or -1 fails, while the 15000 that clear sets passes.
        if(wsTimeout <= 0)
            throw new IllegalArgumentException("connection timeout value should be greater than 0.");
        

    }
	
	@Override
	public void clear()
	{
		this.url = "";
		this.userName = "";
		this.password = "";
		this.description = "";
		this.dataSourceType = "";
		this.authType ="";
		this.authCredType = "";
		this.trustedRoot = "";
		this.wsTimeout = 15000;
	}
	
	@Override
	public String toString() {
		// The password is always shown as five asterisks, so its real value never appears in this
		// text; dataSourceType is left out.
		return "WSDataSourceProperty [url=" + url + ", userName=" + userName + ", password=*****"
				+ ", description=" + description + ", authType=" + authType + ", authCredType="
				+ authCredType + ", trustedRoot=" + trustedRoot + ", timeout=" + wsTimeout + "]";
	}
	
	
}
