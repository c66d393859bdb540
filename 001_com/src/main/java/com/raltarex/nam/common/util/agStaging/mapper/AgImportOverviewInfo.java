/*
 * Collects the names of configuration items met during an import, sorted by kind and by whether
 * each name is new or overwrites an existing item. The kinds are LDAP attributes, shared secrets,
 * IDP contracts, methods, classes and contract images, proxy services, protected resources,
 * authentication procedures, rewriter and logging profiles, certificates, policies and policy
 * extensions. The LDAP, shared secret, IDP and policy kinds also have a parallel `_DONTOWRT`
 * family of sets. Callers fill the sets through the per-set getters or setters. The group getters
 * then wrap those same sets in fresh label-keyed LinkedHashMaps for display, so the order of keys
 * is fixed by the order of the put calls.
 */
package com.raltarex.nam.common.util.agStaging.mapper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Every set starts empty and is a LinkedHashSet. A name added twice is kept once, and names come
 * back in the order they were first added.
 */
public class AgImportOverviewInfo {

	/**
	 * new_ family for the LDAP, shared secret and IDP kinds. These six kinds also appear in the
	 * overwrite_ block and in both _DONTOWRT blocks below, giving four parallel sets per kind.
	 */
	private LinkedHashSet<String> new_ldapAttributeNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_sharedSecretNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpMethodsNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpClassNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpContractNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpContractImagesNames = new LinkedHashSet<String>();

	/**
	 * Same six kinds as the new_ block. Nothing in this class checks across sets, so one name can
	 * sit in both its new_ and its overwrite_ set.
	 */
	private LinkedHashSet<String> overwrite_ldapAttributeNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_sharedSecretNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpMethodsNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpClassNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpContractNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpContractImagesNames = new LinkedHashSet<String>();

	/**
	 * _DONTOWRT counterparts of the new_ block. They are read only through their own accessors and
	 * the *_DONTOWRT group getters, and never appear in the plain group maps.
	 */
	private LinkedHashSet<String> new_ldapAttributeNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_sharedSecretNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpMethodsNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpClassNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpContractNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_idpContractImagesNames_DONTOWRT = new LinkedHashSet<String>();

	/**
	 * _DONTOWRT counterparts of the overwrite_ block, exposed by getIDPOverwriteConfig_DONTOWRT,
	 * getLDAPOverwriteConfig_DONTOWRT and getSSOverwriteConfig_DONTOWRT.
	 */
	private LinkedHashSet<String> overwrite_ldapAttributeNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_sharedSecretNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpMethodsNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpClassNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpContractNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_idpContractImagesNames_DONTOWRT = new LinkedHashSet<String>();

	/**
	 * Kinds with only new_ and overwrite_ sets and no _DONTOWRT counterpart. getAgNewConfig and
	 * getAgOverwriteConfig are their only grouped views.
	 */
	private LinkedHashSet<String> new_ProtectedResNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_ProxyServicesNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_AuthenticationProcedures = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_loggingProfileNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_rewriterProfileNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_certificateNames = new LinkedHashSet<String>();

	/**
	 * Overwrite side of the six kinds above, keyed by the same labels in getAgOverwriteConfig.
	 */
	private LinkedHashSet<String> overwrite_ProtectedResNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_ProxyServicesNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_AuthenticationProcedures = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_loggingProfileNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_rewriterProfileNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_certificateNames = new LinkedHashSet<String>();

	/**
	 * Policy sets. Three of the four getters below recreate an empty set when the field is null;
	 * the others in this class return whatever was stored.
	 */
	private LinkedHashSet<String> new_policiesNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_policyExtNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_policiesNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_policyExtNames = new LinkedHashSet<String>();

	/**
	 * Declared new/overwrite interleaved, unlike the other blocks. Only the order in the group
	 * getters matters to callers, not the order of declaration.
	 */
	private LinkedHashSet<String> new_policiesNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_policiesNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> new_policyExtNames_DONTOWRT = new LinkedHashSet<String>();
	private LinkedHashSet<String> overwrite_policyExtNames_DONTOWRT = new LinkedHashSet<String>();

