// Stand-in for the host framework's expandable form: a form whose subclass builds the controls.
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public abstract class ExpandableForm implements IForm {
	public abstract Control createControl(Composite parent, IWidgetSettings settings);

	public void dispose() {
	}
}
