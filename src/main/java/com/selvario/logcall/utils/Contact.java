/*
 * Holds a contact's name, number and call statistics in an Infos object, plus a summary flag.
 * Contacts order by the total call duration from Infos.getTotal, smallest first.
 */
package com.selvario.logcall.utils;

import java.io.Serializable;

public class Contact implements Comparable, Serializable
{
	private String name;
	private String number;
	private Infos infos;
	
	private boolean isSummary;
	
	public boolean isSummary()
	{
		return isSummary;
	}

	public void setSummary(boolean isSummary)
	{
		this.isSummary = isSummary;
	}

	public Contact(String name, String number)
	{
		this.name = name;
		this.number = number;
		this.infos = new Infos();
		isSummary = false;
	}

	/**
	 * Keeps the passed Infos itself, so later changes through either reference show in both;
	 * isSummary stays at its default false.
	 */
	public Contact(String name, String number, Infos info)
	{
		this.name = name;
		this.number = number;
		this.infos = info;
	}
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getNumber()
	{
		return number;
	}
	public void setNumber(String number)
	{
		this.number = number;
	}

	public Infos getInfos()
	{
		return infos;
	}

	/**
	 * Copies each field into the existing Infos instead of replacing it, so any holder of the old
	 * reference sees the new values; a null argument throws NullPointerException. updateInfos does
	 * exactly the same.
	 */
	public void setInfos(Infos infos)
	{
		this.infos.setInDuration(infos.getInDuration());
		this.infos.setOutDuration(infos.getOutDuration());
		this.infos.setMissCount(infos.getMissCount());
		this.infos.setInCount(infos.getInCount());
		this.infos.setOutCount(infos.getOutCount());
		this.infos.setOutOkCount(infos.getOutOkCount());
		this.infos.setSince(infos.getSince());
	}
	
	public void updateInfos(Infos infos)
	{
		this.infos.setInDuration(infos.getInDuration());
		this.infos.setOutDuration(infos.getOutDuration());
		this.infos.setMissCount(infos.getMissCount());
		this.infos.setInCount(infos.getInCount());
		this.infos.setOutCount(infos.getOutCount());
		this.infos.setOutOkCount(infos.getOutOkCount());
		this.infos.setSince(infos.getSince());
	}

	/**
	 * Ascending by getTotal: a contact with total 30 compared with one of 50 returns -1. A
	 * non-Contact argument throws ClassCastException, and a non-integer duration string throws
	 * NumberFormatException.
	 */
	@Override
	public int compareTo(Object o1)
	{
		int totOtr = ((Contact)o1).getInfos().getTotal();
		int tot = this.getInfos().getTotal();
		
		return totOtr > tot ? -1 : totOtr == tot ? 0 : 1;
	}
}
