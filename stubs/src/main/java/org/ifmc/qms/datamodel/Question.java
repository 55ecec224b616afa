// Stand-in for the host framework's model question: form name, export (XML) name, display type,
// lookup and answers.
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Question {
	private final String name;
	private final String exportName;
	private final Display displayType;
	private final String lookup;
	private final EList<Answer> answer = new BasicEList<Answer>();

	public Question(String name, String exportName, Display displayType, String lookup) {
		this.name = name;
		this.exportName = exportName;
		this.displayType = displayType;
		this.lookup = lookup;
	}

	public String getName() {
		return name;
	}

	public String getExportName() {
		return exportName;
	}

	public Display getDisplayType() {
		return displayType;
	}

	public String getLookup() {
		return lookup;
	}

	public EList<Answer> getAnswer() {
		return answer;
	}
}
