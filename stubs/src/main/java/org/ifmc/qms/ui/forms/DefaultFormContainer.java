// Stand-in for the host framework's form container: its forms, each built into a composite of its
// own, one under the other. A form may set the layout of its composite.
package org.ifmc.qms.ui.forms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class DefaultFormContainer implements IForm {
	private final List<IForm> forms = new ArrayList<IForm>();

	public void addForm(IForm form) {
		forms.add(form);
	}

	public Control createControl(Composite parent, IWidgetSettings settings) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setBackground(settings.getColor("Composite.Background"));
		for (IForm form : forms) {
			Composite formParent = new Composite(composite, SWT.NONE);
			GridLayout fill = new GridLayout();
			fill.marginWidth = fill.marginHeight = 0;
			formParent.setLayout(fill);
			formParent.setBackground(composite.getBackground());
			formParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			form.createControl(formParent, settings);
		}
		return composite;
	}

	public void dispose() {
		forms.forEach(IForm::dispose);
		forms.clear();
	}
}
