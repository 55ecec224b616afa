// Stand-in for the host's data layer: an answer of an assessment.
package com.eldano.jhaven.dao.dt;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ANSWER")
public class Answer extends AnswerRecord {
}