	/**
	 * Builds a new map on every call; nothing is cached. Keys are inserted as contracts, methods,
	 * classes, images, which differs from field order, and LinkedHashMap keeps that order. Empty
	 * sets still get a key, so the map has four entries whenever it is called. The values are the
	 * field objects themselves, so adding through map.get("Authentication Methods") changes this
	 * object.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getIDPNewConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Authentication Contracts", new_idpContractNames);
		all.put("Authentication Methods", new_idpMethodsNames);
		all.put("Authentication Classes", new_idpClassNames);
		all.put("Images used by Contracts", new_idpContractImagesNames);

		return all;
	}

	/**
	 * Mirrors getIDPNewConfig label for label over the overwrite_ sets. The two maps can be walked
	 * side by side with matching keys.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getIDPOverwriteConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Authentication Contracts", overwrite_idpContractNames);
		all.put("Authentication Methods", overwrite_idpMethodsNames);
		all.put("Authentication Classes", overwrite_idpClassNames);
		all.put("Images used by Contracts", overwrite_idpContractImagesNames);

		return all;
	}

	/**
	 * Six entries, proxy services first and certificates last. The map holds the set references
	 * current at call time. A set later swapped in with a setter is not seen by a map already
	 * returned, but names added to the old set still are.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getAgNewConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Proxy Services", new_ProxyServicesNames);
		all.put("Protected Resources", new_ProtectedResNames);
		all.put("Authentication Procedures", new_AuthenticationProcedures);
		all.put("Rewriter Profiles", new_rewriterProfileNames);
		all.put("Logging Profiles", new_loggingProfileNames);
		all.put("Certificates", new_certificateNames);

		return all;
	}
	/**
	 * Same labels and order as getAgNewConfig, so a caller can render new and overwrite lists with
	 * one loop over keys.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getAgOverwriteConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Proxy Services", overwrite_ProxyServicesNames);
		all.put("Protected Resources", overwrite_ProtectedResNames);
		all.put("Authentication Procedures", overwrite_AuthenticationProcedures);
		all.put("Rewriter Profiles", overwrite_rewriterProfileNames);
		all.put("Logging Profiles", overwrite_loggingProfileNames);
		all.put("Certificates", overwrite_certificateNames);

		return all;
	}
	/**
	 * Reads the fields directly rather than through the lazy getters. If
	 * setNew_policiesNames(null) was called and getNew_policiesNames has not run since, "Policies"
	 * maps to null here.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getPoliciesNewConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Policies", new_policiesNames);
		all.put("Policies Extensions", new_policyExtNames);

		return all;
	}
	/**
	 * Reads overwrite_policiesNames directly, so it skips the null replacement done by
	 * getOverwrite_policiesNames. overwrite_policyExtNames has no such replacement anywhere.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getPoliciesOverwriteConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Policies", overwrite_policiesNames);
		all.put("Policies Extensions", overwrite_policyExtNames);

		return all;
	}
	/**
	 * Single-entry map. LDAP attributes and shared secrets each get their own map, not a combined
	 * one.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getLDAPOverwriteConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("LDAP Attributes", overwrite_ldapAttributeNames);

		return all;
	}
	/**
	 * Single entry labelled "Shared Secrets", holding the live overwrite_ set.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getSSOverwriteConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Shared Secrets", overwrite_sharedSecretNames);

		return all;
	}
	/**
	 * Single entry over the new_ LDAP attribute set, same label as getLDAPOverwriteConfig.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getLDAPNewConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("LDAP Attributes", new_ldapAttributeNames);

		return all;
	}
	/**
	 * Single entry over the new_ shared secret set, same label as getSSOverwriteConfig.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getSSNewConfig(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Shared Secrets", new_sharedSecretNames);

		return all;
	}


	/**
	 * Uses the same four labels and order as getIDPNewConfig, so code rendering that map can take
	 * this one unchanged.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getIDPNewConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Authentication Contracts", new_idpContractNames_DONTOWRT);
		all.put("Authentication Methods", new_idpMethodsNames_DONTOWRT);
		all.put("Authentication Classes", new_idpClassNames_DONTOWRT);
		all.put("Images used by Contracts", new_idpContractImagesNames_DONTOWRT);

		return all;
	}

	/**
	 * Overwrite-side _DONTOWRT IDP sets, keyed like getIDPOverwriteConfig.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getIDPOverwriteConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Authentication Contracts", overwrite_idpContractNames_DONTOWRT);
		all.put("Authentication Methods", overwrite_idpMethodsNames_DONTOWRT);
		all.put("Authentication Classes", overwrite_idpClassNames_DONTOWRT);
		all.put("Images used by Contracts", overwrite_idpContractImagesNames_DONTOWRT);

		return all;
	}

	/**
	 * Reads the fields directly; no null replacement applies to these two sets.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getPoliciesNewConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Policies", new_policiesNames_DONTOWRT);
		all.put("Policies Extensions", new_policyExtNames_DONTOWRT);

		return all;
	}

	/**
	 * Same labels as getPoliciesOverwriteConfig, over the overwrite_ _DONTOWRT policy sets.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getPoliciesOverwriteConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Policies", overwrite_policiesNames_DONTOWRT);
		all.put("Policies Extensions", overwrite_policyExtNames_DONTOWRT);

		return all;
	}

	/**
	 * One-entry map over overwrite_ldapAttributeNames_DONTOWRT.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getLDAPOverwriteConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("LDAP Attributes", overwrite_ldapAttributeNames_DONTOWRT);

		return all;
	}
	/**
	 * One-entry map over overwrite_sharedSecretNames_DONTOWRT.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getSSOverwriteConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Shared Secrets", overwrite_sharedSecretNames_DONTOWRT);

		return all;
	}

	/**
	 * One-entry map over new_ldapAttributeNames_DONTOWRT.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getLDAPNewConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("LDAP Attributes", new_ldapAttributeNames_DONTOWRT);

		return all;
	}

	/**
	 * One-entry map over new_sharedSecretNames_DONTOWRT.
	 */
	public LinkedHashMap<String, LinkedHashSet<String>> getSSNewConfig_DONTOWRT(){
		LinkedHashMap<String, LinkedHashSet<String>> all = new LinkedHashMap<String, LinkedHashSet<String>>();
		all.put("Shared Secrets", new_sharedSecretNames_DONTOWRT);

		return all;
	}


