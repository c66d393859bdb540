/*
 * Directory user store that adds no state of its own to JNDIUserStore: almost every method passes
 * its arguments to the superclass and returns its result or exception unchanged. The exceptions
 * are the getObject overloads taking a user DN, which first print the target DN, the acting
 * identity and each requested attribute to standard output, and the DN-only getObject, which looks
 * up the admin username and goes through one of those printing overloads. Four methods add
 * synchronization on this instance around the superclass call.
 */
package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.datasource.SimpleWritableDataSource;
import com.novell.nam.common.datasource.WritableDataSource;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * A store containing users
 */ 

public class FileUserStore
extends JNDIUserStore {

    /**
     * Forwards all six arguments unchanged; LDAPStorePluginException and InvalidParameterException
     * can only arise in the superclass constructor, since nothing else runs here.
     */
    public FileUserStore(JNDIUserStoreManager manager, String strSystemId, String strDisplayName, String strAdminUsername, String strAdminPassword, int iDirType)
    throws LDAPStorePluginException, InvalidParameterException {
        super(manager, strSystemId, strDisplayName, strAdminUsername, strAdminPassword, iDirType);
    }

    /**
     * Holds this store's monitor for the whole superclass call; because isReadyForShutdown,
     * shutdown and updateConnectionCount lock the same monitor, none of the four can overlap
     * another on the same instance.
     */
    protected synchronized void initiateShutdown() {
        super.initiateShutdown();
    }
    protected synchronized boolean isReadyForShutdown() {
        return super.isReadyForShutdown();
    }
    protected synchronized void shutdown() {
        super.shutdown();
    }
      
    /**
     * Unlike the three shutdown methods above, these two status checks add no lock in this class.
     */
    public boolean isShuttingDown() {
        return super.isShuttingDown();
    }
    protected boolean isShutdown() {
        return super.isShutdown();
    }
    
    /**
     * Identity, display name, admin credentials and directory type come straight from the
     * superclass; no value is checked or altered in this class.
     */
    public String getId() {
        return super.getId();
    }
    public void setId(String strId) {
        super.setId(strId);
    }
    public void setSystemId(String strSystemId) {
        super.setSystemId(strSystemId);
    }
    public String getSystemId() {
        return super.getSystemId();
    }
    public String getDisplayName() {
        return super.getDisplayName();
    }
    public String getAdminUsername() {
        return super.getAdminUsername();
    }
    public String getAdminPassword() {
        return super.getAdminPassword();
    }
    public int getDirType() {
        return super.getDirType();
    }
    
    /**
     * The bind timeout passes through with no range check here, so a zero or negative value
     * reaches the superclass as given.
     */
    public void setBindTimeout(long lBindTimeout) {
        super.setBindTimeout(lBindTimeout);
    }
    public long getBindTimeout() {
        return super.getBindTimeout();
    }
    
    /**
     * The owning manager is held by the superclass; setting it here has no extra effect in this
     * class.
     */
    public JNDIUserStoreManager getUserStoreManager() {
        return super.getUserStoreManager();
    }
    public void setUserStoreManager(JNDIUserStoreManager manager) {
        super.setUserStoreManager(manager);
    }
    
    /**
     * As with the bind timeout, the idle-connection interval reaches the superclass exactly as
     * given.
     */
    public long getIdleLdapConnectionTimeout() {
        return super.getIdleLdapConnectionTimeout();
    }
    public void setIdleLdapConnectionTimeout(long interval) {
        super.setIdleLdapConnectionTimeout(interval);
    }

    /**
     * Cookie values are kept by the superclass under the given key; this class neither copies nor
     * inspects them.
     */
    public void addAuthenticatedPluginCookie(String strKey, Object oValue) {
        super.addAuthenticatedPluginCookie(strKey, oValue);
    }
    public Object getAuthenticatedPluginCookieValue(String strKey) {
        return super.getAuthenticatedPluginCookieValue(strKey);
    }

    /**
     * Directory-type tests are answered entirely by the superclass.
     */
    public boolean isEDir() {
        return super.isEDir();
    }
    public boolean isActiveDirectory() {
        return super.isActiveDirectory();
    }
    public boolean isIPlanet() {
        return super.isIPlanet();
    }
    
    /**
     * Answered by the superclass from its replicas; this class keeps no replica list of its own.
     */
    public boolean areAnyReplicasLDAPS() {
        return super.areAnyReplicasLDAPS();
    }
    
    /**
     * Replica add, remove, count and array requests all go to the superclass, so this class keeps
     * no second copy that could fall out of step.
     */
    public void addUserStoreReplica(JNDIUserStoreReplica replica) {
        super.addUserStoreReplica(replica);
    }
    public void removeUserStoreReplica(JNDIUserStoreReplica replica) {
        super.removeUserStoreReplica(replica);
    }
    public int getUserStoreReplicaCount() {
        return super.getUserStoreReplicaCount();
    }
    public JNDIUserStoreReplica[] getUserStoreReplicas() {
        return super.getUserStoreReplicas();
    }
    /**
     * The load figures come back as the superclass's int array with no copying in this class.
     */
    public int[] getLoad() {
        return super.getLoad();
    }

    /**
     * Search contexts are kept only by the superclass; getSearchContext passes the order value
     * through with no bounds check in this class.
     */
    public void addSearchContext(JNDIUserStoreSearchContext context) {
        super.addSearchContext(context);
    }
    public int getSearchContextCount() {
        return super.getSearchContextCount();
    }
    public JNDIUserStoreSearchContext[] getSearchContexts() {
        return super.getSearchContexts();
    }
    public JNDIUserStoreSearchContext getSearchContext(int order) {
        return super.getSearchContext(order);
    }
    
    /**
     * Synchronized on the same monitor as the shutdown methods, so a connection-count update
     * cannot run in the middle of initiateShutdown, isReadyForShutdown or shutdown on this store.
     */
    public synchronized void updateConnectionCount(int iNewConnectionCount) {
        super.updateConnectionCount(iNewConnectionCount);
    }
    
    /**
     * The rebind flag and the wait-reservation limit have public setters and protected getters;
     * both values live in the superclass.
     */
    public void setUserConnectionRebindAllowed(boolean bAllowReBind) {
        super.setUserConnectionRebindAllowed(bAllowReBind);
    }
    protected boolean isUserConnectionRebindAllowed() {
        return super.isUserConnectionRebindAllowed();
    }
    
    public void setMaxWaitReservations(int iMaxWaitReservations) {
        super.setMaxWaitReservations(iMaxWaitReservations);
    }
    protected int getMaxWaitReservations() {
        return super.getMaxWaitReservations();
    }
    
    /**
     * Overloads without a user DN and those with one forward alike; any JNDIException from the
     * superclass propagates unchanged to the caller.
     */
    public void modifyAttribute(String dn, String attribute, String value) throws JNDIException {
        super.modifyAttribute(dn, attribute, value);
    }
    public void modifyAttribute(String dn, String attribute, String[] attrValues) throws JNDIException {
        super.modifyAttribute(dn, attribute, attrValues);
    }
    public void modifyAttributes(String dn, String[] attrs, Object[] attrValues) throws JNDIException {
        super.modifyAttributes(dn, attrs, attrValues);
    }
    public void modifyAttribute(String userDN, String dn, String attribute, Object value) throws JNDIException {
        super.modifyAttribute(userDN, dn, attribute, value);
    }
    public void modifyAttributes(String userDN, String dn, String[] attrs, Object[] values) throws JNDIException {
        super.modifyAttributes(userDN, dn, attrs, values);
    }
    public void modifyAttribute(String userDN, String dn, String attribute, String[] attrValues) throws JNDIException {
        super.modifyAttribute(userDN, dn, attribute, attrValues);
    }
    
    /**
     * Builds a description of the request and prints it to standard output before the superclass
     * call, so the text appears even when that call then throws.
     */
    public void getObject(String userDN, String dn, String[] attrs, WritableDataSource ds) throws JNDIException {
        StringBuffer sb = new StringBuffer(256);
        // String concatenation turns a null DN into the text null rather than failing.
        sb.append("Target object dn: " + dn + "\n");
        sb.append("Acting as: " + userDN + "\n");
        // A null or empty attribute array produces the single text Attrs: null or zero! with no
        // newline; for attrs {cn, mail} the two lines Attr: cn and Attr: mail are added instead.
        if(null != attrs && 0 != attrs.length)
        {
            for(int i = 0; i < attrs.length; i++)
            {
                sb.append(" Attr: " + attrs[i] + "\n");
            }
        }
        else
        {
            sb.append("Attrs: null or zero!");
        }    
        System.out.println("DEV: Trying to get attribute: " + sb.toString());
        super.getObject(userDN, dn, attrs, ds);
    }
    /**
     * Calls the printing three-argument overload with getAdminUsername() as the acting user, so
     * admin lookups are printed too and any override of that overload also applies here.
     */
    public SearchResult getObject(String dn, String[] attrs) throws JNDIException {
        return getObject(getAdminUsername(), dn, attrs);
    }
    /**
     * Same description and print as the data-source overload above, then the superclass's
     * SearchResult is returned unchanged.
     */
    public SearchResult getObject(String userDN, String dn, String[] attrs) throws JNDIException {
        StringBuffer sb = new StringBuffer(256);
        sb.append("Target object dn: " + dn + "\n");
        sb.append("Acting as: " + userDN + "\n");
        if(null != attrs && 0 != attrs.length)
        {
            for(int i = 0; i < attrs.length; i++)
            {
                sb.append(" Attr: " + attrs[i] + "\n");
            }
        }
        else
        {
            sb.append("Attrs: null or zero!");
        }    
        System.out.println("DEV: Trying to get attribute: " + sb.toString());
        return super.getObject(userDN, dn, attrs);
    }
    /**
     * Passes the preferred replica name to the superclass with the same DN and attributes; no
     * acting user is substituted here.
     */
    public SearchResult getObject(String dn, String[] attrs, String strPreferredReplica) throws JNDIException {
        StringBuffer sb = new StringBuffer(256);
        sb.append("Target object dn: " + dn + "\n");
        sb.append("Preferred Replica: " + strPreferredReplica + "\n");
        if(null != attrs && 0 != attrs.length)
        {
            for(int i = 0; i < attrs.length; i++)
            {
                sb.append(" Attr: " + attrs[i] + "\n");
            }
        }
        else
        {
            sb.append("Attrs: null or zero!");
        }    
        return super.getObject(dn, attrs, strPreferredReplica);
    }

    /**
     * Delete and create each come with and without a user DN; both forms go straight to the
     * superclass with their arguments as given.
     */
    public void deleteObject(String dn) throws JNDIException {
        super.deleteObject(dn);
    }
    public void deleteObject(String userDN, String dn) throws JNDIException {
        super.deleteObject(userDN, dn);
    }
    
    public void createObject(String dn, String name, Attributes attrs) throws JNDIException {
        super.createObject(dn, name, attrs);
    }
    public void createObject(String userDN, String dn, String name, Attributes attrs) throws JNDIException {
        super.createObject(userDN, dn, name, attrs);
    }
    
    /**
     * Child listings are returned as the superclass builds them, one SimpleWritableDataSource per
     * list entry.
     */
    public List<SimpleWritableDataSource> getChildren(String dn, String[] attributes, String objectClass) throws JNDIException {
        return super.getChildren(dn, attributes, objectClass);
    }
    public List<SimpleWritableDataSource> getChildren(String userDN, String dn, String[] attributes, String objectClass) throws JNDIException {
        return super.getChildren(userDN, dn, attributes, objectClass);
    }
    
    /**
     * All five search overloads forward to the superclass; the control arrays in the last one are
     * passed as the same array objects, so anything the superclass writes into arResponseControls
     * is visible to the caller.
     */
    public Iterator<SearchResult> doAdminSearch(String base, String filter, String[] attrs, int scope) {
        return super.doAdminSearch(base, filter, attrs, scope);
    }
    public Iterator<SearchResult> doAdminSearch(String base, String filter, String[] attrs, int scope, String userID) {
        return super.doAdminSearch(base, filter, attrs, scope, userID);
    }
    public Iterator<SearchResult> doAdminSearch(String base, String filter, SearchControls constraints) {
        return super.doAdminSearch(base, filter, constraints);
    }
    public Iterator<SearchResult> doAdminSearch(String base, String filter, SearchControls constraints, String userID) {
        return super.doAdminSearch(base, filter, constraints, userID);
    }
    public Iterator<SearchResult> doAdminSearch(String base, String filter, SearchControls constraints, Control[] arRequestControls, Control[][] arResponseControls, String userID) {
        return super.doAdminSearch(base, filter, constraints, arRequestControls, arResponseControls, userID);
    }
    
    /**
     * Extended operations forward with or without a user ID and return the superclass's response
     * or exception.
     */
    public ExtendedResponse extendedOperation(ExtendedRequest request) throws JNDIException {
        return super.extendedOperation(request);
    }
    public ExtendedResponse extendedOperation(ExtendedRequest request, String userID) throws JNDIException {
        return super.extendedOperation(request, userID);
    }
    
    /**
     * The caller's cookie map is handed over by reference, so any change the superclass makes to
     * it shows in the caller's map.
     */
    public void authenticateUser(String dn, String password, HashMap<String, Object> hmAuthenticatedPluginCookies) throws JNDIException {
        super.authenticateUser(dn, password, hmAuthenticatedPluginCookies);
    }

    /**
     * Replica selection callbacks forward as is; this class keeps no counters of its own for them.
     */
    public void replicaConsideredForConnection(JNDIUserStoreReplica replica) {
        super.replicaConsideredForConnection(replica);
    }
    public void replicaIgnored(JNDIUserStoreReplica replica) {
        super.replicaIgnored(replica);
    }
    public void gotUserConnection(JNDIUserStoreReplica replica) {
        super.gotUserConnection(replica);
    }
    public void gotAdminConnection(JNDIUserStoreReplica replica) {
        super.gotAdminConnection(replica);
    }
    
    /**
     * XML output is the superclass's; this class adds no elements.
     */
    public String toXML() {
        return super.toXML();
    }
    
    /**
     * Directory naming details come from the superclass.
     */
    public String getDirectoryName(){
        return super.getDirectoryName();
    }
    
    public String getGUIDAttributeName(){
        return super.getGUIDAttributeName();
    }

    public String getMemberAttributeName(){
        return super.getMemberAttributeName();
    }

    public String getUserClassName(){
        return super.getUserClassName();
    }

    
    public String getUserNamingAttrName(){
        return super.getUserNamingAttrName();
    }
    /**
     * The environment table reaches the superclass by reference, so any entries changed there are
     * seen by the caller.
     */
    public void onCreateConnection(Hashtable<String, Object> environment) {
        super.onCreateConnection(environment);
    }
    /**
     * Account-creation hooks pass the correlation id, name, password and context straight through
     * and return the superclass's attributes or table.
     */
    public Attributes preUserAccountCreation(String strCorrelationId, String name, String password, String context) {
        return super.preUserAccountCreation(strCorrelationId, name, password, context);
    }
    public Hashtable<String, Object> postUserAccountCreation(String strCorrelationId, String name, String password, String context) {
        return super.postUserAccountCreation(strCorrelationId, name, password, context);
    }
    /**
     * Both exception hooks forward the caught exception and let any JNDIException thrown by the
     * superclass propagate.
     */
    public void onCreateConnectionException(AuthenticationException ae) throws JNDIException {
        super.onCreateConnectionException(ae);
    }
    public void onCreateConnectionException(OperationNotSupportedException onse) throws JNDIException {
        super.onCreateConnectionException(onse);
    }
    /**
     * Effective-rights support, request building and response decoding all defer to the
     * superclass.
     */
    public boolean supportsEffectiveRightsRetrieval(){
        return super.supportsEffectiveRightsRetrieval();
    }
    public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String objectDN, String trusteeDN){
        return super.getEntryEffectiveRightsExtendedRequest(objectDN, trusteeDN); 
    }
    public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String objectDN, String trusteeDN){
        return super.getAttributeEffectiveRightsExtendedRequest(objectDN, trusteeDN);
    }
    public int getEntryEffectiveRights(ExtendedResponse response){
        return super.getEntryEffectiveRights(response);
    }
    public int getAttributeEffectiveRights(ExtendedResponse response){
        return super.getAttributeEffectiveRights(response);
    }
    /**
     * Rights tests pass the rights value through unchanged; how its bits are read is defined by
     * the superclass.
     */
    public boolean hasEntrySupervisorRights(int iEntryRights){
        return super.hasEntrySupervisorRights(iEntryRights);
    }
    public boolean hasEntryBrowseRights(int iEntryRights){
        return super.hasEntryBrowseRights(iEntryRights);
    }
    public boolean hasEntryRenameRights(int iEntryRights){
        return super.hasEntryRenameRights(iEntryRights);
    }
    public boolean hasEntryDeleteRights(int iEntryRights){
        return super.hasEntryDeleteRights(iEntryRights);
    }
    public boolean hasEntryAddRights(int iEntryRights){
        return super.hasEntryAddRights(iEntryRights);
    }
    public boolean hasAttributeCompareRights(int iAttributeRights){
        return super.hasAttributeCompareRights(iAttributeRights);
    }
    public boolean hasAttributeReadRights(int iAttributeRights){
        return super.hasAttributeReadRights(iAttributeRights);
    }
    public boolean hasAttributeWriteRights(int iAttributeRights){
        return super.hasAttributeWriteRights(iAttributeRights);
    }
    public boolean hasAttributeSelfRights(int iAttributeRights){
        return super.hasAttributeSelfRights(iAttributeRights);
    }
    public boolean hasAttributeSupervisorRights(int iAttributeRights){
        return super.hasAttributeSupervisorRights(iAttributeRights);
    }

    /**
     * Takes both entry and attribute rights values and forwards them together.
     */
    public boolean hasObjectSearchRights(int iEntryRights, int iAttributeRights){
        return super.hasObjectSearchRights(iEntryRights, iAttributeRights);
    }

    /**
     * HTML output, like XML, is whatever the superclass returns.
     */
    public String toHTML() {
        return super.toHTML();
    }

}
