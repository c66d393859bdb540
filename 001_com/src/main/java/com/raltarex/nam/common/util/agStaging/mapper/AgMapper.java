/*
 * Collects the state of a configuration import: cluster names and IDs for both sides, maps of
 * imported items keyed by name or ID, maps from old to new IDs, and sorted summary sets. Most
 * addTo methods work as upserts. The first call for a key creates an entry, and later calls update
 * that same entry. The MapEntity maps share addToMap, which overwrites a field only when the new
 * value is non-null. Getters return the stored collections themselves, so callers that change a
 * returned collection change this mapper's state directly. getSetInCSVFormat turns any of the
 * sorted sets into one comma-separated line.
 */
package com.raltarex.nam.common.util.agStaging.mapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB uses this annotation to marshal the object as a root element, reading and writing its
 * properties through the public getter and setter pairs below.
 */
@XmlRootElement
public class AgMapper {
	
	private String sourceAGClusterName;
	private String destAGClusterName;
	private String sourceAGClusterId;
	private String destAGClusterId;
	private String sourceIDPClusterName;
	private String destIDPClusterName ;
	private String sourceIDPClusterDisplayName ;
	private String destIDPClusterDisplayName ;
	private String autoBackupZipfileName ;
	/**
	 * Created eagerly, so the getter returns a usable object unless the setter has been given
	 * null.
	 */
	private AgImportOverviewInfo agImportOverviewInfo = new AgImportOverviewInfo();
	/**
	 * Starts false and changes only through setOverwritePolicies.
	 */
	private boolean overwritePolicies = false ;
	/**
	 * Keyed by name; addToProtectedResMap fills it with the name and action only, never with
	 * referrers or a source ID.
	 */
	private Map<String, MapEntity> protectedResMap = new HashMap<String, MapEntity>();
	
	/**
	 * Keyed by name; each entry holds an action and a Setting, and it is filled by
	 * addToProxyServiceMap rather than addToMap.
	 */
	private Map<String, ProxyServiceMapEntity> proxyServiceMap = new HashMap<String, ProxyServiceMapEntity>();
	
	private Map<String, MapEntity> rewriterProfileMap = new HashMap<String, MapEntity>() ;
	
	private Map<String, MapEntity> loggingProfileMap = new HashMap<String, MapEntity>() ;
	
	private Map<String, MapEntity> cacheProfileMap = new HashMap<String, MapEntity>() ;
	
	private Map<String, MapEntity> keyStoreMap = new HashMap<String, MapEntity>() ;
	
	private Map<String, MapEntity> trustedStoreMap = new HashMap<String, MapEntity>() ;
	
	/**
	 * Keyed by the value given to addToLdapAttrPolMap, which is also stored as the entry's source
	 * ID, together with the referrers seen for it.
	 */
	private HashMap<String, MapEntity> ldapAttrPolMap = new HashMap<>();
	/**
	 * Same layout as ldapAttrPolMap, filled through addToSSPolMap.
	 */
	private HashMap<String, MapEntity> ssPolMap = new HashMap<>();
	/**
	 * Keyed by container name; each PolicyList holds that container's policies keyed by policy ID,
	 * built by addPoliciesToContainerMap.
	 */
	private HashMap<String, PolicyList> reffPolByContainerMap = new HashMap<String, PolicyList>() ;
	private HashMap<String, PolicyMapEntity> reffPolExtsMap = new HashMap<String, PolicyMapEntity>();/*Key is Policy Extenstion ID */
	private HashMap<String, String> policiesWithNewIDsMap = new HashMap<String, String>();/*Key is Policy Original Source ID. Value is the new Policy ID on the target setup */
	private HashMap<String, String> policiesExtsWithNewIDsMap = new HashMap<String, String>();/*Key is Policy Extension Original Source ID. Value is the new Policy Extension ID on the target setup */
	private HashMap<String, String> polContainersWithNewIDMap = new HashMap<String, String>();/*Key is Policy Container Original Source ID. Value is the new Policy Container ID on the target setup */
	/**
	 * TreeSet keeps container names sorted and free of duplicates, and getSetInCSVFormat prints
	 * them in that order.
	 */
	private TreeSet<String> modifiedPoliciesContainerSet = new TreeSet<>();
	/**
	 * Policy IDs in sorted order; addToPoliciesOverwriteList leaves out nulls.
	 */
	private TreeSet<String> policiesOverwriteList = new TreeSet<>();
	/**
	 * Keyed by the contract value given to addIDPContract, which also becomes the entry's name.
	 */
	private HashMap<String, MapEntity> contractsMapping = new HashMap<>();
	
	/**
	 * Filled through addToStagingUserStore; the setter swaps null for an empty map so later adds
	 * still work.
	 */
	private HashMap<String, MapEntity> stagingUserStoreMap = new HashMap<>() ;
	/**
	 * Same handling as stagingUserStoreMap, with its own setter guard against null.
	 */
	private HashMap<String, MapEntity> stagingUserStoreMapReffByNewContracts = new HashMap<>() ;
	
