// Stand-in for the host framework's display type of a question (date, radio, multi-select, ...).
package org.ifmc.qms.datamodel;

public class Display {
	private final int value;

	public Display(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
