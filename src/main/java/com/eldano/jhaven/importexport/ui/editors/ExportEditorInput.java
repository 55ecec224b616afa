package com.eldano.jhaven.importexport.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input without state. Any two instances are equal, so the workbench can match an already open
 * export editor to this input.
 */
public class ExportEditorInput implements IEditorInput {

	public boolean equals(Object o) {
		// All export inputs are equal as they contain the same information.
		return (o instanceof ExportEditorInput);
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// This is the title of the tab.
		return "Export";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "Export Assessments";
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
}
