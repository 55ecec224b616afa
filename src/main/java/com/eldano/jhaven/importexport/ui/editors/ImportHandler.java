/*
 * Handles a command by printing a fixed word to standard output and returning null; it opens
 * nothing.
 */
package com.eldano.jhaven.importexport.ui.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ImportHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		System.out.println("Hello");
		
		return null;
	}

}
