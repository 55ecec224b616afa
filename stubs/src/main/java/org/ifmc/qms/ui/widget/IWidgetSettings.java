// Stand-in for the host framework's widget settings: colours and SWT styles by key.
package org.ifmc.qms.ui.widget;

import org.eclipse.swt.graphics.Color;

public interface IWidgetSettings {
	Color getColor(String key);

	/** The SWT style configured for the key, or -1 when none is. */
	int getStyle(String key);
}
