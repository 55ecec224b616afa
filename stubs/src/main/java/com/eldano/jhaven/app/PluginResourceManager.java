// Stand-in for the host's resource manager: loads the project's data models and topic models from
// the project artifacts folder.
package com.eldano.jhaven.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.topic.DocumentRoot;
import org.ifmc.qms.topic.util.TopicResourceFactoryImpl;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.util.SessionUtils;

public class PluginResourceManager {
	public Model loadModel(org.ifmc.qms.project.Model projectModel) {
		try {
			URL url = new URL(SessionUtils.getProjectArtifactsURL() + projectModel.getLocation());
			Model model = new Model();
			try (InputStream in = url.openStream()) {
				model.read(in, url);
			}
			return model;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The topic of that name in the time period from start to end. */
	public DocumentRoot loadTopicResources(String topicName, Date start, Date end) throws IOException {
		for (TimePeriod tp : ProjectUtils.getProject().getTimePeriods())
			if (((XMLCalendar) tp.getStartDate()).getDate().equals(start) && ((XMLCalendar) tp.getEndDate()).getDate().equals(end)) {
				org.ifmc.qms.project.Topic topic = ProjectUtils.findTopicInProject(topicName, tp.getVersion());
				if (topic != null) {
					Resource resource = new TopicResourceFactoryImpl().createResource(URI.createURI(SessionUtils.getProjectArtifactsURL() + topic.getLocation()));
					resource.load(Collections.EMPTY_MAP);
					return (DocumentRoot) resource.getContents().get(0);
				}
			}
		throw new IOException("No topic " + topicName + " from " + start + " to " + end);
	}
}