	/**
	 * LinkedHashMap keeps entries in the order they were put, unlike the HashMap fields.
	 */
	private LinkedHashMap<String, String> userStoreMapping = new LinkedHashMap<>() ;
	
	/**
	 * The summary sets are TreeSets, so each prints sorted and without duplicates.
	 */
	private TreeSet<String> listOfNewUserStoresSummary = new TreeSet<>();
	private TreeSet<String> listOfNewCertificatesSummary = new TreeSet<>();
	private TreeSet<String> listOfTargetPolicyContainers = new TreeSet<>();
	private TreeSet<String> listOfNewPolicyContainersCreated = new TreeSet<>();
	/**
	 * Lists, unlike the sets above, keep insertion order and allow duplicates.
	 */
	private List<String> listOfLDAPAttrInTargetSetupBeforeImport = new ArrayList<String>();
	private List<String> listOfSharedSecretsInTargetSetupBeforeImport = new ArrayList<String>();
	/**
	 * Maps each reverse proxy name to a set of names, so a proxy with several entries stores them
	 * without repeats.
	 */
	private HashMap<String, HashSet<String>> targetSetupDNSMapByReverseProxyName = new HashMap<String, HashSet<String>>() ;
	private HashMap<String, String> targetSetupCookieDomainMapByReverseProxyName = new HashMap<String, String>() ;

	private TreeSet<String> listOfPoliciesForPostImportTaskUpdate = new TreeSet<String>();
	
	/**
	 * Plain counter starting at 0; this class only stores it and returns it.
	 */
	private int debugRevertLocation = 0;
	
