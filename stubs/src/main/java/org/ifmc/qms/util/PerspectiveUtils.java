// Stand-in for the host framework's perspective helper: the id of the active page's perspective,
// read on the UI thread; the last id read is kept for calls made where no page is active.
package org.ifmc.qms.util;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PerspectiveUtils {
	private static volatile String lastId;

	public static String getCurrentPerspectiveId() {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window == null ? null : window.getActivePage();
				if (page != null && page.getPerspective() != null)
					lastId = page.getPerspective().getId();
			});
		}
		return lastId;
	}
}
