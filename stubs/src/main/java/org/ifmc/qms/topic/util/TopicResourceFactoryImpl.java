// Stand-in for the host framework's topic resource factory: an EMF resource that reads a topic
// model file (format in org.ifmc.qms.datamodel.Model) into a DocumentRoot.
package org.ifmc.qms.topic.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.ifmc.qms.topic.DocumentRoot;
import org.ifmc.qms.topic.Topic;

public class TopicResourceFactoryImpl implements Resource.Factory {
	public Resource createResource(URI uri) {
		return new ResourceImpl(uri) {
			@Override
			protected void doLoad(InputStream in, Map<?, ?> options) throws IOException {
				Topic topic = new Topic();
				topic.read(in, new URL(getURI().toString()));
				getContents().add(new DocumentRoot(topic));
			}
		};
	}
}
