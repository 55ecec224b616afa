// Stand-in for the host's data layer: the export view of an assessment; the same table as Topic.
package com.eldano.jhaven.dao.dt;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.StatelessSession;

@Entity
@Table(name = "ASSESSMENT")
public class TopicExport extends AssessmentRecord {
	/**
	 * Compares an incoming assessment with the stored ones of the same patient, name and effective
	 * date. Null: none, the assessment is new. "": one has the same or a later correction number,
	 * so this is a duplicate. Otherwise the id of the latest earlier correction, to stack onto.
	 */
	public static String duplicateAsmnt(TopicExport incoming, String rfaLongDesc, StatelessSession ss) {
		org.hibernate.query.Query<Object[]> query = ss.createQuery("select id, correctionNumber from TopicExport where patient.id = :patient and name = :name and "
				+ (incoming.getEffectiveDate() == null ? "effectiveDate is null" : "effectiveDate = :date") + " order by correctionNumber", Object[].class)
				.setParameter("patient", incoming.getPatient().getId()).setParameter("name", rfaLongDesc);
		if (incoming.getEffectiveDate() != null)
			query.setParameter("date", incoming.getEffectiveDate());
		List<Object[]> stored = query.list();
		String stackOnto = null;
		for (Object[] row : stored) {
			if (correction((String) row[1]) >= correction(incoming.getCorrectionNumber()))
				return "";
			stackOnto = (String) row[0];
		}
		return stackOnto;
	}

	/** The record stacked onto, unless already exported, leaves the export list: STACKED. */
	public static void stackRecords(TopicExport incoming, StatelessSession ss) {
		if (incoming.getOrigId() != null)
			ss.createQuery("update TopicExport set status = :stacked where id = :id and status <> :exported").setParameter("stacked", "STACKED")
					.setParameter("id", incoming.getOrigId()).setParameter("exported", "EXPORTED").executeUpdate();
	}

	private static int correction(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