	/**
	 * Getters hand out the live set, not a copy. Adding to the returned set is how a caller
	 * records a name, and the change shows in getLDAPNewConfig.
	 */
	public LinkedHashSet<String> getNew_ldapAttributeNames() {
		return new_ldapAttributeNames;
	}

	/**
	 * Setters store the given reference as-is, so the caller and this object share one set
	 * afterwards. Null is accepted: this getter then returns null and getLDAPNewConfig maps "LDAP
	 * Attributes" to null.
	 */
	public void setNew_ldapAttributeNames(LinkedHashSet<String> new_ldapAttributeNames) {
		this.new_ldapAttributeNames = new_ldapAttributeNames;
	}

	public LinkedHashSet<String> getNew_sharedSecretNames() {
		return new_sharedSecretNames;
	}

	public void setNew_sharedSecretNames(LinkedHashSet<String> new_sharedSecretNames) {
		this.new_sharedSecretNames = new_sharedSecretNames;
	}

	public LinkedHashSet<String> getNew_idpMethodsNames() {
		return new_idpMethodsNames;
	}

	public void setNew_idpMethodsNames(LinkedHashSet<String> new_idpMethodsNames) {
		this.new_idpMethodsNames = new_idpMethodsNames;
	}

	public LinkedHashSet<String> getNew_idpClassNames() {
		return new_idpClassNames;
	}

	public void setNew_idpClassNames(LinkedHashSet<String> new_idpClassNames) {
		this.new_idpClassNames = new_idpClassNames;
	}

	public LinkedHashSet<String> getNew_idpContractNames() {
		return new_idpContractNames;
	}

