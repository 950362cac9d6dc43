/*
 * Serves a calls table with only five columns, where Android's call log has many more.
 */
package com.selvario.logcall.stubs;

/**
 * Stand-in for the phone's call log (authority call_log, CallLog.Calls): the columns that LogCall
 * reads, with date in epoch milliseconds, duration in seconds and type 1 incoming, 2 outgoing,
 * 3 missed.
 */
public class CallLogProvider extends TableProvider {
	public CallLogProvider() {
		super("calls", "number text, name text, date integer, duration integer, type integer");
	}
}