	private ArrayList<String> unhandledIDPDependenciesList = new ArrayList<String>(); /*IDP dependencies that are not handled on import*/
	
	
	/**
	 * Seeds unhandledIDPDependenciesList with nine fixed entries in this order. A call to
	 * setUnhandledIDPDependenciesList replaces the whole list, seeded entries included.
	 */
	public AgMapper() {
		unhandledIDPDependenciesList.add("xpemlContextDataElement_SelectedOAuthClaims");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_LibertyUserProfile");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_SelectedAuthenticationContract");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_SelectedOAuthScope");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_SelectedRole");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_CredentialProfile");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_SelectedLdapOU");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_SelectedLdapGroup");
		unhandledIDPDependenciesList.add("xpemlContextDataElement_JavaDataInjectionModule");
	}
	
	
	/**
	 * @return the sourceAGClusterName
	 */
	public String getSourceAGClusterName() {
		return sourceAGClusterName;
	}

	/**
	 * @param sourceAGClusterName the sourceAGClusterName to set
	 */
	public void setSourceAGClusterName(String sourceAGClusterName) {
		this.sourceAGClusterName = sourceAGClusterName;
	}

	/**
	 * @return the destAGClusterName
	 */
	public String getDestAGClusterName() {
		return destAGClusterName;
	}

	/**
	 * @param destAGClusterName the destAGClusterName to set
	 */
	public void setDestAGClusterName(String destAGClusterName) {
		this.destAGClusterName = destAGClusterName;
	}

	/**
	 * @return the sourceIDPClusterName
	 */
	public String getSourceIDPClusterName() {
		return sourceIDPClusterName;
	}

	/**
	 * @param sourceIDPClusterName the sourceIDPClusterName to set
	 */
	public void setSourceIDPClusterName(String sourceIDPClusterName) {
		this.sourceIDPClusterName = sourceIDPClusterName;
	}

	/**
	 * @return the destIDPClusterName
	 */
	public String getDestIDPClusterName() {
		return destIDPClusterName;
	}

	/**
	 * @param destIDPClusterName the destIDPClusterName to set
	 */
	public void setDestIDPClusterName(String destIDPClusterName) {
		this.destIDPClusterName = destIDPClusterName;
	}

	/**
	 * @return the protectedResMap
	 */
	public Map<String, MapEntity> getProtectedResMap() {
		return protectedResMap;
	}

	/**
	 * @param protectedResMap the protectedResMap to set
	 */
	public void setProtectedResMap(Map<String, MapEntity> protectedResMap) {
		this.protectedResMap = protectedResMap;
	}
	
	/**
	 * Passes null referrers and a null source ID, so on an existing entry only the action can
	 * change and the other fields keep their values.
	 */
	public void addToProtectedResMap(String name, MapEntity.ImportAction action) {
		
		this.addToMap(protectedResMap, name, action, null, null);
	}

	/**
	 * @return the proxyServiceMap
	 */
	public Map<String, ProxyServiceMapEntity> getProxyServiceMap() {
		return proxyServiceMap;
	}

	/**
	 * @param proxyServiceMap the proxyServiceMap to set
	 */
	public void setProxyServiceMap(Map<String, ProxyServiceMapEntity> proxyServiceMap) {
		this.proxyServiceMap = proxyServiceMap;
	}
	
	/**
	 * Upsert for proxy services, kept apart from addToMap because entries also carry a Setting. A
	 * null map or null name returns without doing anything. On an existing entry, a null action or
	 * setting leaves the stored value alone. For example, adding "p" with action A and then adding
	 * "p" with a null action and setting S leaves "p" holding both A and S.
	 */
	public void addToProxyServiceMap(String name, MapEntity.ImportAction action, Setting setting) {
		
		if(this.proxyServiceMap == null || name == null) {
			return ;
		}
		ProxyServiceMapEntity mapping = null ;
		if(!this.proxyServiceMap.containsKey(name)) {
			mapping = new ProxyServiceMapEntity() ;
			mapping.setName(name);
		}
		else {
			mapping = this.proxyServiceMap.get(name);
		}
		
		if(mapping != null) {
			if(action != null) {
				mapping.setAction(action);
			}
			if(setting != null) { 
				mapping.setSettings(setting);
			}
			// Needed so that a newly built entry enters the map; for an existing entry it puts the
			// same object back under the same key.
			this.proxyServiceMap.put(name, mapping);
		}
	}
	
	
	/**
	 * @return the rewriterProfileMap
	 */
	public Map<String, MapEntity> getRewriterProfileMap() {
		return rewriterProfileMap;
	}

	/**
	 * @param rewriterProfileMap the rewriterProfileMap to set
	 */
	public void setRewriterProfileMap(Map<String, MapEntity> rewriterProfileMap) {
		this.rewriterProfileMap = rewriterProfileMap;
	}
	
	/**
	 * Copies name, action and source ID from the argument into an entry the map owns. The argument
	 * object is not stored and its referrers are dropped, so later changes to it do not reach the
	 * map. A null entity is ignored.
	 */
	public void addToRewriterProfileMap(MapEntity entity) {
		if(entity == null)
			return ;
		this.addToMap(rewriterProfileMap, entity.getName(), entity.getAction(), null, entity.getSourceID());
	}

	/**
	 * @return the loggingProfileMap
	 */
	public Map<String, MapEntity> getLoggingProfileMap() {
		return loggingProfileMap;
	}

	/**
	 * @param loggingProfileMap the loggingProfileMap to set
	 */
	public void setLoggingProfileMap(Map<String, MapEntity> loggingProfileMap) {
		this.loggingProfileMap = loggingProfileMap;
	}
	
	public void addToLoggingProfileMap(MapEntity entity) {
		if(entity == null)
			return ;
		// Same copy rule as addToRewriterProfileMap: only name, action and source ID reach the
		// stored entry.
		this.addToMap(this.loggingProfileMap, entity.getName(), entity.getAction(), null, entity.getSourceID());
	}

	/**
	 * @return the cacheProfileMap
	 */
	public Map<String, MapEntity> getCacheProfileMap() {
		return cacheProfileMap;
	}

	/**
	 * @param cacheProfileMap the cacheProfileMap to set
	 */
	public void setCacheProfileMap(Map<String, MapEntity> cacheProfileMap) {
		this.cacheProfileMap = cacheProfileMap;
	}
	
	public void addToCacheProfileMap(MapEntity entity) {
		if(entity == null)
			return ;
		// Same copy rule as the other profile maps.
		this.addToMap(this.cacheProfileMap, entity.getName(), entity.getAction(), null, entity.getSourceID());
	}

	/**
	 * @return the keyStoreMap
	 */
	public Map<String, MapEntity> getKeyStoreMap() {
		// Rebuilds the map if the setter was given null. addToKeyStoreMap reads the field
		// directly, so an add made while the field is null does nothing, because addToMap returns
		// on a null map.
		if(keyStoreMap == null) {
			this.keyStoreMap = new HashMap<String, MapEntity>() ;
		}
		// Returns the live map, so entries that callers add show up in this mapper.
		return keyStoreMap;
	}

	/**
	 * @param keyStoreMap the keyStoreMap to set
	 */
	public void setKeyStoreMap(Map<String, MapEntity> keyStoreMap) {
		this.keyStoreMap = keyStoreMap;
	}
	
	public void addToKeyStoreMap(MapEntity entity) {
		if(entity == null)
			return ;
		this.addToMap(keyStoreMap, entity.getName(), entity.getAction(), null, entity.getSourceID());
	}

	/**
	 * @return the trustedStoreMap
	 */
	public Map<String, MapEntity> getTrustedStoreMap() {
		return trustedStoreMap;
	}

	/**
	 * @param trustedStoreMap the trustedStoreMap to set
	 */
	public void setTrustedStoreMap(Map<String, MapEntity> trustedStoreMap) {
		this.trustedStoreMap = trustedStoreMap;
	}
	
	public void addToTrustedStoreMap(MapEntity entity) {
		if(entity == null)
			return ;
		// Unlike the profile maps, trusted store entries also carry the argument's referrer set,
		// passed on to addToMap.
		this.addToMap(this.trustedStoreMap, entity.getName(), entity.getAction(), entity.getRefferedBy(), entity.getSourceID());
	}
	
	/**
	 * Shared upsert for MapEntity maps; a null map or null name makes it a no-op. A new name gets
	 * a fresh entry. An existing name keeps its entry, and each non-null argument overwrites its
	 * field. For example, ("a", X, null, "s1") then ("a", null, null, "s2") leaves action X and
	 * source ID "s2". The referrer set is replaced through setRefferedBy as a whole, not added to
	 * one value at a time.
	 */
	public void addToMap(Map<String, MapEntity> map , String name, MapEntity.ImportAction action, Set<String> refferedBy, String sourceID) {
		
		if(map == null || name == null) {
			return ;
		}
		MapEntity mapping = null ;
		// The new-entry branch sets only the non-null fields, so omitted fields keep whatever
		// MapEntity starts with.
		if(!map.containsKey(name)) {
			mapping = new MapEntity() ;
			mapping.setName(name);
			if(action != null) {
				mapping.setAction(action);
			}
			if(refferedBy != null) { 
				mapping.setRefferedBy(refferedBy);
			}
			if(sourceID != null) { 
				mapping.setSourceID(sourceID);
			}
			map.put(name, mapping);
		}
		else {
			// The existing-entry branch changes the stored object in place, so it needs no put.
			mapping = map.get(name);
			if(action != null) {
				mapping.setAction(action);
			}
			if(refferedBy != null) { 
				mapping.setRefferedBy(refferedBy);
			}
			if(sourceID != null) { 
				mapping.setSourceID(sourceID);
			}
		}
	}


	/**
	 * @return the reffPolByContainerMap
	 */
	public HashMap<String, PolicyList> getReffPolByContainerMap() {
		return reffPolByContainerMap;
	}


	/**
	 * @param reffPolByContainerMap the reffPolByContainerMap to set
	 */
	public void setReffPolByContainerMap(HashMap<String, PolicyList> reffPolByContainerMap) {
		this.reffPolByContainerMap = reffPolByContainerMap;
	}
	
	/**
	 * Two-level upsert. It first finds or creates the PolicyList for the container, then finds or
	 * creates the PolicyMapEntity for the policy ID in that list's map. Each call hands its
	 * referrer to addToRefferedBy on that one entry. For example, ("c1", "p1", "r1") followed by
	 * ("c1", "p1", "r2") gives one container with one policy entry that has been given both
	 * referrers.
	 */
	public void addPoliciesToContainerMap(String containerName, String policyId, String reffbyParent) {
		
		HashMap<String,PolicyMapEntity> polMap = null ;
		if(reffPolByContainerMap.get(containerName) != null) {
			PolicyList list = reffPolByContainerMap.get(containerName);
			polMap = list.getPolMap();
		}
		else {
			// The new map is attached to a new PolicyList and registered under the container
			// before the policy is looked up in it.
			polMap = new HashMap<String,PolicyMapEntity>();
			PolicyList list = new PolicyList();
			list.setPolMap(polMap);
			reffPolByContainerMap.put(containerName, list);
		}
		
		// A new policy entry records the policy ID as its source ID; the name and type stay unset
		// here.
		if(!polMap.containsKey(policyId)) {
			PolicyMapEntity policyMapping = new PolicyMapEntity();
			policyMapping.setSourceID(policyId);
			policyMapping.addToRefferedBy(reffbyParent);
			polMap.put(policyId, policyMapping);
		}
		else {
			PolicyMapEntity policyMapping = polMap.get(policyId);
			policyMapping.addToRefferedBy(reffbyParent);
		}
	}


	/**
	 * @return the contractsMapping
	 */
	public HashMap<String, MapEntity> getContractsMapping() {
		return contractsMapping;
	}


	/**
	 * @param contractsMapping the contractsMapping to set
	 */
	public void setContractsMapping(HashMap<String, MapEntity> contractsMapping) {
		this.contractsMapping = contractsMapping;
	}

	/**
	 * Creates the map on first use if the setter left it null. Each contract value becomes one
	 * entry named by that value, and every call adds its referrer to that entry.
	 */
	public void addIDPContract(String val, String reffByParent) {
		
		if(this.contractsMapping == null) {
			this.contractsMapping = new HashMap<String, MapEntity>() ;
		}
		
		if(!this.contractsMapping.containsKey(val)) {
			MapEntity mapping = new MapEntity();
			mapping.setName(val);
			mapping.addToRefferedBy(reffByParent);
			this.contractsMapping.put(val, mapping);
		}
		else {
			MapEntity mapping = this.contractsMapping.get(val);
			mapping.addToRefferedBy(reffByParent);
		}
	}
	

	/**
	 * Keyed by extension ID. A new entry gets ID, name, type and referrer. On an existing entry,
	 * each call adds the referrer and overwrites name and type with no null check, so the last
	 * call wins even when it passes null.
	 */
	public void addToReffPolExtsMap(String polExtId, String polExtName, String reffByParent, String polExtType) {
		
		if(!this.reffPolExtsMap.containsKey(polExtId)) {
			PolicyMapEntity mapping = new PolicyMapEntity();
			mapping.setSourceID(polExtId);
			mapping.setName(polExtName);
			mapping.addToRefferedBy(reffByParent);
			mapping.setType(polExtType);
			this.reffPolExtsMap.put(polExtId, mapping);
		}
		else {
			PolicyMapEntity mapping = this.reffPolExtsMap.get(polExtId);
			mapping.addToRefferedBy(reffByParent);
			mapping.setType(polExtType);
			mapping.setName(polExtName);
		}
	}


	/**
	 * @return the reffPolExtsMap
	 */
	public HashMap<String, PolicyMapEntity> getReffPolExtsMap() {
		return reffPolExtsMap;
	}


	/**
	 * @param reffPolExtsMap the reffPolExtsMap to set
	 */
	public void setReffPolExtsMap(HashMap<String, PolicyMapEntity> reffPolExtsMap) {
		this.reffPolExtsMap = reffPolExtsMap;
	}


	/**
	 * @return the policiesWithNewIDsMap
	 */
	public HashMap<String, String> getPoliciesWithNewIDsMap() {
		return policiesWithNewIDsMap;
	}


	/**
	 * @param policiesWithNewIDsMap the policiesWithNewIDsMap to set
	 */
	public void setPoliciesWithNewIDsMap(HashMap<String, String> policiesWithNewIDsMap) {
		this.policiesWithNewIDsMap = policiesWithNewIDsMap;
	}


	/**
	 * @return the modifiedPoliciesContainerSet
	 */
	public TreeSet<String> getModifiedPoliciesContainerSet() {
		return modifiedPoliciesContainerSet;
	}


	/**
	 * @param modifiedPoliciesContainerSet the modifiedPoliciesContainerSet to set
	 */
	public void setModifiedPoliciesContainerSet(TreeSet<String> modifiedPoliciesContainerSet) {
		this.modifiedPoliciesContainerSet = modifiedPoliciesContainerSet;
	}

	/**
	 * @return the policiesExtsWithNewIDsMap
	 */
	public HashMap<String, String> getPoliciesExtsWithNewIDsMap() {
		return policiesExtsWithNewIDsMap;
	}

	/**
	 * @param policiesExtsWithNewIDsMap the policiesExtsWithNewIDsMap to set
	 */
	public void setPoliciesExtsWithNewIDsMap(HashMap<String, String> policiesExtsWithNewIDsMap) {
		this.policiesExtsWithNewIDsMap = policiesExtsWithNewIDsMap;
	}
	
	public void addToModifiedPoliciesContainerSet(String containerName) {
		// No null check; the TreeSet uses natural ordering, so adding null throws
		// NullPointerException, and a repeated name is ignored.
		this.modifiedPoliciesContainerSet.add(containerName);
	}
	
	/**
	 * put replaces any earlier new ID for the same old ID, so the last call for a policy decides
	 * its mapping.
	 */
	public void addToPoliciesWithNewIDsMap(String oldId, String newId) {
		
		this.policiesWithNewIDsMap.put(oldId, newId);
	}
	
