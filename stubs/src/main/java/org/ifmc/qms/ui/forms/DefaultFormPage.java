// Stand-in for the host framework's form page: a title over the container's forms, scrolled when
// the window is smaller than the forms.
package org.ifmc.qms.ui.forms;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ifmc.qms.ui.widget.WhiteSettings;

public class DefaultFormPage {
	private final DefaultFormContainer container;
	private String title = "";

	public DefaultFormPage(DefaultFormContainer container) {
		this.container = container;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void createControl(Composite parent) {
		WhiteSettings settings = new WhiteSettings();
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite page = new Composite(scrolled, SWT.NONE);
		page.setLayout(new GridLayout());
		page.setBackground(settings.getColor("Composite.Background"));
		Label heading = new Label(page, SWT.NONE);
		heading.setText(title);
		heading.setFont(JFaceResources.getHeaderFont());
		heading.setBackground(page.getBackground());
		container.createControl(page, settings);
		scrolled.setContent(page);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setMinSize(page.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
