// Stand-in for the host's project time period: the dates an internal version is in force.
package org.ifmc.qms.project;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;

public class TimePeriod {
	private final String version;
	private final XMLCalendar startDate;
	private final XMLCalendar endDate;

	public TimePeriod(String version, String start, String end) {
		this.version = version;
		this.startDate = new XMLCalendar(start, XMLCalendar.DATE);
		this.endDate = new XMLCalendar(end, XMLCalendar.DATE);
	}

	public String getVersion() {
		return version;
	}

	public Object getStartDate() {
		return startDate;
	}

	public Object getEndDate() {
		return endDate;
	}
}
