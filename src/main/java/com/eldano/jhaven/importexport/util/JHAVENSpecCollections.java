/*
 * Loads the OASIS validation specs into the validator, either directly or inside a workbench
 * progress dialog, and skips the work once a static flag is set. loadSpecsWithProgress opens a
 * dialog that runs this class's run method on a worker thread, and run calls
 * loadOASISSpecCollections. The flag is set only there, after the load returns normally.
 */
package com.eldano.jhaven.importexport.util;

import OASIS.basOASISValidation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class JHAVENSpecCollections implements IRunnableWithProgress {

	/**
	 * Shared by the direct path and the dialog path; it stays false if LoadOASISSpecCollections
	 * throws.
	 */
	private static boolean specsLoaded = false;
	
	/** 
	 * Loads the OASIS spec collections once
	 */
	
	public static void loadOASISSpecCollections() {
		if(!specsLoaded) {
			basOASISValidation.LoadOASISSpecCollections("\\vut\\");
			specsLoaded = true;
		}
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The load reports no steps, so the dialog shows indefinite progress.
		monitor.beginTask("Loading data specs ...", IProgressMonitor.UNKNOWN);
		monitor.subTask("Loading data specs...");
		JHAVENSpecCollections.loadOASISSpecCollections();
		monitor.done();
	}
	
	public static void loadSpecsWithProgress() {
		if(!specsLoaded) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			JHAVENSpecCollections jsc = new JHAVENSpecCollections();
			try {
				// Forks a worker thread and shows no cancel button; the dialog blocks the caller
				// until run finishes.
				dialog.run(true, false, jsc);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// After a failed run the flag is false, so a later call tries again.
				specsLoaded = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
				specsLoaded = false;
			}
		}
	}
}
