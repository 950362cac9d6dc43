/*
 * Three string constants that tag a call as IN, OUT or MISS.
 */
package com.selvario.logcall.utils;

public interface TypeCalls
{
	static final String IN   = "1";
	static final String OUT  = "2";
	static final String MISS = "3";
}
