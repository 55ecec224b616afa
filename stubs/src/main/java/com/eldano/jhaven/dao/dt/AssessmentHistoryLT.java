// Stand-in for the host's data layer: a history row as inserted on import; the same table as AssessmentHistory.
package com.eldano.jhaven.dao.dt;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ASSESSMENT_HISTORY")
public class AssessmentHistoryLT extends HistoryRecord {
}
