// Stand-in for the host's data layer: an answer row as inserted on import; the same table as Answer.
package com.eldano.jhaven.dao.dt;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ANSWER")
public class AnswerLT extends AnswerRecord {
}
