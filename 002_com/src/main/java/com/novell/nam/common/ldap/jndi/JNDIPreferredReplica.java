package com.novell.nam.common.ldap.jndi;

import java.util.HashMap;
import java.util.Map;

public class JNDIPreferredReplica
{
    private Map <String,String> m_hmPreferredReplicas;

    public JNDIPreferredReplica()
    {
        m_hmPreferredReplicas = new HashMap<String, String>();
    }

    public JNDIPreferredReplica( String strUserStoreId,
                                 String strUserStoreReplicaId )
    {
        this();
        m_hmPreferredReplicas.put( strUserStoreId, strUserStoreReplicaId );
    }

    public void setPreferredReplicaId( JNDIUserStore userStore, String strPreferredReplicaId )
    {
        String strExisting = m_hmPreferredReplicas.get( userStore.getId() );
        if ( null != strExisting )
        {
            m_hmPreferredReplicas.remove( userStore.getId() );
        }
        m_hmPreferredReplicas.put( userStore.getId(), strPreferredReplicaId );
    }

    public String getPreferredReplicaId( JNDIUserStore userStore )
    {
        return m_hmPreferredReplicas.get( userStore.getId() );
    }

    public void setPreferredReplicaId( String userStoreId, String strPreferredReplicaId )
    {
        m_hmPreferredReplicas.put( userStoreId, strPreferredReplicaId );
    }

    public String getPreferredReplicaId( String userStoreId )
    {
        return m_hmPreferredReplicas.get( userStoreId );
    }
}
