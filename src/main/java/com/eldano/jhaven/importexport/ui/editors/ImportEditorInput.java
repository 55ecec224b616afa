package com.eldano.jhaven.importexport.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input without state. Any two instances are equal, so the workbench can match an already open
 * import editor to this input.
 */
public class ImportEditorInput implements IEditorInput {

	public boolean equals(Object o) {
		// All import inputs are equal as they contain the same information.
		return (o instanceof ImportEditorInput);
	}

	@Override
	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently opened list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// no ImageDescriptor
		return null;
	}

	@Override
	public String getName() {
		// This is the title of the tab.
		return "Import";
	}

	@Override
	public IPersistableElement getPersistable() {
		// no persistable element
		return null;
	}

	@Override
	public String getToolTipText() {
		// Text that pops up on the tab.
		return "Import Assessments";
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
}
