// Stand-in for the host framework's model answer: name, description, export name and nested
// questions.
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Answer {
	private final String name;
	private final String description;
	private final String exportName;
	private final EList<Question> question = new BasicEList<Question>();

	public Answer(String name, String description, String exportName) {
		this.name = name;
		this.description = description;
		this.exportName = exportName;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getExportName() {
		return exportName;
	}

	public EList<Question> getQuestion() {
		return question;
	}
}
