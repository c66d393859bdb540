/*
 * Carries the outcome of a staging operation: a result code, the entities involved, an error text
 * and per-component revert flags. Setters for code, entities and error text ignore null, so once
 * set these can be replaced but not cleared. isError compares the code with SUCCESS,
 * getErrorString falls back to a generic message when an error has no text, and the revert flags
 * are combined by getRevertOverallStatus and described by getRevertFailedinWhichComp.
 */
package com.raltarex.nam.common.util;

import com.raltarex.nam.common.util.agStaging.mapper.AgMapper;
import com.raltarex.nam.common.util.agStaging.tree.AGClusterNode;

import java.util.ArrayList;
import java.util.List;

public class StagingResponse {
	
	private StagingUtil.StagingResponseCode code;
	private String originEntity;
	private String entityRefferedBy;
	private String errorString;
	private AgMapper agMapper = new AgMapper();
	private AGClusterNode agClusterTree;
	
	//To hold status of revert operation.
	private boolean revertStatus;
	
	//To hold status of revert operation for different component type.
	private boolean policyRevertStatus;
	private boolean policyExtRevertStatus;
	private boolean agRevertStatus;
	/**
	 * Starts true while the other revert flags start false, so the key store is reported as failed
	 * only when set false explicitly.
	 */
	private boolean keyStoreRevertStatus = true;
	
	
	//Names of certificates found missing during the summary
	private List<String> summary_missingCertsList = new ArrayList<String>();
	
	/**
	 * Leaves the code null, which isError treats as an error.
	 */
	public StagingResponse()
	{
	}
	
	public StagingResponse(StagingUtil.StagingResponseCode code)
	{
		this.code = code;
		this.originEntity = null;
		this.entityRefferedBy = null;
	}
	
	public StagingResponse(StagingUtil.StagingResponseCode code, String originEntity, String entityRefferedBy)
	{
		this.code = code;
		this.originEntity = originEntity;
		this.entityRefferedBy = entityRefferedBy;
	}
	
	public StagingUtil.StagingResponseCode getCode() {
		return code;
	}
	public void setCode(StagingUtil.StagingResponseCode code) {
		
		if (code == null)
			return;
		this.code = code;
	}
	public String getOriginEntity() {
		return originEntity;
	}
	public void setOriginEntity(String originEntity) {
		
		if (originEntity == null)
			return;
		this.originEntity = originEntity;
	}
	public String getEntityRefferedBy() {
		return entityRefferedBy;
	}
	public void setEntityRefferedBy(String entityRefferedBy) {
		
		if (entityRefferedBy == null)
			return;
		this.entityRefferedBy = entityRefferedBy;
	}
	public String getErrorString() {
		
		// Fills in the fallback text on first read and stores it, so later reads return the same
		// text.
		if (isError() && (errorString == null || errorString.isEmpty())) {
			errorString = " Please check logs.";
		}

		return errorString;
	}
	public void setErrorString(String errorString) {
		
		if (errorString == null)
			return;
		
		this.errorString = errorString;
	}

	public AgMapper getAgMapper() {
		return agMapper;
	}

	public void setAgMapper(AgMapper agMapper) {
		this.agMapper = agMapper;
	}

	public List<String> getSummary_missingCertsList() {
		return summary_missingCertsList;
	}

	public void setSummary_missingCertsList(List<String> summary_missingCertsList) {
		this.summary_missingCertsList = summary_missingCertsList;
	}

	public AGClusterNode getAgClusterTree() {
		return agClusterTree;
	}

	public void setAgClusterTree(AGClusterNode agClusterTree) {
		this.agClusterTree = agClusterTree;
	}

	public boolean isError() {
		
		// A null code, as left by the no-argument constructor, counts as an error because
		// SUCCESS.equals(null) is false.
		if (!StagingUtil.StagingResponseCode.SUCCESS.equals(getCode())) {
			return true;
		}
		return false;
	}

	public boolean isPolicyRevertStatus() {
		return policyRevertStatus;
	}

	public void setPolicyRevertStatus(boolean policyRevertStatus) {
		this.policyRevertStatus = policyRevertStatus;
	}

	public boolean isPolicyExtRevertStatus() {
		return policyExtRevertStatus;
	}

	public void setPolicyExtRevertStatus(boolean policyExtRevertStatus) {
		this.policyExtRevertStatus = policyExtRevertStatus;
	}

	public boolean isAgRevertStatus() {
		return agRevertStatus;
	}

	public void setAgRevertStatus(boolean agRevertStatus) {
		this.agRevertStatus = agRevertStatus;
	}

	public boolean isKeyStoreRevertStatus() {
		return keyStoreRevertStatus;
	}

	public void setKeyStoreRevertStatus(boolean keyStoreRevertStatus) {
		this.keyStoreRevertStatus = keyStoreRevertStatus;
	}
	
	public boolean isRevertStatus() {
		return revertStatus;
	}

	public void setRevertStatus(boolean revertStatus) {
		this.revertStatus = revertStatus;
	}
	
	/**
	 * True only when all five flags are true; with the defaults it stays false until the first
	 * four are set true.
	 */
	public boolean getRevertOverallStatus() {
		if (revertStatus && policyRevertStatus
				&& policyExtRevertStatus && agRevertStatus && keyStoreRevertStatus) {
			return true;
		}
		return false;
	}

	/**
	 * Lists each failed component as a marker, e.g. policy and gateway failing gives " :Policy:
	 * :Access Gateway:"; " :failed:" appears only when no component flag is false yet revertStatus
	 * is false, and an empty string means nothing failed.
	 */
	public String getRevertFailedinWhichComp() {

		String failedComps = "";
		if (!policyRevertStatus) {
			failedComps = failedComps + " :Policy:";
		}
		if (!policyExtRevertStatus) {
			failedComps = failedComps + " :Policy Extensions:";
		}
		if (!agRevertStatus) {
			failedComps = failedComps + " :Access Gateway:";
		}
		if (!keyStoreRevertStatus) {
			failedComps = failedComps + " :KeyStore:";
		}
		if (failedComps.isEmpty() && !revertStatus) {
			failedComps = failedComps + " :failed:";
		}

		return failedComps;
	}
	
}
