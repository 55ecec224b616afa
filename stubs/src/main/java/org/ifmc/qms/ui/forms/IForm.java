// Stand-in for the host framework's form: builds its controls into a parent.
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public interface IForm {
	Control createControl(Composite parent, IWidgetSettings settings);

	void dispose();
}
