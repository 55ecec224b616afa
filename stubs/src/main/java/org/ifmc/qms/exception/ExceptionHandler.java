// Stand-in for the host framework's exception handler: logs the error and, when asked, shows it.
package org.ifmc.qms.exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.util.LogUtils;

public class ExceptionHandler {
	public static void handleException(Throwable t, boolean show) {
		LogUtils.log(String.valueOf(t.getMessage()), "ExceptionHandler", t);
		if (show && PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> MessageDialog.openError(null, "Error", String.valueOf(t.getMessage())));
	}
}
