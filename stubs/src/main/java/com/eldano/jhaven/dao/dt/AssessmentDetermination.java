// Stand-in for the host's data layer: an assessment-model value of an assessment.
package com.eldano.jhaven.dao.dt;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ASSESSMENT_DETERMINATION")
public class AssessmentDetermination extends DeterminationRecord {
}
