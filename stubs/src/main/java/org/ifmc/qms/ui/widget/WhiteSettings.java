// Stand-in for the host framework's white widget settings: default settings on a white background.
package org.ifmc.qms.ui.widget;

import org.eclipse.swt.SWT;

public class WhiteSettings extends DefaultSettings {
	public WhiteSettings() {
		colors.put("Composite.Background", SWT.COLOR_WHITE);
	}
}
