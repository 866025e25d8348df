package com.melnoto.profiler.web.command;

import java.util.List;

/**
 * Command class for assigning VM shares.
 */
public class VMSharesAssignmentCommand
{
    /**
     * list of Virtual Machines available
     */
    private List vmList;

    /**
     * user defined regular expression for searching through VMs
     */
    private String regExp;

	/**
	 *  List of assigned VMs
	 */
	private List assignedVmList;

	private boolean caseSensitive;

    /**
     * index of esx selected in drop down box
     */
    private int esxSelected;

	/**
	 * index of available hosts selected in drop down box of available hosts
	 */
	private int availableHostsSel;

	private List availableHosts;

	public VMSharesAssignmentCommand()
	{
	}

	/**
	 * overloaded constructor for convenience
	 * @param vmList vm avaialble
	 * @param regExp regExpression for searching VMs
	 * @param assignedVmList vms assigned
	 * @param availableHostsSel index of host avilable selected
	 * @param caseSensitive case sensitive flag
	 * @param availableHosts hosts available list
	 */
	public VMSharesAssignmentCommand(List vmList, String regExp,
		List assignedVmList, int availableHostsSel, boolean caseSensitive,
		List availableHosts)
	{
		this.vmList = vmList;
		this.regExp = regExp;
		this.assignedVmList = assignedVmList;
		this.availableHostsSel = availableHostsSel;
		this.caseSensitive = caseSensitive;
		this.availableHosts = availableHosts;
	}

	public List getAssignedVmList()
	{
		return assignedVmList;
	}

	public void setAssignedVmList(List assignedVmList)
	{
		this.assignedVmList = assignedVmList;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public String getRegExp()
	{
		return regExp;
	}

	public void setRegExp(String regExp)
	{
		this.regExp = regExp;
	}

	public int getAvailableHostsSel()
	{
		return availableHostsSel;
	}

	public void setAvailableHostsSel(int availableHostsSel)
	{
		this.availableHostsSel = availableHostsSel;
	}

	public List getAvailableHosts()
	{
		return availableHosts;
	}

	public void setAvailableHosts(List availableHosts)
	{
		this.availableHosts = availableHosts;
	}
	public List getVmList()
	{
		return vmList;
	}
	public void setVmList(List vmList)
	{
		this.vmList = vmList;
	}
	public int getEsxSelected()
	{
		return esxSelected;
	}
	/**
	 *
	 * @param esxSelected the esx selected in the drop down
	 * The selected index of the option which is the selected index
	 * in the select box.
	 */
	public void setEsxSelected(int esxSelected)
	{
		this.esxSelected = esxSelected;
	}
}
