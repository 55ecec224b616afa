// Stand-in for the host framework's project helper: the current project (project.txt in the
// project artifacts folder), its topics and time periods.
package org.ifmc.qms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.project.Topic;

public class ProjectUtils {
	private static Project project;

	public static synchronized Project getProject() {
		if (project == null) {
			try (InputStream in = new URL(SessionUtils.getProjectArtifactsURL() + "project.txt").openStream()) {
				project = new Project(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return project;
	}

	public static Project getCurrentProject() {
		return getProject();
	}

	public static Topic findTopicInProject(String topicName, String internalVersion) {
		for (Topic t : getProject().getTopics())
			if (t.getName().equals(topicName) && t.getVersion().equals(internalVersion))
				return t;
		return null;
	}

	public static Collection<TimePeriod> getTimePeriodsForCurrentProject(String projectName) {
		return getProject().getTimePeriods();
	}

	public static TimePeriod getTimePeriodForSelectedTopicVersion(String projectName, String topicName, String version) {
		if (findTopicInProject(topicName, version) != null)
			for (TimePeriod tp : getProject().getTimePeriods())
				if (tp.getVersion().equals(version))
					return tp;
		return null;
	}

	public static TimePeriod getTimePeriodForSelectedTopic(String projectName, String topicName, Date target, Collection<TimePeriod> periods) {
		for (TimePeriod tp : periods)
			if (target != null && !target.before(((XMLCalendar) tp.getStartDate()).getDate()) && !target.after(((XMLCalendar) tp.getEndDate()).getDate()))
				return tp;
		return null;
	}
}
