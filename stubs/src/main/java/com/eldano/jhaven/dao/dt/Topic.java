// Stand-in for the host's data layer: an assessment, with the answer, history and determination
// rows it is built from before they are inserted under its id.
package com.eldano.jhaven.dao.dt;

import java.beans.Statement;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.eldano.jhaven.dao.util.ProviderMap;

@Entity
@Table(name = "ASSESSMENT")
public class Topic extends AssessmentRecord {
	@Transient
	private Set<Answer> answers;
	@Transient
	private Set<AssessmentHistory> assessmentHistory;
	@Transient
	private Set<AssessmentDetermination> assessmentDetermination;

	public Set<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(Set<Answer> answers) {
		this.answers = answers;
	}

	public Set<AssessmentHistory> getAssessmentHistory() {
		return assessmentHistory;
	}

	public void setAssessmentHistory(Set<AssessmentHistory> assessmentHistory) {
		this.assessmentHistory = assessmentHistory;
	}

	public Set<AssessmentDetermination> getAssessmentDetermination() {
		return assessmentDetermination;
	}

	public void setAssessmentDetermination(Set<AssessmentDetermination> assessmentDetermination) {
		this.assessmentDetermination = assessmentDetermination;
	}

	/** The agency as the assessment recorded it: its PROVIDER history rows, column by column. */
	public static Provider getHistoryProvider(List<AssessmentHistoryLT> history) {
		Provider provider = new Provider();
		for (AssessmentHistoryLT ah : history)
			if ("PROVIDER".equalsIgnoreCase(ah.getType()) && ProviderMap.getMethodNameFromColumnName(ah.getQuestionCode()) != null) {
				try {
					new Statement(provider, "set" + ProviderMap.getMethodNameFromColumnName(ah.getQuestionCode()), new Object[] { ah.getName() }).execute();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		return provider;
	}
}
