/*
 * Holds the settings for one LDAP data source, checks them, and resets them to defaults. The
 * settings are admin credentials, address, connection pool bounds, timeouts, a certificate name,
 * replica servers and search contexts. JAXB maps the class to XML: the root element comes from the
 * class and the annotated getters become elements. The usual sequence is to build or unmarshal an
 * instance, fill it through setters, and then call validate before use. clear returns the fields
 * to starting values, which must be overwritten before validate will pass again.
 */
package com.raltarex.nam.common.datasources;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LdapDataSourceProperty extends DataSourceProperty {

    private String adminUserName;
    private String adminPassword;
    private String ip;
    private int port;
    private boolean ssl;
    private int maxNumOfConnections;
    private int minNumOfConnections;
    private int idleConnectionTimeout;
    private int operationTimeout;
    private String certName;
    private String dataSourceType;
    private List<LdapReplica> ldapReplicas;
    private List<SearchContext> searchContexts;

    /**
     * JAXB needs this no-argument constructor to create instances. All fields start at Java
     * defaults (null, 0, false), so validate rejects an object built here until its required
     * values are set.
     */
    public LdapDataSourceProperty(){}

    public LdapDataSourceProperty(String name, String adminUserName, String adminPassword, String ip, int port, boolean ssl, int maxNumOfConnections, int minNumOfConnections, int idleConnectionTimeout, int operationTimeout, String certName, String dataSourceType, List<LdapReplica> ldapReplicas, List<SearchContext> searchContexts) {
        // The type tag passed to the superclass is fixed. Every instance built through this
        // constructor carries the same tag, whatever dataSourceType holds.
        super(name,"ldapDataSourceProperty");
        this.adminUserName = adminUserName;
        this.adminPassword = adminPassword;
        this.ip = ip;
        this.port = port;
        this.ssl = ssl;
        this.maxNumOfConnections = maxNumOfConnections;
        this.minNumOfConnections = minNumOfConnections;
        this.idleConnectionTimeout = idleConnectionTimeout;
        this.operationTimeout = operationTimeout;
        this.certName=certName;
        this.dataSourceType = dataSourceType;
        // Both lists are stored by reference and not copied, so later changes the caller makes to
        // them show up here and in validate.
        this.ldapReplicas = ldapReplicas;
        this.searchContexts = searchContexts;
    }

    @XmlElement
    public String getAdminUserName() {
        return adminUserName;
    }

    @XmlElement
    public String getAdminPassword() {
        return adminPassword;
    }

    @XmlElement
    public String getIp() {
        return ip;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    @XmlElement
    public int getPort() {
        return port;
    }

    @XmlElement
    public boolean isSsl() {
        return ssl;
    }

    @XmlElement
    public int getMaxNumOfConnections() {
        return maxNumOfConnections;
    }

    @XmlElement
    public int getMinNumOfConnections() {
        return minNumOfConnections;
    }

    @XmlElement
    public int getIdleConnectionTimeout() {
            return idleConnectionTimeout;
    }

    @XmlElement
    public int getOperationTimeout() {
        return operationTimeout;
    }

    public void setAdminUserName(String adminUserName) {
        this.adminUserName = adminUserName;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public void setMaxNumOfConnections(int maxNumOfConnections) {
        this.maxNumOfConnections = maxNumOfConnections;
    }

    public void setMinNumOfConnections(int minNumOfConnections) {
        this.minNumOfConnections = minNumOfConnections;
    }

    public void setIdleConnectionTimeout(int idleConnectionTimeout) {
        this.idleConnectionTimeout = idleConnectionTimeout;
    }

    public void setOperationTimeout(int operationTimeout) {
        this.operationTimeout = operationTimeout;
    }

    public List<LdapReplica> getLdapReplicas() {
        return ldapReplicas;
    }

    public void setLdapReplicas(List<LdapReplica> ldapReplicas) {
        this.ldapReplicas = ldapReplicas;
    }

    public List<SearchContext> getSearchContexts() {
        return searchContexts;
    }

    public void setSearchContexts(List<SearchContext> searchContexts) {
        this.searchContexts = searchContexts;
    }

    /**
     * Runs the superclass checks first, then throws IllegalArgumentException at the first rule
     * that fails. A caller therefore sees only one message per call, even when several values are
     * bad.
     */
    @Override
    public void validate() throws IllegalArgumentException {
        super.validate();
        if (adminUserName == null) {
            throw new IllegalArgumentException("admin user name can't be empty");
        }

        if (adminPassword == null) {
            throw new IllegalArgumentException("admin password can't be empty");
        }

        // The minimum pool size and both timeouts must be strictly positive, so 0 is rejected as
        // well as negative values.
        if (minNumOfConnections <= 0) {
            throw new IllegalArgumentException("min number of connections value should be greater than 0");
        }

        if (idleConnectionTimeout <= 0) {
            throw new IllegalArgumentException("idle connection timeout value should be greater than 0");
        }

        if (operationTimeout <= 0) {
            throw new IllegalArgumentException("operation timeout value should be greater than 0");
        }

        if (dataSourceType == null) {
            throw new IllegalArgumentException("data source type value shouldn't be empty");
        }

        // A null replica list is rejected, but an empty list passes because the loop below then
        // has nothing to check.
        if (getLdapReplicas() == null) {
            throw new IllegalArgumentException("ldap replicas can't be empty");
        }

        // Reads the nested class's private fields directly, which Java allows inside the enclosing
        // class. Each replica needs an IP, a positive port and a positive connection cap.
        for (LdapDataSourceProperty.LdapReplica ldp : getLdapReplicas()) {
            if (ldp.ldapIP == null) {
                throw new IllegalArgumentException("ip value can't be empty");
            }
            if (ldp.ldapport <= 0) {
                throw new IllegalArgumentException("port value should be greater than 0");
            }
            if (ldp.ldapmaxNumOfConnections <= 0) {
                throw new IllegalArgumentException("Maximum number of connections value should be greater than 0");
            }
            // The certificate name comes from this outer property, not from the replica. One
            // certName therefore covers every replica that has SSL turned on. Only the replica
            // flags decide whether certName is required here.
            if(ldp.ldapUseSSL){
                if(certName == null){
                    throw new IllegalArgumentException("certificate name value shouldn't be empty");
                }
            }
        }
    }

    /**
     * One replica server with its own address, port, connection cap and SSL flag. It has no
     * constructor, so its fields keep Java defaults until the setters are called.
     */
    public static class LdapReplica {
        private String replicaName;
        private String ldapIP;
        private int ldapport;
        private int ldapmaxNumOfConnections;
        private boolean ldapUseSSL;

        public String getReplicaName() {
            return replicaName;
        }

        public void setReplicaName(String replicaName) {
            this.replicaName = replicaName;
        }

        public String getLdapIP() {
            return ldapIP;
        }

        public void setLdapIP(String ldapIP) {
            this.ldapIP = ldapIP;
        }

        public int getLdapport() {
            return ldapport;
        }

        public void setLdapport(int ldapport) {
            this.ldapport = ldapport;
        }

        public int getLdapmaxNumOfConnections() {
            return ldapmaxNumOfConnections;
        }

        public void setLdapmaxNumOfConnections(int ldapmaxNumOfConnections) {
            this.ldapmaxNumOfConnections = ldapmaxNumOfConnections;
        }

        public boolean isLdapUseSSL() {
            return ldapUseSSL;
        }

        public void setLdapUseSSL(boolean ldapUseSSL) {
            this.ldapUseSSL = ldapUseSSL;
        }
    }

    /**
     * One search context with a level and an order value. Nothing in validate checks these.
     */
    public static class SearchContext {
        private String context;
        private String level;
        private int order;

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    @Override
    public void clear(){
        this.adminUserName = "";
        this.adminPassword = "";
        this.ip = "";
        this.port = 0;
        this.ssl = false;
        // Default starting values: a cap of 20 connections, 10000 for the idle timeout and 15000
        // for the operation timeout.
        this.maxNumOfConnections = 20;
        this.minNumOfConnections = 0;
        this.idleConnectionTimeout = 10000;
        this.operationTimeout = 15000;
        this.certName = "";
        this.searchContexts = null;
        this.ldapReplicas = null;
    }
}
