// Stand-in for the host's data layer: the columns of the assessment table, shared by its three views Topic, TopicLT and TopicExport.
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

@MappedSuperclass
public class AssessmentRecord {
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;
	private String name;
	private String version;
	private String correctionNumber;
	private String status;
	private String abstractor;
	private String topicReason;
	private String origId;
	private String topicMeasure;
	private String hippsValue;
	private String hippsVersion;
	private String hippsClaimKey;
	private String createUser;
	private String updateUser;
	private int totalAbstractionTime;
	@Temporal(TemporalType.TIMESTAMP)
	private Date admitDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date dischargeDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date effectiveDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date socDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date rocDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date completeDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date targetDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date importDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date abstractionDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date updateDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date exportDate;
	@ManyToOne(fetch = FetchType.EAGER)
	private Patient patient;
	@ManyToOne(fetch = FetchType.EAGER)
	private Branch branch;

	/** The assessment names by reason for assessment, and the short names shown in lists. */
	private static final String[][] NAMES = { { "1 - Start of Care", "SOC" }, { "3 - Resumption of Care", "ROC" }, { "4 - Recertification", "Recert" },
			{ "5 - Other Follow-up", "Follow-up" }, { "6 - Transfer, Not Discharged", "Transfer" }, { "7 - Transfer, Discharged", "Transfer DC" },
			{ "8 - Death at Home", "Death" }, { "9 - Discharge from Agency", "Discharge" }, { "XX - Inactivation", "Inactivation" } };

	/** The name for an RFA number such as "1", "01" or "XX"; null when there is none. */
	public static String getLongDescFromNumber(String rfa) {
		String number = rfa == null ? "" : rfa.trim().toUpperCase();
		if (number.matches("\\d{1,3}"))
			number = String.valueOf(Integer.parseInt(number));
		for (String[] n : NAMES)
			if (n[0].startsWith(number + " - "))
				return n[0];
		return null;
	}

	/** "01 - SOC" for "1 - Start of Care"; the name itself when it is not an assessment name. */
	public String getShortDescWithNum() {
		String number = name == null ? "" : name.split(" - ")[0];
		for (String[] n : NAMES)
			if (n[0].equals(name))
				return (number.length() == 1 ? "0" : "") + number + " - " + n[1];
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCorrectionNumber() {
		return correctionNumber;
	}

	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAbstractor() {
		return abstractor;
	}

	public void setAbstractor(String abstractor) {
		this.abstractor = abstractor;
	}

	public String getTopicReason() {
		return topicReason;
	}

	public void setTopicReason(String topicReason) {
		this.topicReason = topicReason;
	}

	public String getOrigId() {
		return origId;
	}

	public void setOrigId(String origId) {
		this.origId = origId;
	}

	public String getTopicMeasure() {
		return topicMeasure;
	}

	public void setTopicMeasure(String topicMeasure) {
		this.topicMeasure = topicMeasure;
	}

	public String getHippsValue() {
		return hippsValue;
	}

	public void setHippsValue(String hippsValue) {
		this.hippsValue = hippsValue;
	}

	public String getHippsVersion() {
		return hippsVersion;
	}

	public void setHippsVersion(String hippsVersion) {
		this.hippsVersion = hippsVersion;
	}

	public String getHippsClaimKey() {
		return hippsClaimKey;
	}

	public void setHippsClaimKey(String hippsClaimKey) {
		this.hippsClaimKey = hippsClaimKey;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public int getTotalAbstractionTime() {
		return totalAbstractionTime;
	}

	public void setTotalAbstractionTime(int totalAbstractionTime) {
		this.totalAbstractionTime = totalAbstractionTime;
	}

	public Date getAdmitDate() {
		return admitDate;
	}

	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}

	public Date getDischargeDate() {
		return dischargeDate;
	}

	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public Date getSocDate() {
		return socDate;
	}

	public void setSocDate(Date socDate) {
		this.socDate = socDate;
	}

	public Date getRocDate() {
		return rocDate;
	}

	public void setRocDate(Date rocDate) {
		this.rocDate = rocDate;
	}

	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public Date getTargetDate() {
		return targetDate;
	}

	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}

	public Date getImportDate() {
		return importDate;
	}

	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}

	public Date getAbstractionDate() {
		return abstractionDate;
	}

	public void setAbstractionDate(Date abstractionDate) {
		this.abstractionDate = abstractionDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Branch getBranch() {
		return branch;
	}

	public void setBranch(Branch branch) {
		this.branch = branch;
	}
}
