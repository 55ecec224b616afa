// Stand-in for the host framework's model category: a named group of questions.
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Category {
	private final EList<Question> question = new BasicEList<Question>();

	public EList<Question> getQuestion() {
		return question;
	}
}