	public void setNew_idpContractNames(LinkedHashSet<String> new_idpContractNames) {
		this.new_idpContractNames = new_idpContractNames;
	}

	public LinkedHashSet<String> getNew_idpContractImagesNames() {
		return new_idpContractImagesNames;
	}

	public void setNew_idpContractImagesNames(LinkedHashSet<String> new_idpContractImagesNames) {
		this.new_idpContractImagesNames = new_idpContractImagesNames;
	}

	/**
	 * Live overwrite_ LDAP set, the same object getLDAPOverwriteConfig places in its map.
	 */
	public LinkedHashSet<String> getOverwrite_ldapAttributeNames() {
		return overwrite_ldapAttributeNames;
	}

	public void setOverwrite_ldapAttributeNames(LinkedHashSet<String> overwrite_ldapAttributeNames) {
		this.overwrite_ldapAttributeNames = overwrite_ldapAttributeNames;
	}

	public LinkedHashSet<String> getOverwrite_sharedSecretNames() {
		return overwrite_sharedSecretNames;
	}

	public void setOverwrite_sharedSecretNames(LinkedHashSet<String> overwrite_sharedSecretNames) {
		this.overwrite_sharedSecretNames = overwrite_sharedSecretNames;
	}

	public LinkedHashSet<String> getOverwrite_idpMethodsNames() {
		return overwrite_idpMethodsNames;
	}

	public void setOverwrite_idpMethodsNames(LinkedHashSet<String> overwrite_idpMethodsNames) {
		this.overwrite_idpMethodsNames = overwrite_idpMethodsNames;
	}

	public LinkedHashSet<String> getOverwrite_idpClassNames() {
		return overwrite_idpClassNames;
	}

	public void setOverwrite_idpClassNames(LinkedHashSet<String> overwrite_idpClassNames) {
		this.overwrite_idpClassNames = overwrite_idpClassNames;
	}

	public LinkedHashSet<String> getOverwrite_idpContractNames() {
		return overwrite_idpContractNames;
	}

	public void setOverwrite_idpContractNames(LinkedHashSet<String> overwrite_idpContractNames) {
		this.overwrite_idpContractNames = overwrite_idpContractNames;
	}

	public LinkedHashSet<String> getOverwrite_idpContractImagesNames() {
		return overwrite_idpContractImagesNames;
	}

	public void setOverwrite_idpContractImagesNames(LinkedHashSet<String> overwrite_idpContractImagesNames) {
		this.overwrite_idpContractImagesNames = overwrite_idpContractImagesNames;
	}

	/**
	 * Live set shown under "Protected Resources" by getAgNewConfig.
	 */
	public LinkedHashSet<String> getNew_ProtectedResNames() {
		return new_ProtectedResNames;
	}

	public void setNew_ProtectedResNames(LinkedHashSet<String> new_ProtectedResNames) {
		this.new_ProtectedResNames = new_ProtectedResNames;
	}

	public LinkedHashSet<String> getNew_ProxyServicesNames() {
		return new_ProxyServicesNames;
	}

	public void setNew_ProxyServicesNames(LinkedHashSet<String> new_ProxyServicesNames) {
		this.new_ProxyServicesNames = new_ProxyServicesNames;
	}

	public LinkedHashSet<String> getNew_loggingProfileNames() {
		return new_loggingProfileNames;
	}

	public void setNew_loggingProfileNames(LinkedHashSet<String> new_loggingProfileNames) {
		this.new_loggingProfileNames = new_loggingProfileNames;
	}

	public LinkedHashSet<String> getNew_rewriterProfileNames() {
		return new_rewriterProfileNames;
	}

	public void setNew_rewriterProfileNames(LinkedHashSet<String> new_rewriterProfileNames) {
		this.new_rewriterProfileNames = new_rewriterProfileNames;
	}

	public LinkedHashSet<String> getNew_certificateNames() {
		return new_certificateNames;
	}

	public void setNew_certificateNames(LinkedHashSet<String> new_certificateNames) {
		this.new_certificateNames = new_certificateNames;
	}

