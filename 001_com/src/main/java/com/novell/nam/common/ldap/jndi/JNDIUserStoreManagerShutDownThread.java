package com.novell.nam.common.ldap.jndi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * The JNDI User Store Manager Shut Down Thread.
 */
public class JNDIUserStoreManagerShutDownThread extends Thread
{
	/////////////////////////////////////////////////////////////////////////
	//                                 Static Data
	/////////////////////////////////////////////////////////////////////////
	
	/** Number of milliseconds for thread sleep wait periods. */
	private final static int SLEEP_MILLIS = 1000;
	
	/** We sleep until checked out connections are returned, or a maximum number of times.*/
	private final static int SLEEPS_TO_WAIT = 60;
	
	/////////////////////////////////////////////////////////////////////////
	//                                 Data
	/////////////////////////////////////////////////////////////////////////

	/** The manager. */
	private JNDIUserStoreManager m_manager;
	
	/** The user stores managed by the manager. */
	private ArrayList<JNDIUserStore> m_alUserStores;
	
	/** The trust-config user store of the manager. */
	private JNDIUserStore m_trustConfigUserStore;
	
	/////////////////////////////////////////////////////////////////////////
	//                            Construction
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Instantiates a JNDIUserStoreManagerShutdownThread.
	 * @param manager the plural user stores manager.
	 * @param alUserStores the user stores being managed for the manager.
	 * @param trustConfigUserStore the trust-config user store for the manager.
	 */
	JNDIUserStoreManagerShutDownThread(JNDIUserStoreManager manager, ArrayList<JNDIUserStore> alUserStores, JNDIUserStore trustConfigUserStore)
	{
		super();
		m_manager = manager;
		m_alUserStores = alUserStores;
		m_trustConfigUserStore = trustConfigUserStore;
				
		// The UUID suffix keeps names distinct when the same manager is shut down more than once.
		setName("JNDIShutdown-" + manager.getId() + ":SH" + UUID.randomUUID().toString());		
	}
	
	/**
	 * Run method. Performs shutdown of manager. It loops through all 
	 * user stores until the maximum number of wait periods has been
	 * reached, or all checked out connections happen to be returned. 
	 */
	public void run()
	{
		// With an empty store list the thread returns at once, so a trust config store on its own
		// is never shut down and no log events fire.
		if ((null == m_manager) || (null == m_alUserStores) || (0 == m_alUserStores.size()))
		{
			return;
		}
		
		Iterator<JNDIUserStore> iter;
		JNDIUserStore userStore;
		
		try
		{
			//*****************************************************************
			// Here we fire a message that shutdown has begun.
			//*****************************************************************
			m_manager.fireLogEvent(new JNDILogEvent("JNDI User Store Manager Shutting Down:\n",JNDILogEvent.LEVEL_DEBUG));

			// A working copy lets the trust config store be appended without changing the list the
			// manager handed over. Membership is tested by identity (==).
			ArrayList<JNDIUserStore> alUserStores = new ArrayList<JNDIUserStore>();
			JNDIUserStore userStoreTrustConfig = m_trustConfigUserStore;
			iter = m_alUserStores.iterator();
			while (iter.hasNext())
			{
				userStore = iter.next();
				alUserStores.add(userStore);
				//*****************************************************************
				// If the trust-config user store is already on the list, we clear
				// our pointer to it so that it does not get added TWICE.
				//*****************************************************************
				if (userStore == userStoreTrustConfig)
				{
					userStoreTrustConfig = null; 
				}				
			}
			
			//*****************************************************************
			// Here we add the trust-config datastore to the end of the list, so that
			// it, is shutDown last.
			//*****************************************************************
			if (null != userStoreTrustConfig)
			{
				// Placed last, so it is initiated and force-shut after every other store.
				alUserStores.add(userStoreTrustConfig);
			}

			iter = m_alUserStores.iterator();
			//*****************************************************************
			// Here we initiate the shutdowns of all user stores.
			//*****************************************************************			
			for (int i = 0; i < alUserStores.size(); i++)
			{
				// Every store is initiated before any waiting, so they all drain during the same
				// wait window rather than one after another.
				userStore = alUserStores.get(i);
				userStore.initiateShutdown();
			}

			boolean bAllShutdown = false;
			//*****************************************************************
			// Here we wait while connection objects are checked out of the
			// pool. Each user store that is ready is shut down; we stop
			// waiting once all are shut down.
			//*****************************************************************
			for (int i = 0; i < SLEEPS_TO_WAIT && !bAllShutdown; i++)
			{
				// Sleeps before the first check, so shutdown always takes at least 1 second and at
				// most 60 × 1000 ms, about 60 seconds, of waiting.
				Thread.sleep(SLEEP_MILLIS);
				// Assumed true and cleared by any store not yet ready. Stores already shut down
				// are skipped, so shutdown() is not called twice by this loop.
				bAllShutdown = true;
				for (int j = 0; j < alUserStores.size(); j++)
				{
					userStore = alUserStores.get(j); 
					if (!userStore.isShutdown())
					{
						if (userStore.isReadyForShutdown())
						{
							m_manager.fireLogEvent(new JNDILogEvent("JNDIUserStore shutting down because all checked-out connections have been returned during wait periods!\n",JNDILogEvent.LEVEL_DEBUG));
							userStore.shutdown();
						}
						else
						{
							bAllShutdown = false;
						}
					}
				}
			}
			// After the wait, any store still running is shut down even with connections checked
			// out. When all stores finished early this pass does nothing.
			for (int i = 0; i < alUserStores.size(); i++)
			{
				userStore = alUserStores.get(i);
				if (!userStore.isShutdown())
				{
					m_manager.fireLogEvent(new JNDILogEvent("Forcing JNDIUserStore instance to shutdown! All checked-out connections were not returned during wait periods!\n",JNDILogEvent.LEVEL_DEBUG));
					userStore.shutdown();
				}
			}
		}
		catch (InterruptedException ie)
		{
			// Stop waiting if we get interrupted.
		}
		
		// Reached on normal completion and on interruption. An interruption skips the forced pass,
		// so stores that were not ready are left running.
		m_manager.fireLogEvent(new JNDILogEvent("JNDIUserStoreManager shutdown thread complete:\n",JNDILogEvent.LEVEL_DEBUG));
		
		// Release the reference to the manager.
		m_manager = null;
	}
}
