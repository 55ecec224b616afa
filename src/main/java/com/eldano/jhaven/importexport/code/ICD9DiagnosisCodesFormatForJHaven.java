package com.eldano.jhaven.importexport.code;

import com.eldano.qutf.topic.text.ICD9DiagnosisCodesFormat;

public class ICD9DiagnosisCodesFormatForJHaven extends
		ICD9DiagnosisCodesFormat {

	private static final long serialVersionUID = 1L;


	/**
	 * Null yields "^", and trimmed answers under 3 characters are returned as they are. Otherwise
	 * "4019" becomes "^4019^^", "E8889" gets no prefix and becomes "E8889^^", and procedure code
	 * "1234" becomes "^^1234^".
	 */
	public String format(String answer, boolean icd9ProcedureCode) {

		//if the answer is missing then pad it with just ^
		if (answer == null)
		{
			return "^";
		}

		answer = answer.trim();

		//if the answer is less than 3 always assume there
		//is an issue with the data in the database and don't pad
		if (answer.length() < 3)
		{
			return answer;
		}

		boolean firstCharIsACarrot = answer.startsWith("^");
		
		//FIRST CHECK FIRST CHAR IS E
		boolean firstCharIsE = answer.toUpperCase().startsWith("E");

		if (icd9ProcedureCode) {
             if (!firstCharIsACarrot) {
            	 answer = "^" + "^"
                 + answer;
             } else {
                 answer = "^"
                       + answer;
             }
         } else {
		        if ((!firstCharIsACarrot) && (!firstCharIsE)) {
		            answer = "^"
		                    + answer;
		        }
		 }

		answer = finishPaddingICDByLength(answer);
		// answer is same as we got unless we padded it some how
		return answer;
	}
	

	/**
	 * Pads only up to 7 characters: length 5 gets two "^", length 6 gets one, and other lengths
	 * are unchanged.
	 */
	public String finishPaddingICDByLength(String answer) {
		if (answer.length() == 5) {
			answer = answer + "^" + "^";
		} else if (answer.length() == 6) {
			answer = answer + "^";
		}
		return answer;
	}

}