	/**
	 * Returns the live overwrite_ set, so additions appear in any map already returned by
	 * getAgOverwriteConfig while this field is unchanged.
	 */
	public LinkedHashSet<String> getOverwrite_ProtectedResNames() {
		return overwrite_ProtectedResNames;
	}

	public void setOverwrite_ProtectedResNames(LinkedHashSet<String> overwrite_ProtectedResNames) {
		this.overwrite_ProtectedResNames = overwrite_ProtectedResNames;
	}

	public LinkedHashSet<String> getOverwrite_ProxyServicesNames() {
		return overwrite_ProxyServicesNames;
	}

	public void setOverwrite_ProxyServicesNames(LinkedHashSet<String> overwrite_ProxyServicesNames) {
		this.overwrite_ProxyServicesNames = overwrite_ProxyServicesNames;
	}

	public LinkedHashSet<String> getOverwrite_loggingProfileNames() {
		return overwrite_loggingProfileNames;
	}

	public void setOverwrite_loggingProfileNames(LinkedHashSet<String> overwrite_loggingProfileNames) {
		this.overwrite_loggingProfileNames = overwrite_loggingProfileNames;
	}

	public LinkedHashSet<String> getOverwrite_rewriterProfileNames() {
		return overwrite_rewriterProfileNames;
	}

	public void setOverwrite_rewriterProfileNames(LinkedHashSet<String> overwrite_rewriterProfileNames) {
		this.overwrite_rewriterProfileNames = overwrite_rewriterProfileNames;
	}

	public LinkedHashSet<String> getOverwrite_certificateNames() {
		return overwrite_certificateNames;
	}

	public void setOverwrite_certificateNames(LinkedHashSet<String> overwrite_certificateNames) {
		this.overwrite_certificateNames = overwrite_certificateNames;
	}

	/**
	 * Null can only come from a setter given null, since the field starts as an empty set. The new
	 * set is stored back, so later group maps see it too. Trace: setNew_policiesNames(null);
	 * getPoliciesNewConfig() gives "Policies"→null; this getter returns an empty set;
	 * getPoliciesNewConfig() now gives "Policies"→that empty set.
	 */
	public LinkedHashSet<String> getNew_policiesNames() {
		if (new_policiesNames ==null){
			new_policiesNames = new LinkedHashSet<String>();
		}
		return new_policiesNames;
	}

	public void setNew_policiesNames(LinkedHashSet<String> new_policiesNames) {
		this.new_policiesNames = new_policiesNames;
	}

	/**
	 * Same null replacement as getNew_policiesNames, applied to the policy extension set.
	 */
	public LinkedHashSet<String> getNew_policyExtNames() {
		if (new_policyExtNames ==null){
			new_policyExtNames = new LinkedHashSet<String>();
		}
		return new_policyExtNames;
	}

	public void setNew_policyExtNames(LinkedHashSet<String> new_policyExtNames) {
		this.new_policyExtNames = new_policyExtNames;
	}

	/**
	 * Same null replacement for the overwrite_ policies set, stored back so
	 * getPoliciesOverwriteConfig then sees a non-null value.
	 */
	public LinkedHashSet<String> getOverwrite_policiesNames() {
		if (overwrite_policiesNames ==null){
			overwrite_policiesNames = new LinkedHashSet<String>();
		}
		return overwrite_policiesNames;
	}

	public void setOverwrite_policiesNames(LinkedHashSet<String> overwrite_policiesNames) {
		this.overwrite_policiesNames = overwrite_policiesNames;
	}

	/**
	 * Unlike the other three policy getters, this one has no null check. It returns null after
	 * setOverwrite_policyExtNames(null).
	 */
	public LinkedHashSet<String> getOverwrite_policyExtNames() {
		return overwrite_policyExtNames;
	}

	public void setOverwrite_policyExtNames(LinkedHashSet<String> overwrite_policyExtNames) {
		this.overwrite_policyExtNames = overwrite_policyExtNames;
	}

	/**
	 * Live set shown under "Authentication Procedures" in getAgNewConfig.
	 */
	public LinkedHashSet<String> getNew_AuthenticationProcedures() {
		return new_AuthenticationProcedures;
	}

