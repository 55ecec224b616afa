// Stand-in for the host's data access object of Patient.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Patient;

public class PatientDAO extends BaseDAO<Patient> {
	public PatientDAO() {
		super(Patient.class);
	}
}
