package com.novell.nam.common.ldap.jndi;

/**
 * Hands out the LDAP store plugin of each directory type: one instance of
 * each, shared by all user stores. The plugins of the custom directory
 * types are classes the caller names; each is instantiated when first asked for.
 */
public class LDAPStoreTypeManager
{
	private static final LDAPStoreTypeManager m_instance = new LDAPStoreTypeManager();
	
	private LDAPStorePlugin m_eDirectoryPlugin = new EDirectoryPlugin();
	private LDAPStorePlugin m_activeDirectoryPlugin = new ActiveDirectoryPlugin();
	private LDAPStorePlugin m_iPlanetPlugin = new IPlanetPlugin();
	
	/** The class names and the plugins of the custom directory types 1 to 3. */
	private String[] m_arCustomPluginClassNames = new String[3];
	private LDAPStorePlugin[] m_arCustomPlugins = new LDAPStorePlugin[3];
	
	private LDAPStoreTypeManager()
	{
	}
	
	public static LDAPStoreTypeManager getInstance()
	{
		return m_instance;
	}
	
	/**
	 * Names the plugin class of a custom directory type.
	 * @param iDirType JNDIUserStore.DIRTYPE_CUSTOM1, DIRTYPE_CUSTOM2 or DIRTYPE_CUSTOM3.
	 * @param strClassName the name of a LDAPStorePlugin subclass with a public no-argument constructor.
	 */
	public synchronized void setCustomPluginClassName(int iDirType, String strClassName)
	{
		int iIdx = iDirType - JNDIUserStore.DIRTYPE_CUSTOM1;
		m_arCustomPluginClassNames[iIdx] = strClassName;
		m_arCustomPlugins[iIdx] = null;
	}
	
	public LDAPStorePlugin getEDirectoryPlugin() throws LDAPStorePluginException
	{
		return m_eDirectoryPlugin;
	}
	
	public LDAPStorePlugin getActiveDirectoryPlugin() throws LDAPStorePluginException
	{
		return m_activeDirectoryPlugin;
	}
	
	public LDAPStorePlugin getIPlanetPlugin() throws LDAPStorePluginException
	{
		return m_iPlanetPlugin;
	}
	
	public LDAPStorePlugin getCustom1Plugin() throws LDAPStorePluginException
	{
		return getCustomPlugin(0);
	}
	
	public LDAPStorePlugin getCustom2Plugin() throws LDAPStorePluginException
	{
		return getCustomPlugin(1);
	}
	
	public LDAPStorePlugin getCustom3Plugin() throws LDAPStorePluginException
	{
		return getCustomPlugin(2);
	}
	
	/**
	 * @return the plugin of a custom directory type, or null if no class is named for it.
	 * @throws LDAPStorePluginException the named class cannot be instantiated as a plugin.
	 */
	private synchronized LDAPStorePlugin getCustomPlugin(int iIdx) throws LDAPStorePluginException
	{
		String strClassName = m_arCustomPluginClassNames[iIdx];
		if (null == m_arCustomPlugins[iIdx] && null != strClassName)
		{
			try
			{
				m_arCustomPlugins[iIdx] = (LDAPStorePlugin) Class.forName(strClassName).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				throw new LDAPStorePluginException("Cannot instantiate the LDAP store plugin class " + strClassName + "!", e);
			}
		}
		return m_arCustomPlugins[iIdx];
	}
}