	public void setNew_AuthenticationProcedures(LinkedHashSet<String> new_AuthenticationProcedures) {
		this.new_AuthenticationProcedures = new_AuthenticationProcedures;
	}

	/**
	 * Live set shown under "Authentication Procedures" in getAgOverwriteConfig.
	 */
	public LinkedHashSet<String> getOverwrite_AuthenticationProcedures() {
		return overwrite_AuthenticationProcedures;
	}

	public void setOverwrite_AuthenticationProcedures(LinkedHashSet<String> overwrite_AuthenticationProcedures) {
		this.overwrite_AuthenticationProcedures = overwrite_AuthenticationProcedures;
	}

	/**
	 * The _DONTOWRT accessors below follow the same live-reference rules as the plain ones and
	 * never replace null.
	 */
	public LinkedHashSet<String> getNew_ldapAttributeNames_DONTOWRT() {
		return new_ldapAttributeNames_DONTOWRT;
	}

	public void setNew_ldapAttributeNames_DONTOWRT(LinkedHashSet<String> new_ldapAttributeNames_DONTOWRT) {
		this.new_ldapAttributeNames_DONTOWRT = new_ldapAttributeNames_DONTOWRT;
	}

	public LinkedHashSet<String> getNew_sharedSecretNames_DONTOWRT() {
		return new_sharedSecretNames_DONTOWRT;
	}

	public void setNew_sharedSecretNames_DONTOWRT(LinkedHashSet<String> new_sharedSecretNames_DONTOWRT) {
		this.new_sharedSecretNames_DONTOWRT = new_sharedSecretNames_DONTOWRT;
	}

	public LinkedHashSet<String> getNew_idpMethodsNames_DONTOWRT() {
		return new_idpMethodsNames_DONTOWRT;
	}

	public void setNew_idpMethodsNames_DONTOWRT(LinkedHashSet<String> new_idpMethodsNames_DONTOWRT) {
		this.new_idpMethodsNames_DONTOWRT = new_idpMethodsNames_DONTOWRT;
	}

	public LinkedHashSet<String> getNew_idpClassNames_DONTOWRT() {
		return new_idpClassNames_DONTOWRT;
	}

	public void setNew_idpClassNames_DONTOWRT(LinkedHashSet<String> new_idpClassNames_DONTOWRT) {
		this.new_idpClassNames_DONTOWRT = new_idpClassNames_DONTOWRT;
	}

	public LinkedHashSet<String> getNew_idpContractNames_DONTOWRT() {
		return new_idpContractNames_DONTOWRT;
	}

	public void setNew_idpContractNames_DONTOWRT(LinkedHashSet<String> new_idpContractNames_DONTOWRT) {
		this.new_idpContractNames_DONTOWRT = new_idpContractNames_DONTOWRT;
	}

	public LinkedHashSet<String> getNew_idpContractImagesNames_DONTOWRT() {
		return new_idpContractImagesNames_DONTOWRT;
	}

	public void setNew_idpContractImagesNames_DONTOWRT(LinkedHashSet<String> new_idpContractImagesNames_DONTOWRT) {
		this.new_idpContractImagesNames_DONTOWRT = new_idpContractImagesNames_DONTOWRT;
	}

	/**
	 * Same object that getLDAPOverwriteConfig_DONTOWRT wraps.
	 */
	public LinkedHashSet<String> getOverwrite_ldapAttributeNames_DONTOWRT() {
		return overwrite_ldapAttributeNames_DONTOWRT;
	}

	public void setOverwrite_ldapAttributeNames_DONTOWRT(LinkedHashSet<String> overwrite_ldapAttributeNames_DONTOWRT) {
		this.overwrite_ldapAttributeNames_DONTOWRT = overwrite_ldapAttributeNames_DONTOWRT;
	}

	public LinkedHashSet<String> getOverwrite_sharedSecretNames_DONTOWRT() {
		return overwrite_sharedSecretNames_DONTOWRT;
	}

