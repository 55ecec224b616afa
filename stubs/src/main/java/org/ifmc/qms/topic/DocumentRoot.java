// Stand-in for the host framework's topic document: the root object of a loaded topic resource.
package org.ifmc.qms.topic;

import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DocumentRoot extends EObjectImpl {
	private final Topic topic;

	public DocumentRoot(Topic topic) {
		this.topic = topic;
	}

	public Topic getTopic() {
		return topic;
	}
}
