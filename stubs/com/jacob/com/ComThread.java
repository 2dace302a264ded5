/*
 * Stand-in for jacob's com.jacob.com.ComThread, compiled for the tests only: there is no COM
 * apartment here, so it only records that one was asked for and released.
 */
package com.jacob.com;

public class ComThread {

	public static void InitSTA() {
		Dispatch.CALLS.add("ComThread.InitSTA");
	}

	public static void Release() {
		Dispatch.CALLS.add("ComThread.Release");
	}
}