public void addToPoliciesExtsWithNewIDsMap(String oldId, String newId) {
		
		// Same last-call-wins rule as addToPoliciesWithNewIDsMap, for policy extension IDs.
		this.policiesExtsWithNewIDsMap.put(oldId, newId);
	}
	
	
	/**
	 * Stores the value as the entry's source ID, not its name, which differs from addIDPContract.
	 * Repeated values add referrers to the one entry.
	 */
	public void addToLdapAttrPolMap(String val, String reffByParent) {
		
		if(!this.ldapAttrPolMap.containsKey(val)) {
			MapEntity mapping = new MapEntity();
			mapping.setSourceID(val);
			mapping.addToRefferedBy(reffByParent);
			this.ldapAttrPolMap.put(val, mapping);
		}
		else {
			MapEntity mapping = this.ldapAttrPolMap.get(val);
			mapping.addToRefferedBy(reffByParent);
		}
	}
	
	/**
	 * Same upsert as addToLdapAttrPolMap, for the ssPolMap field.
	 */
	public void addToSSPolMap(String val, String reffByParent) {
		
		if(!this.ssPolMap.containsKey(val)) {
			MapEntity mapping = new MapEntity();
			mapping.setSourceID(val);
			mapping.addToRefferedBy(reffByParent);
			this.ssPolMap.put(val, mapping);
		}
		else {
			MapEntity mapping = this.ssPolMap.get(val);
			mapping.addToRefferedBy(reffByParent);
		}
	}

	
	/**
	 * @return the ldapAttrPolMap
	 */
	public HashMap<String, MapEntity> getLdapAttrPolMap() {
		return ldapAttrPolMap;
	}

	/**
	 * @param ldapAttrPolMap the ldapAttrPolMap to set
	 */
	public void setLdapAttrPolMap(HashMap<String, MapEntity> ldapAttrPolMap) {
		this.ldapAttrPolMap = ldapAttrPolMap;
	}

	/**
	 * @return the ssPolMap
	 */
	public HashMap<String, MapEntity> getSsPolMap() {
		return ssPolMap;
	}

	/**
	 * @param ssPolMap the ssPolMap to set
	 */
	public void setSsPolMap(HashMap<String, MapEntity> ssPolMap) {
		this.ssPolMap = ssPolMap;
	}

	/**
	 * @return the policiesOverwriteList
	 */
	public TreeSet<String> getPoliciesOverwriteList() {
		return policiesOverwriteList;
	}

	/**
	 * @param policiesOverwriteList the policiesOverwriteList to set
	 */
	public void setPoliciesOverwriteList(TreeSet<String> policiesOverwriteList) {
		this.policiesOverwriteList = policiesOverwriteList;
	}
	
	public void addToPoliciesOverwriteList(String policyId) {
		
		// Null IDs are skipped here, unlike addToModifiedPoliciesContainerSet, which has no such
		// check.
		if(policyId != null ) {
			this.policiesOverwriteList.add(policyId);
		}
	}

	/**
	 * @return the sourceAGClusterId
	 */
	public String getSourceAGClusterId() {
		return sourceAGClusterId;
	}

	/**
	 * @param sourceAGClusterId the sourceAGClusterId to set
	 */
	public void setSourceAGClusterId(String sourceAGClusterId) {
		this.sourceAGClusterId = sourceAGClusterId;
	}

	/**
	 * @return the destAGClusterId
	 */
	public String getDestAGClusterId() {
		return destAGClusterId;
	}

	/**
	 * @param destAGClusterId the destAGClusterId to set
	 */
	public void setDestAGClusterId(String destAGClusterId) {
		this.destAGClusterId = destAGClusterId;
	}
	
	/**
	 * True only when at least one container is recorded, either through addPoliciesToContainerMap
	 * or through the setter; a null or empty map gives false.
	 */
	public boolean doesAGConfigReferAnyPolicy() {
		if(this.reffPolByContainerMap != null && !this.reffPolByContainerMap.isEmpty())
			return true ;
		
		return false ;
	}

	
	/**
	 * @return the agImportOverviewInfo
	 */
	public AgImportOverviewInfo getAgImportOverviewInfo() {
		return agImportOverviewInfo;
	}

	/**
	 * @param agImportOverviewInfo the agImportOverviewInfo to set
	 */
	public void setAgImportOverviewInfo(AgImportOverviewInfo agImportOverviewInfo) {
		this.agImportOverviewInfo = agImportOverviewInfo;
	}

	/**
	 * @return the stagingUserStore
	 */
	public HashMap<String, MapEntity> getStagingUserStore() {
		return stagingUserStoreMap;
	}

	/**
	 * @param existingUserStore the stagingUserStore to set
	 */
	public void setStagingUserStore(HashMap<String, MapEntity> existingUserStore) {
		// A null argument is replaced by an empty map, so addToStagingUserStore keeps working
		// after a null set.
		if(existingUserStore == null) {
			existingUserStore = new HashMap<>() ;
		}
		this.stagingUserStoreMap = existingUserStore;
	}
	
	public void addToStagingUserStore(MapEntity entity) {
		
		if(entity == null)
			return ;
		
		// Unlike the profile maps, user store entries keep the argument's referrer set.
		this.addToMap(stagingUserStoreMap, entity.getName(), entity.getAction(), entity.getRefferedBy(), entity.getSourceID());
	}

	/**
	 * @return the stagingUserStoreMapReffByNewContracts
	 */
	public HashMap<String, MapEntity> getStagingUserStoreMapReffByNewContracts() {
		return stagingUserStoreMapReffByNewContracts;
	}

	/**
	 * @param stagingUserStoreMapReffByNewContracts the stagingUserStoreMapReffByNewContracts to set
	 */
	public void setStagingUserStoreMapReffByNewContracts(HashMap<String, MapEntity> stagingUserStoreMapReffByNewContracts) {
		if(stagingUserStoreMapReffByNewContracts == null) {
			stagingUserStoreMapReffByNewContracts = new HashMap<>() ;
		}
		this.stagingUserStoreMapReffByNewContracts = stagingUserStoreMapReffByNewContracts;
	}
	

	public void addToStagingUserStoreMapReffByNewContracts(MapEntity entity) {
		
		if(entity == null)
			return ;
		
		// Same copy rule as addToStagingUserStore, for the map of stores referred to by new
		// contracts.
		this.addToMap(stagingUserStoreMapReffByNewContracts, entity.getName(), entity.getAction(), entity.getRefferedBy(), entity.getSourceID());
	}


	/**
	 * @return the userStoreMapping
	 */
	public LinkedHashMap<String, String> getUserStoreMapping() {
		return userStoreMapping;
	}


	/**
	 * @param userStoreMapping the userStoreMapping to set
	 */
	public void setUserStoreMapping(LinkedHashMap<String, String> userStoreMapping) {
		this.userStoreMapping = userStoreMapping;
	}


	/**
	 * @return the listOfNewUserStoresSummary
	 */
	public TreeSet<String> getListOfNewUserStoresSummary() {
		return listOfNewUserStoresSummary;
	}


	/**
	 * @param listOfNewUserStoresSummary the listOfNewUserStoresSummary to set
	 */
	public void setListOfNewUserStoresSummary(TreeSet<String> listOfNewUserStoresSummary) {
		// Null becomes an empty set, so the getter never hands back null after this setter.
		if(listOfNewUserStoresSummary == null) {
			listOfNewUserStoresSummary = new TreeSet<>() ;
		}
		this.listOfNewUserStoresSummary = listOfNewUserStoresSummary;
	}


	public TreeSet<String> getListOfNewCertificatesSummary() {
		// Created on first use if the setter left it null, so callers can add to the result
		// straight away.
		if(listOfNewCertificatesSummary == null)
			listOfNewCertificatesSummary = new TreeSet<>() ;
		
		return listOfNewCertificatesSummary;
	}


	/**
	 * @param listOfNewCertificatesSummary the listOfNewCertificatesSummary to set
	 */
	public void setListOfNewCertificatesSummary(TreeSet<String> listOfNewCertificatesSummary) {
		this.listOfNewCertificatesSummary = listOfNewCertificatesSummary;
	}


	/**
	 * @return the overwritePolicies
	 */
	public boolean isOverwritePolicies() {
		return overwritePolicies;
	}


	/**
	 * @param overwritePolicies the overwritePolicies to set
	 */
	public void setOverwritePolicies(boolean overwritePolicies) {
		this.overwritePolicies = overwritePolicies;
	}


	/**
	 * @return the sourceIDPClusterDisplayName
	 */
	public String getSourceIDPClusterDisplayName() {
		return sourceIDPClusterDisplayName;
	}


	/**
	 * @param sourceIDPClusterDisplayName the sourceIDPClusterDisplayName to set
	 */
	public void setSourceIDPClusterDisplayName(String sourceIDPClusterDisplayName) {
		this.sourceIDPClusterDisplayName = sourceIDPClusterDisplayName;
	}


	/**
	 * @return the destIDPClusterDisplayName
	 */
	public String getDestIDPClusterDisplayName() {
		return destIDPClusterDisplayName;
	}


	/**
	 * @param destIDPClusterDisplayName the destIDPClusterDisplayName to set
	 */
	public void setDestIDPClusterDisplayName(String destIDPClusterDisplayName) {
		this.destIDPClusterDisplayName = destIDPClusterDisplayName;
	}

	/**
	 * @return the targetSetupDNSMapByReverseProxyName
	 */
	public HashMap<String, HashSet<String>> getTargetSetupDNSMapByReverseProxyName() {
		return targetSetupDNSMapByReverseProxyName;
	}


	/**
	 * @param targetSetupDNSMapByReverseProxyName the targetSetupDNSMapByReverseProxyName to set
	 */
	public void setTargetSetupDNSMapByReverseProxyName(
			HashMap<String, HashSet<String>> targetSetupDNSMapByReverseProxyName) {
		this.targetSetupDNSMapByReverseProxyName = targetSetupDNSMapByReverseProxyName;
	}
	
	
	/**
	 * @return the targetSetupCookieDomainMapByReverseProxyName
	 */
	public HashMap<String, String> getTargetSetupCookieDomainMapByReverseProxyName() {
		return targetSetupCookieDomainMapByReverseProxyName;
	}


	/**
	 * @param targetSetupCookieDomainMapByReverseProxyName the targetSetupCookieDomainMapByReverseProxyName to set
	 */
	public void setTargetSetupCookieDomainMapByReverseProxyName(
			HashMap<String, String> targetSetupCookieDomainMapByReverseProxyName) {
		this.targetSetupCookieDomainMapByReverseProxyName = targetSetupCookieDomainMapByReverseProxyName;
	}
	
	/**
	 * @return the autoBackupZipfileName
	 */
	public String getAutoBackupZipfileName() {
		return autoBackupZipfileName;
	}

	/**
	 * @param autoBackupZipfileName the autoBackupZipfileName to set
	 */
	public void setAutoBackupZipfileName(String autoBackupZipfileName) {
		this.autoBackupZipfileName = autoBackupZipfileName;
	}

	public int getDebugRevertLocation() {
		return debugRevertLocation;
	}
	public void setDebugRevertLocation(int debugRevertLocation) {
		this.debugRevertLocation = debugRevertLocation;
	}


	/**
	 * @return the listOfNewPolicyContainersCreated
	 */
	public TreeSet<String> getListOfNewPolicyContainersCreated() {
		return listOfNewPolicyContainersCreated;
	}

	/**
	 * @param listOfNewPolicyContainersCreated the listOfNewPolicyContainersCreated to set
	 */
	public void setListOfNewPolicyContainersCreated(TreeSet<String> listOfNewPolicyContainersCreated) {
		this.listOfNewPolicyContainersCreated = listOfNewPolicyContainersCreated;
	}
	

	/**
	 * @return the polContainersWithNewIDMap
	 */
	public HashMap<String, String> getPolContainersWithNewIDMap() {
		// Created on first use, so callers never get null from this getter.
		if(polContainersWithNewIDMap == null)
			polContainersWithNewIDMap = new HashMap<String, String>();
		
		return polContainersWithNewIDMap;
	}
	
	/**
	 * @param polContainersWithNewIDMap the polContainersWithNewIDMap to set
	 */
	public void setPolContainersWithNewIDMap(HashMap<String, String> polContainersWithNewIDMap) {
		this.polContainersWithNewIDMap = polContainersWithNewIDMap;
	}

	public void addToPolContainersWithNewIDMap(String sourceContainerID, String destContainerID) {
		// Creates the map on first use, like the getter, before recording the
		// source-to-destination container ID; a repeated source ID keeps only the latest
		// destination.
		if(this.polContainersWithNewIDMap == null)
			polContainersWithNewIDMap = new HashMap<String, String>();
		
		this.polContainersWithNewIDMap.put(sourceContainerID, destContainerID);
	}


	public TreeSet<String> getListOfTargetPolicyContainers() {
		return listOfTargetPolicyContainers;
	}


	public void setListOfTargetPolicyContainers(TreeSet<String> listOfTargetPolicyContainers) {
		this.listOfTargetPolicyContainers = listOfTargetPolicyContainers;
	}


	/**
	 * @return the listOfLDAPAttrInTargetSetupBeforeImport
	 */
	public List<String> getListOfLDAPAttrInTargetSetupBeforeImport() {
		return listOfLDAPAttrInTargetSetupBeforeImport;
	}


	/**
	 * @param listOfLDAPAttrInTargetSetupBeforeImport the listOfLDAPAttrInTargetSetupBeforeImport to set
	 */
	public void setListOfLDAPAttrInTargetSetupBeforeImport(List<String> listOfLDAPAttrInTargetSetupBeforeImport) {
		this.listOfLDAPAttrInTargetSetupBeforeImport = listOfLDAPAttrInTargetSetupBeforeImport;
	}

	
	public List<String> getListOfSharedSecretsInTargetSetupBeforeImport() {
		return listOfSharedSecretsInTargetSetupBeforeImport;
	}


	/**
	 * @param listOfSharedSecretsInTargetSetupBeforeImport the listOfSharedSecretsInTargetSetupBeforeImport to set
	 */
	public void setListOfSharedSecretsInTargetSetupBeforeImport(List<String> listOfSharedSecretsInTargetSetupBeforeImport) {
		this.listOfSharedSecretsInTargetSetupBeforeImport = listOfSharedSecretsInTargetSetupBeforeImport;
	}

	
	/**
	 * @return the listOfPoliciesForPostImportTaskUpdate
	 */
	public TreeSet<String> getListOfPoliciesForPostImportTaskUpdate() {
		// Created on first use if the setter left it null.
		if(listOfPoliciesForPostImportTaskUpdate == null) 
			listOfPoliciesForPostImportTaskUpdate = new TreeSet<String> ();
		
		return listOfPoliciesForPostImportTaskUpdate;
	}


	/**
	 * @param listOfPoliciesForPostImportTaskUpdate the listOfPoliciesForPostImportTaskUpdate to set
	 */
	public void setListOfPoliciesForPostImportTaskUpdate(TreeSet<String> listOfPoliciesForPostImportTaskUpdate) {
		this.listOfPoliciesForPostImportTaskUpdate = listOfPoliciesForPostImportTaskUpdate;
	}
	
	/**
	 * Joins the set's items in its sorted iteration order with ", " between items and none after
	 * the last. For example, a set of "b" and "a" gives "a, b". A single item comes back alone,
	 * and a null or empty set gives an empty string.
	 */
	public String getSetInCSVFormat(TreeSet<String> set) {
		
		if(set == null) {
			return "" ;
		}
		String ret = "" ;
		Iterator<String> itr = set.iterator();
		while(itr.hasNext()) {
			
			String item = itr.next();
			
			// Looking ahead with hasNext decides whether a separator follows, which keeps a
			// trailing comma off the end.
			if(itr.hasNext()) {
				ret += item + ", ";
			}
			else {
				ret += item ;
			}
		}
		
		
		return ret ;
	}


	/**
	 * @return the unhandledIDPDependenciesList
	 */
	public ArrayList<String> getUnhandledIDPDependenciesList() {
		// Returns the live list, seeded with nine entries by the constructor unless the setter has
		// replaced it.
		return unhandledIDPDependenciesList;
	}


	/**
	 * @param unhandledIDPDependenciesList the unhandledIDPDependenciesList to set
	 */
	public void setUnhandledIDPDependenciesList(ArrayList<String> unhandledIDPDependenciesList) {
		this.unhandledIDPDependenciesList = unhandledIDPDependenciesList;
	}

}
