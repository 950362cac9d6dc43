/*
 * Holds one contact's call statistics as decimal strings, all starting at "0", and derives
 * averages, shares of the global totals Utils.TOTAL_IN and Utils.TOTAL_OUT, and a formatted report
 * from them. Every calculation parses the strings again, so a non-numeric value throws
 * NumberFormatException when it is read, not when it is set. The constructors chain from three to
 * seven arguments, and any field a constructor does not take keeps its default.
 */
package com.selvario.logcall.utils;

import java.io.Serializable;

public class Infos implements Serializable
{
	private String outDuration = "0";
	private String inDuration  = "0";
	private String missCount   = "0";
	private String inCount     = "0";
	private String outCount    = "0";
	private String outOkCount  = "0";
	private String since       = "00 - 00 - 00";
	
	public Infos()
	{}
	
	public Infos(String out, String in, String miss)
	{
		this();
		this.outDuration = out;
		this.inDuration = in;
		this.missCount = miss;
	}
	
	/**
	 * ackCount is stored as outOkCount.
	 */
	public Infos(String out, String in, String miss, String inCount, String outCount, String ackCount)
	{
		this(out, in, miss);
		this.inCount = inCount;
		this.outCount = outCount;
		this.outOkCount = ackCount;
	}
	
	public Infos(String out, String in, String miss, String inCount, String outCount, String ackCount, String since)
	{
		this(out, in, miss, inCount, outCount, ackCount);	
		this.since = since;
	}

	public String getOutDuration()
	{
		return outDuration;
	}

	public void setOutDuration(String outDuration)
	{
		this.outDuration = outDuration;
	}

	public String getInDuration()
	{
		return inDuration;
	}

	public void setInDuration(String inDuration)
	{
		this.inDuration = inDuration;
	}

	public String getMissCount()
	{
		return missCount;
	}

	public void setMissCount(String missCount)
	{
		this.missCount = missCount;
	}

	public String getInCount()
	{
		return inCount;
	}

	public void setInCount(String inCount)
	{
		this.inCount = inCount;
	}

	public String getOutCount()
	{
		return outCount;
	}

	public void setOutCount(String outCount)
	{
		this.outCount = outCount;
	}
	
	public String getOutOkCount()
	{
		return outOkCount;
	}

	public void setOutOkCount(String outOkCount)
	{
		this.outOkCount = outOkCount;
	}
	
	public String getSince()
	{
		return since;
	}

	public void setSince(String since)
	{
		this.since = since;
	}

	/**
	 * Int sum of the two durations; Contact ordering relies on it, and getTotalCallPercentage
	 * computes the same sum.
	 */
	public int getTotal()
	{
		return Integer.parseInt(this.outDuration) + Integer.parseInt(this.inDuration);
	}
	
	/*
	 *  Duration per average method
	 */
	public String getDurationPerOutgoingCalls()
	{
		// The int division runs before Math.round, so the average is truncated: 125 over 2 gives
		// 62. A zero count returns the duration itself instead of dividing;
		// getDurationPerIncomingCalls works the same way.
		return outOkCount.equals("0") ? outDuration : String.valueOf(Math.round(Integer.parseInt(outDuration) / Integer.parseInt(outOkCount)));
	}
	
	public String getDurationPerIncomingCalls()
	{
		return inCount.equals("0") ? inDuration : String.valueOf(Math.round(Integer.parseInt(inDuration) / Integer.parseInt(inCount)));
	}
	
	public String getDurationPerCalls()
	{
		// Divides the total by inCount plus outOkCount, truncating: in 40, out 80, inCount 2 and
		// outOkCount 1 give 120 / 3 = 40. A zero sum yields "0".
		int dividende = Integer.parseInt(inCount) + Integer.parseInt(outOkCount);
		    dividende = dividende == 0 ? 0 : Math.round(getTotal() / dividende);
		
		return String.valueOf(dividende);
	}
	
	/*
	 *  Percentage call method
	 */
	
	public String getTotalCallPercentage()
	{
		// Shares are computed from durations, not counts: in 30 and out 70 against TOTAL_IN 100
		// and TOTAL_OUT 300 give 100*100/400 = 25.0 before roundDouble2. A zero contact duration
		// returns "0" without dividing.
		double totalAllCalls     = Integer.parseInt(Utils.TOTAL_IN) + Integer.parseInt(Utils.TOTAL_OUT);
		double totalContactCalls = Integer.parseInt(inDuration) + Integer.parseInt(outDuration);
		String res               = totalContactCalls == 0 ? "0" : String.valueOf(Utils.roundDouble2((100.0*totalContactCalls)/totalAllCalls));
		
		return res;
	}
	
	public String getOutCallPercentage()
	{
		double totalAllCalls     = Integer.parseInt(Utils.TOTAL_OUT);
		double totalContactCalls = Integer.parseInt(outDuration);
		String res               = totalContactCalls == 0 ? "0" : String.valueOf(Utils.roundDouble2((100.0*totalContactCalls)/totalAllCalls));
		
		return res;
	}
	
	public String getInCallPercentage()
	{
		double totalAllCalls     = Integer.parseInt(Utils.TOTAL_IN);
		double totalContactCalls = Integer.parseInt(inDuration);
		String res               = totalContactCalls == 0 ? "0" : String.valueOf(Utils.roundDouble2((100.0*totalContactCalls)/totalAllCalls));
		
		return res;
	}
	
	public String getInformation()
	{
		// Durations are parsed as long here and shown through Utils.secToHours; the average
		// getters return decimal strings, so their results are parsed back the same way.
		long total = Long.parseLong(inDuration) + Long.parseLong(outDuration);
		
		return "\nSince  " + getSince() + "\n\n\n" +
			   "total incoming\t:\t"  + Utils.secToHours(Long.parseLong(inDuration)) + "\n" +
			   "total outgoing\t:\t"  + Utils.secToHours(Long.parseLong(outDuration))+ "\n" +
			   "total duration\t:\t"  + Utils.secToHours(total)  + "\n\n" +
			   "incomed calls\t:\t"   + inCount + "\n" +
			   "\t\tmissed :\t"     + missCount + "\n" +
			   "outgone calls\t:\t"   + outCount + "\n" +
			   "\t\thooked:\t"      + outOkCount + "\n\n" +
			   "duration per incoming\t: " + Utils.secToHours(Long.parseLong((getDurationPerIncomingCalls()))) + "\n" + 
			   "duration per outgoing\t\t: " + Utils.secToHours(Long.parseLong((getDurationPerOutgoingCalls()))) + "\n" +
			   "duration per call\t\t\t: " + Utils.secToHours(Long.parseLong((getDurationPerCalls()))) + "\n\n\n\n" +
			   "This contact represents\t:\n\t\t\t"        + getTotalCallPercentage() + "% \tof all your calls.\n" +
			   "\t\t\t" + getOutCallPercentage() + "% \tof all your outgoing calls.\n" +
			   "\t\t\t" + getInCallPercentage() + "% \tof all your incoming calls.\n";
	}
}
