/*
 * Stand-in for jacob's com.jacob.activeX.ActiveXComponent, compiled for the tests only: it starts
 * no COM program; it records its creation and answers property reads with named Dispatches.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String programId) {
		super(programId);
		CALLS.add("new " + programId);
	}

	public Dispatch getObject() {
		return this;
	}

	public Variant getProperty(String property) {
		return new Variant(new Dispatch(name + "." + property));
	}
}
