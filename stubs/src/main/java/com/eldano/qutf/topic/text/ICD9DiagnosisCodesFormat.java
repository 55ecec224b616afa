// Stand-in for the host's ICD-9 code format; the plug-in supplies its own padding rules.
package com.eldano.qutf.topic.text;

import java.io.Serializable;

public class ICD9DiagnosisCodesFormat implements Serializable {
	private static final long serialVersionUID = 1L;
}