	public void setOverwrite_sharedSecretNames_DONTOWRT(LinkedHashSet<String> overwrite_sharedSecretNames_DONTOWRT) {
		this.overwrite_sharedSecretNames_DONTOWRT = overwrite_sharedSecretNames_DONTOWRT;
	}

	public LinkedHashSet<String> getOverwrite_idpMethodsNames_DONTOWRT() {
		return overwrite_idpMethodsNames_DONTOWRT;
	}

	public void setOverwrite_idpMethodsNames_DONTOWRT(LinkedHashSet<String> overwrite_idpMethodsNames_DONTOWRT) {
		this.overwrite_idpMethodsNames_DONTOWRT = overwrite_idpMethodsNames_DONTOWRT;
	}

	public LinkedHashSet<String> getOverwrite_idpClassNames_DONTOWRT() {
		return overwrite_idpClassNames_DONTOWRT;
	}

	public void setOverwrite_idpClassNames_DONTOWRT(LinkedHashSet<String> overwrite_idpClassNames_DONTOWRT) {
		this.overwrite_idpClassNames_DONTOWRT = overwrite_idpClassNames_DONTOWRT;
	}

	public LinkedHashSet<String> getOverwrite_idpContractNames_DONTOWRT() {
		return overwrite_idpContractNames_DONTOWRT;
	}

	public void setOverwrite_idpContractNames_DONTOWRT(LinkedHashSet<String> overwrite_idpContractNames_DONTOWRT) {
		this.overwrite_idpContractNames_DONTOWRT = overwrite_idpContractNames_DONTOWRT;
	}

	public LinkedHashSet<String> getOverwrite_idpContractImagesNames_DONTOWRT() {
		return overwrite_idpContractImagesNames_DONTOWRT;
	}

	public void setOverwrite_idpContractImagesNames_DONTOWRT(LinkedHashSet<String> overwrite_idpContractImagesNames_DONTOWRT) {
		this.overwrite_idpContractImagesNames_DONTOWRT = overwrite_idpContractImagesNames_DONTOWRT;
	}

	/**
	 * Live set shown under "Policies Extensions" by getPoliciesNewConfig_DONTOWRT.
	 */
	public LinkedHashSet<String> getNew_policyExtNames_DONTOWRT() {
		return new_policyExtNames_DONTOWRT;
	}

	public void setNew_policyExtNames_DONTOWRT(LinkedHashSet<String> new_policyExtNames_DONTOWRT) {
		this.new_policyExtNames_DONTOWRT = new_policyExtNames_DONTOWRT;
	}

	public LinkedHashSet<String> getOverwrite_policyExtNames_DONTOWRT() {
		return overwrite_policyExtNames_DONTOWRT;
	}

	public void setOverwrite_policyExtNames_DONTOWRT(LinkedHashSet<String> overwrite_policyExtNames_DONTOWRT) {
		this.overwrite_policyExtNames_DONTOWRT = overwrite_policyExtNames_DONTOWRT;
	}

	/**
	 * Live set shown under "Policies" by getPoliciesNewConfig_DONTOWRT. It is not null-guarded,
	 * unlike getNew_policiesNames.
	 */
	public LinkedHashSet<String> getNew_policiesNames_DONTOWRT() {
		return new_policiesNames_DONTOWRT;
	}

	public void setNew_policiesNames_DONTOWRT(LinkedHashSet<String> new_policiesNames_DONTOWRT) {
		this.new_policiesNames_DONTOWRT = new_policiesNames_DONTOWRT;
	}

	/**
	 * Live set shown under "Policies" by getPoliciesOverwriteConfig_DONTOWRT.
	 */
	public LinkedHashSet<String> getOverwrite_policiesNames_DONTOWRT() {
		return overwrite_policiesNames_DONTOWRT;
	}

	/**
	 * Replacing the set here does not affect maps already returned by
	 * getPoliciesOverwriteConfig_DONTOWRT, which keep the previous reference.
	 */
	public void setOverwrite_policiesNames_DONTOWRT(LinkedHashSet<String> overwrite_policiesNames_DONTOWRT) {
		this.overwrite_policiesNames_DONTOWRT = overwrite_policiesNames_DONTOWRT;
	}

}
