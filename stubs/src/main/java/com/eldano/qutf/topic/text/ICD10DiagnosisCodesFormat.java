// Stand-in for the host's ICD-10 code format: the code upper case, without the dot, left-aligned
// in seven characters padded with "^"; blank stays blank.
package com.eldano.qutf.topic.text;

public class ICD10DiagnosisCodesFormat {
	public String format(String code) {
		String plain = code == null ? "" : code.replace(".", "").replace("^", "").trim().toUpperCase();
		if (plain.isEmpty())
			return "";
		StringBuilder padded = new StringBuilder(plain);
		while (padded.length() < 7)
			padded.append('^');
		return padded.toString();
	}
}
