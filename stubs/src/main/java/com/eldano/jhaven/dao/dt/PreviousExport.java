// Stand-in for the host's data layer: an assessment that went into an export; topicID and topic are one column.
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class PreviousExport {
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;
	@Column(name = "TOPIC_ID")
	private String topicID;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TOPIC_ID", insertable = false, updatable = false)
	private Topic topic;
	@ManyToOne(fetch = FetchType.EAGER)
	private ExportRecord exportRecord;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public ExportRecord getExportRecord() {
		return exportRecord;
	}

	public void setExportRecord(ExportRecord exportRecord) {
		this.exportRecord = exportRecord;
	}
}
