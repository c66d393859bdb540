/*
 * JAXB root element and serializable bean carrying two lists of file names, one for Linux and one
 * for Windows.
 */
package com.raltarex.nam.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class StagingCustomFilesBean implements Serializable{

	@XmlTransient
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty, so the getters return a non-null list until a setter replaces it;
	 * the setters keep the caller's list itself.
	 */
	private List<String> linuxFilesList = new ArrayList<String>();

	private List<String> windowsFilesList = new ArrayList<String>();
	
	public List<String> getLinuxFilesList() {
		return linuxFilesList;
	}
	public void setLinuxFilesList(List<String> linuxFilesList) {
		this.linuxFilesList = linuxFilesList;
	}
	public List<String> getWindowsFilesList() {
		return windowsFilesList;
	}
	public void setWindowsFilesList(List<String> windowsFilesList) {
		this.windowsFilesList = windowsFilesList;
	}

}
