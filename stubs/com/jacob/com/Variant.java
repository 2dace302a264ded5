/*
 * Stand-in for jacob's com.jacob.com.Variant, compiled for the tests only: it holds a value and
 * shows it as text for Dispatch's call record.
 */
package com.jacob.com;

public class Variant {

	private final Object value;

	public Variant(boolean value) {
		this.value = value;
	}

	public Variant(int value) {
		this.value = value;
	}

	public Variant(Object value) {
		this.value = value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	@Override
	public String toString() {
		return value instanceof Dispatch ? ((Dispatch) value).name : String.valueOf(value);
	}
}
