// Stand-in for the host's data layer: an audit row of a change to a table.
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class AuditTable {
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;
	private String atEvent;
	private String atTable;
	private String atTableKey;
	@Temporal(TemporalType.TIMESTAMP)
	private Date atUpdatedDate;
	private String atUpdatedUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAtEvent() {
		return atEvent;
	}

	public void setAtEvent(String atEvent) {
		this.atEvent = atEvent;
	}

	public String getAtTable() {
		return atTable;
	}

	public void setAtTable(String atTable) {
		this.atTable = atTable;
	}

	public String getAtTableKey() {
		return atTableKey;
	}

	public void setAtTableKey(String atTableKey) {
		this.atTableKey = atTableKey;
	}

	public Date getAtUpdatedDate() {
		return atUpdatedDate;
	}

	public void setAtUpdatedDate(Date atUpdatedDate) {
		this.atUpdatedDate = atUpdatedDate;
	}

	public String getAtUpdatedUser() {
		return atUpdatedUser;
	}

	public void setAtUpdatedUser(String atUpdatedUser) {
		this.atUpdatedUser = atUpdatedUser;
	}
}
