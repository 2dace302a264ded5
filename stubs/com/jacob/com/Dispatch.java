/*
 * Stand-in for jacob's com.jacob.com.Dispatch, compiled for the tests only: COM and Microsoft Word
 * do not exist on these machines. It records each call as text in CALLS and converts nothing.
 */
package com.jacob.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dispatch {

	/** Every COM call received, in order, such as "Word.Application.Visible=false". */
	public static final List<String> CALLS = new ArrayList<String>();

	protected final String name;

	public Dispatch(String name) {
		this.name = name;
	}

	public static void put(Dispatch dispatch, String property, Object value) {
		CALLS.add(dispatch.name + "." + property + "=" + value);
	}

	public static Variant call(Dispatch dispatch, String method) {
		return invoke(dispatch, method, 1, new Object[0], null);
	}

	public static Variant call(Dispatch dispatch, String method, Object a1) {
		return invoke(dispatch, method, 1, new Object[] { a1 }, null);
	}

	public static Variant call(Dispatch dispatch, String method, Object a1, Object a2, Object a3) {
		return invoke(dispatch, method, 1, new Object[] { a1, a2, a3 }, null);
	}

	public static Variant invoke(Dispatch dispatch, String method, int flags, Object[] args, int[] errors) {
		String call = dispatch.name + "." + method + Arrays.toString(args);
		CALLS.add(call);
		return new Variant(new Dispatch(call));
	}
}
