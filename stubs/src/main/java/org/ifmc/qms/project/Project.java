// Stand-in for the host's project: name, data models, topic models and time periods, read from
// project.txt in the project artifacts folder. Its lines, fields split by '|':
//   N|name                               the project name
//   M|model name|file                    a data model
//   V|internal version|start|end         a time period (dates yyyy-MM-dd)
//   R|topic name                         a topic, for every time period: file topics/<number>_<version>.topic
package org.ifmc.qms.project;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Project {
	private String name;
	private final EList<Model> model = new BasicEList<Model>();
	private final List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
	private final List<Topic> topics = new ArrayList<Topic>();

	public Project(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			String[] f = line.split("\\|");
			if (f[0].equals("N"))
				name = f[1];
			else if (f[0].equals("M"))
				model.add(new Model(f[1], f[2]));
			else if (f[0].equals("V"))
				timePeriods.add(new TimePeriod(f[1], f[2], f[3]));
			else if (f[0].equals("R"))
				for (TimePeriod tp : timePeriods)
					topics.add(new Topic(f[1], tp.getVersion(), "topics/" + f[1].split(" - ")[0] + "_" + tp.getVersion() + ".topic"));
		}
	}

	public String getName() {
		return name;
	}

	public EList<Model> getModel() {
		return model;
	}

	public List<TimePeriod> getTimePeriods() {
		return timePeriods;
	}

	public List<Topic> getTopics() {
		return topics;
	}
}
