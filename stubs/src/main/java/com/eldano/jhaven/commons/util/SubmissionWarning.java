// Stand-in for the host's submission warning: once a run, before assessment data is first shown,
// a reminder that the data is confidential.
package com.eldano.jhaven.commons.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class SubmissionWarning {
	private static boolean shown;

	public static void showSubmissionWarning() {
		if (!shown && PlatformUI.isWorkbenchRunning()) {
			shown = true;
			MessageDialog.openWarning(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Warning",
					"The assessments shown and exported hold confidential patient data. Submit them only to the receiving system.");
		}
	}
}
