// Stand-in for the host framework's question dialog: one button per SWT button id given, the
// default one preselected; getSelectedButton answers the id pressed (SWT.CANCEL when closed).
package org.ifmc.qms.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class PopupMessageDialog {
	private final Shell shell;
	private String message;
	private String title;
	private int[] buttons = { SWT.OK };
	private int defaultButtonIndex;
	private int selectedButton = SWT.CANCEL;

	public PopupMessageDialog(Shell shell) {
		this.shell = shell;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setButtons(int[] buttons) {
		this.buttons = buttons;
	}

	public void setDefaultButtonIndex(int index) {
		this.defaultButtonIndex = index;
	}

	public int open() {
		String[] labels = new String[buttons.length];
		for (int i = 0; i < buttons.length; i++)
			labels[i] = buttons[i] == SWT.YES ? IDialogConstants.YES_LABEL : buttons[i] == SWT.NO ? IDialogConstants.NO_LABEL
					: buttons[i] == SWT.CANCEL ? IDialogConstants.CANCEL_LABEL : IDialogConstants.OK_LABEL;
		int index = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, labels, defaultButtonIndex).open();
		selectedButton = index >= 0 && index < buttons.length ? buttons[index] : SWT.CANCEL;
		return selectedButton;
	}

	public int getSelectedButton() {
		return selectedButton;
	}
}
