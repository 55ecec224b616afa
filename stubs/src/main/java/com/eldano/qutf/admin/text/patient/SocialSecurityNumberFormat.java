// Stand-in for the host's SSN format: nine digits as 123-45-6789; other values are kept.
package com.eldano.qutf.admin.text.patient;

public class SocialSecurityNumberFormat {
	public String format(String ssn) {
		return ssn != null && ssn.matches("\\d{9}") ? ssn.substring(0, 3) + "-" + ssn.substring(3, 5) + "-" + ssn.substring(5) : ssn;
	}
}
