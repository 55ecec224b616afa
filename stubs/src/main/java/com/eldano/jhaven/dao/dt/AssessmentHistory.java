// Stand-in for the host's data layer: an agency or patient value as it stood for an assessment.
package com.eldano.jhaven.dao.dt;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ASSESSMENT_HISTORY")
public class AssessmentHistory extends HistoryRecord {
}
