// Stand-in for the outside validation library's message box: shown in the running workbench,
// printed to standard error without one.
package MDS3.beelucid;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class SystemBridge {
	public static void MsgBox(String text) {
		MsgBox(text, "Message");
	}

	public static void MsgBox(String text, String title) {
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> MessageDialog.openInformation(null, title, text));
		else
			System.err.println(title + ": " + text);
	}
}
