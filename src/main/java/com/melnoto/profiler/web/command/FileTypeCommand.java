package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.FileTypeGroups;

import java.util.ArrayList;
import java.util.List;

/**
 * Form bean for file type groups. Each setter stores the given reference and each getter returns
 * it unchanged, so callers share the same lists.
 */
public class FileTypeCommand {

	private List availFileTypes;
	/**
	 * The two *List fields start as empty ArrayLists, so their getters return non-null until a
	 * setter replaces them. availFileTypes and selFileTypes start as null.
	 */
	private List availFileTypesList = new ArrayList();
	private List selFileTypes;
	private List selFileTypesList = new ArrayList();
	private FileTypeGroups fileTypeGroups;
	private String regExp;
	private String newFileTypeMessage;
	/**
	 * An int, so it reads 0 until setGroupId is called.
	 */
	private int groupId;
	private String msg;

	/**
	 * @return the availFileTypes
	 */
	public List getAvailFileTypes() {
		return availFileTypes;
	}

	/**
	 * @param availFileTypes
	 *            the availFileTypes to set
	 */
	public void setAvailFileTypes(List availFileTypes) {
		this.availFileTypes = availFileTypes;
	}

	/**
	 * @return the fileTypeGroups
	 */
	public FileTypeGroups getFileTypeGroups() {
		return fileTypeGroups;
	}

	/**
	 * @param fileTypeGroups
	 *            the fileTypeGroups to set
	 */
	public void setFileTypeGroups(FileTypeGroups fileTypeGroups) {
		this.fileTypeGroups = fileTypeGroups;
	}

	/**
	 * @return the selFileTypes
	 */
	public List getSelFileTypes() {
		return selFileTypes;
	}

	/**
	 * @param selFileTypes
	 *            the selFileTypes to set
	 */
	public void setSelFileTypes(List selFileTypes) {
		this.selFileTypes = selFileTypes;
	}

	/**
	 * @return the availFileTypesList
	 */
	public List getAvailFileTypesList() {
		return availFileTypesList;
	}

	/**
	 * @param availFileTypesList
	 *            the availFileTypesList to set
	 */
	public void setAvailFileTypesList(List availFileTypesList) {
		this.availFileTypesList = availFileTypesList;
	}

	/**
	 * @return the selFileTypesList
	 */
	public List getSelFileTypesList() {
		return selFileTypesList;
	}

	/**
	 * @param selFileTypesList
	 *            the selFileTypesList to set
	 */
	public void setSelFileTypesList(List selFileTypesList) {
		this.selFileTypesList = selFileTypesList;
	}

	/**
	 * @return the regExp
	 */
	public String getRegExp() {
		return regExp;
	}

	/**
	 * @param regExp
	 *            the regExp to set
	 */
	public void setRegExp(String regExp) {
		this.regExp = regExp;
	}

	/**
	 * @return newFileTypeMessage
	 */
	public String getNewFileTypeMessage() {
		return newFileTypeMessage;
	}

	/**
	 * @param newFileTypeMessage
	 *            the newFileTypeMessage to set
	 */
	public void setNewFileTypeMessage(String newFileTypeMessage) {
		this.newFileTypeMessage = newFileTypeMessage;
	}

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
