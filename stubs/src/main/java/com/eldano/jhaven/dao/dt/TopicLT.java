// Stand-in for the host's data layer: the list view of an assessment; the same table as Topic.
package com.eldano.jhaven.dao.dt;

import java.util.Comparator;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ASSESSMENT")
public class TopicLT extends AssessmentRecord {
	/** Export list order: patient name, then effective date. */
	public static Comparator<TopicLT> getTopicLTExportListComparator() {
		return Comparator.comparing((TopicLT t) -> t.getPatient().getFullName(), String.CASE_INSENSITIVE_ORDER)
				.thenComparing(TopicLT::getEffectiveDate, Comparator.nullsLast(Comparator.<Date>naturalOrder()));
	}
}
