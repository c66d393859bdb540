/*
 * Caches, per DN, which replica served it, so later lookups can return the same replica while the
 * record stays fresh. Each lookup that finds a fresh record resets its timestamp, so a record
 * lives as long as it keeps being used within the validity window; a stale record is removed and
 * null returned. The manager is used only to fire debug events.
 */
package com.novell.nam.common.ldap.jndi.util;

import com.novell.nam.common.ldap.jndi.JNDIDebugEvent;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreManager;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreReplica;

import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class JNDIReplicaStickinessTable {
	ConcurrentHashMap<String,JNDIReplicaInfo> stickyTable = null;
	int stickyRecordValidityInSeconds  = 2 * 60; // 2 minutes
	JNDIUserStoreManager m_userStoreManager;
	/**
	 * One cache record: the replica and the time it was last stored or refreshed.
	 */
	class JNDIReplicaInfo{
			
		
		JNDIUserStoreReplica replica = null;
		Date entryCreateTime = null;
		
		public JNDIUserStoreReplica getReplica() {
			return replica;
		}
		public void setReplica(JNDIUserStoreReplica replica) {
			this.replica = replica;
		}
		public Date getEntryCreateTime() {
			return entryCreateTime;
		}
		
		synchronized public void setEntryCreateTime(Date entryCreateTime) {
			this.entryCreateTime = entryCreateTime;
		}
		
	}
	
	public JNDIReplicaStickinessTable(JNDIUserStoreManager debugEventHandler){
		m_userStoreManager = debugEventHandler;
		stickyTable = new ConcurrentHashMap<String,JNDIReplicaInfo>();
	}
	
	public JNDIReplicaStickinessTable(JNDIUserStoreManager debugEventHandler,int recordValidityInSeconds){
		stickyTable = new ConcurrentHashMap<String,JNDIReplicaInfo>(); //uses default size 16
		stickyRecordValidityInSeconds = recordValidityInSeconds;
		//debug messages
		m_userStoreManager = debugEventHandler;
	}
	
	public void addStickiness(String dn, JNDIUserStoreReplica  replica){
		m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("JNDIReplicaStickiness record key="+dn + " value:replica name ="+ replica.getDisplayName()));
		JNDIReplicaInfo replicaInfo = new JNDIReplicaInfo();
		replicaInfo.setReplica(replica);
		replicaInfo.setEntryCreateTime(new Date());// set current time as creation time
		stickyTable.put(dn, replicaInfo);
	}
		
	public JNDIUserStoreReplica lookup(String dn){
	
		m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("JNDIReplicaStickiness lookup key="+dn));
		JNDIReplicaInfo replicaInfo = stickyTable.get(dn);
		if (replicaInfo == null && dn != null){
			// On a miss, this falls back to any record whose key appears inside the DN, so a
			// record stored under "o=org" serves "cn=admin,o=org". The map's iteration order is
			// unspecified, so when several keys match, which one is picked is not fixed.
			Optional<JNDIReplicaInfo> preferredReplica = stickyTable.entrySet().stream()
			         .filter(p->(dn.indexOf(p.getKey())!=-1)).map(Map.Entry::getValue).findFirst();
			if(preferredReplica.isPresent() ){
				replicaInfo = preferredReplica.get();
			}			
		}
		
		if(replicaInfo != null){		
			Date entryCreateTime = replicaInfo.getEntryCreateTime();
			Date currentDate = new Date();
			// This counts whole seconds, truncated: with the default 120, a record 120.9 seconds
			// old gives 120 and still counts as fresh, while one 121 seconds old is dropped.
			long offsetSeconds = (currentDate.getTime() - entryCreateTime.getTime())/1000;

			m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("JNDIReplicaStickiness found replica "
					+ (replicaInfo.getReplica() == null ? "null" : replicaInfo.getReplica().getDisplayName()) +
					" for key="+dn+ 
					" ,record creation time: "+ entryCreateTime + " current time : " + currentDate));
			
			if (offsetSeconds <= stickyRecordValidityInSeconds){
				replicaInfo.setEntryCreateTime(new Date()); // reset the creation time
				return replicaInfo.getReplica();
			}else{
				// Removes by value rather than by dn, so a record found through the substring
				// fallback is removed under its own key.
				stickyTable.values().remove(replicaInfo);
				m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("JNDIReplicaStickiness to replica removed, due to stickiness more than "+stickyRecordValidityInSeconds+"seconds. record KEY (DN)="+dn ));
			}			
		}
		return null;
	}
	
			
}
