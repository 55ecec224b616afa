// Stand-in for the host's data layer: a determination row as inserted on import; the same table as AssessmentDetermination.
package com.eldano.jhaven.dao.dt;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ASSESSMENT_DETERMINATION")
public class AssessmentDeterminationLT extends DeterminationRecord {
}
