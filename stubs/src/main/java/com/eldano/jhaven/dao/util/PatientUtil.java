// Stand-in for the host's patient matching: patients of one agency cached by last name, and the
// match of an incoming patient against them.
package com.eldano.jhaven.dao.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.Session;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.dt.Patient;

public class PatientUtil {
	private final Map<String, List<Patient>> byLastName = new HashMap<String, List<Patient>>();
	private String cachedProviderId;

	public void cacheLastNames(String providerId) {
		if (Objects.equals(providerId, cachedProviderId))
			return;
		byLastName.clear();
		cachedProviderId = providerId;
		try (Session s = Activator.getDefault().getSessionFactory().openSession()) {
			s.createQuery("from Patient where provider.id = :provider", Patient.class).setParameter("provider", providerId).list().forEach(this::addToCache);
		}
	}

	public void addToCache(Patient patient) {
		byLastName.computeIfAbsent(key(patient.getLastName()), k -> new ArrayList<Patient>()).add(patient);
	}

	/**
	 * Null when no cached patient has the same last name and birth date. Otherwise [patient id,
	 * 1 for a full match (first name and SSN agree too) or 2 for a partial one, the number of
	 * criteria met, the criteria as text].
	 */
	public ArrayList<Object> residentMatchCriteria(Patient incoming, boolean useSsn) {
		ArrayList<Object> partial = null;
		for (Patient p : byLastName.getOrDefault(key(incoming.getLastName()), new ArrayList<Patient>())) {
			if (p.getBirthDate() == null || incoming.getBirthDate() == null || p.getBirthDate().getTime() != incoming.getBirthDate().getTime())
				continue;
			boolean first = key(p.getFirstName()).equals(key(incoming.getFirstName()));
			boolean ssn = !useSsn || key(p.getSsn()).equals(key(incoming.getSsn()));
			if (first && ssn)
				return new ArrayList<Object>(Arrays.asList(p.getId(), 1, 4, "(last name, first name, birth date, SSN)"));
			if (partial == null)
				partial = new ArrayList<Object>(Arrays.asList(p.getId(), 2, 3, first ? "(last name, first name, birth date)" : ssn ? "(last name, birth date, SSN)" : "(last name, birth date)"));
		}
		return partial;
	}

	private static String key(String value) {
		return value == null ? "" : value.trim().toUpperCase();
	}
}
