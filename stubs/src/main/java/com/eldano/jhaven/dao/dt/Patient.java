// Stand-in for the host's data layer: a patient of an agency.
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class Patient {
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;
	private String firstName;
	private String middleInitial;
	private String lastName;
	private String state;
	private String zip;
	private String ssn;
	private String gender;
	private String npi_na;
	@Temporal(TemporalType.DATE)
	private Date birthDate;
	private String birthDateSubmitCode;
	@ManyToOne(fetch = FetchType.EAGER)
	private Provider provider;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;
	private String createUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public void setMiddleInitial(String middleInitial) {
		this.middleInitial = middleInitial;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNpi_na() {
		return npi_na;
	}

	public void setNpi_na(String npi_na) {
		this.npi_na = npi_na;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getBirthDateSubmitCode() {
		return birthDateSubmitCode;
	}

	public void setBirthDateSubmitCode(String birthDateSubmitCode) {
		this.birthDateSubmitCode = birthDateSubmitCode;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/** "Last, First MI", without the parts that are blank. */
	public String getFullName() {
		String first = ((firstName == null ? "" : firstName) + " " + (middleInitial == null ? "" : middleInitial)).trim();
		return (lastName == null ? "" : lastName) + (first.isEmpty() ? "" : ", " + first);
	}
}
