/*
 * Validates or imports the XML assessment records of a zip archive, each as a forked, cancelable
 * job in a JFace progress dialog, and reports the outcome in message dialogs. importXMLFile runs
 * ImportXML and reruns it whenever the job stops to ask about a new patient, carrying the skip
 * position, running import count and the user's answer into the next run. errorCheck opens the
 * archive, loads the spec collections, and passes each .xml entry to VUTUtil.appendToReport, which
 * fills the shared vutResults list. Both methods end by showing the StatusReport listing when
 * vutResults has lines, and a summary box otherwise.
 */
package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.PatientUtil;
import com.eldano.jhaven.importexport.ui.editors.StatusReport;
import com.eldano.jhaven.importexport.util.JHAVENSpecCollections;
import com.eldano.jhaven.importexport.util.LoadXMLFile;
import com.eldano.jhaven.importexport.util.VUTUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.dialog.PopupMessageDialog;
import org.ifmc.qms.security.ui.timeout.LoginTimeOutManager;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.util.LogUtils;

/**
 * Import a .zip file into the JHAVEN system.
 *
 */
public class ImportZip {
	
	/**
	 * Read a file from disk and import it into the system.
	 */
	public static Shell importXMLFile(final Composite parent, final String fileLocation, final Provider selectedProvider, 
			final boolean useUserFacID, final boolean markExported, final boolean newPatWarning, 
			final boolean doNotDisplayWarnings, final ArrayList<String> vutResults) {
		// importCount, skip and addResident carry state between runs, because each new ImportXML
		// is built from them after a prompt.
		int importCount = 0;
		boolean isFinished = false;
		// One dialog serves every run in the loop, and it is also handed to each ImportXML.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent.getShell());
		int skip = 0;
		int addResident = 0;
		ImportXML importXML = null;
		boolean wasCancelled = false;
		
		//load the patient search area, descriptions and method signatures
		//before the import thread starts
		PatientMap.loadSearchArea(null);
		Properties frmDesc = PatientMap.getDescriptions();
		HashMap<String, String> methodSigs = PatientMap.getMethodHashMap();
		// These values are built once, outside the loop, so every rerun shares the same
		// descriptions, signatures and PatientUtil.
		PatientUtil patUtil = new PatientUtil();
	
		while (!isFinished) {
			try {
				importXML = new ImportXML(fileLocation, selectedProvider, useUserFacID, markExported, 
						newPatWarning, doNotDisplayWarnings, skip, importCount, addResident, vutResults,
						null, null, frmDesc, methodSigs, dialog, patUtil);
				// With fork true the job runs off the UI thread while run blocks here; failures
				// arrive wrapped in InvocationTargetException, and cancellation or a mid-run
				// question arrives as InterruptedException.
				dialog.run(true /*fork*/, true /*cancelable*/, importXML);
				isFinished = true;
			} catch (InvocationTargetException e) {
				ByteArrayOutputStream baos = DataModelUtil.printStackTrace(e);
				LogUtils.log(e.getMessage() + " - " + baos.toString(), "EC");
				Shell shell = null;
				// When any results exist, the report shell becomes the dialog's parent; otherwise
				// the active workbench window's shell is used.
				if (vutResults.size() > 0) {
					shell = StatusReport.listVUTErrors(vutResults, parent.getShell());
				}
				if (shell == null) {
					shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				}
				MessageDialog md = new MessageDialog(shell,
						"Import Failed",
						null,
						e.getMessage(),
						MessageDialog.QUESTION,
						new String[] {
							IDialogConstants.OK_LABEL
						}, 0);
				md.open();
				// A failed run returns at once and skips the summary below.
				return shell;
			} catch (InterruptedException e) {
				// An unfinished job means the run stopped to ask about a new patient; if it had
				// already finished, the catch falls through to end the loop.
				if (!importXML.isFinished()) {
					int[] buttons = new int[] {
							SWT.YES,
							SWT.NO,
							SWT.CANCEL
					};
					
					final PopupMessageDialog popupMessageDialog = new PopupMessageDialog(parent.getShell());
					popupMessageDialog.setMessage(e.getMessage());
					popupMessageDialog.setButtons(buttons);
					popupMessageDialog.setTitle("New Patient");
					// Index 2 is SWT.CANCEL in the buttons array.
					popupMessageDialog.setDefaultButtonIndex(2);
					
					BusyIndicator.showWhile(parent.getShell().getDisplay(), new Runnable() {
		   		    	public void run() {
		   		    		popupMessageDialog.open();
		   		    	}
		   		    });
					int response = popupMessageDialog.getSelectedButton();
					// With a current count of 5, the next ImportXML is built with skip 4.
					skip = importXML.getCurrentCount() - 1;
					importCount = importXML.getImportCount();
					
					// No passes addResident 2 and Yes passes 1 to the rerun, and continue keeps
					// the loop going. Cancel adds "[IMPORT CANCELLED]" to vutResults so it appears
					// in the report.
					if (response == SWT.NO) {
						addResident = 2;
						continue;
					} else if (response == SWT.YES) {
						addResident = 1;
						continue;
					} else {
						vutResults.add("[IMPORT CANCELLED]");
						isFinished = true;
						wasCancelled = true;
					}
				}
				// Reached after Cancel and also when the job had already finished.
				isFinished = true;
			}			
		}
		// The count comes from the last ImportXML built, which was given the earlier total through
		// importCount.
		importCount = importXML.getImportCount();
		String msg = "Import is complete.  ";
		if (wasCancelled) {
			msg = "Import was cancelled.  ";
		}
		Shell shell = null;
		// Zero imports gives "Import Failed" even after a cancel. Otherwise, 1 gives "Import is
		// complete.  1 assessment imported.", and 3 after a cancel gives "Import was cancelled.  3
		// assessments imported."
		if (importCount == 0) {
			if (vutResults.size() > 0) {
				shell = StatusReport.listVUTErrors(vutResults, parent.getShell());
			}
			if (shell == null) {
				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			}
			MessageDialog md = new MessageDialog(shell,
					"Import Failed",
					null,
					"No assessments appear to have passed import.",
					MessageDialog.QUESTION,
					new String[] {
						IDialogConstants.OK_LABEL
					}, 0);
			md.open();
		} else {
			String asmnt = "assessment";
			if (importCount > 1) {
				asmnt = "assessments";
			}
			if (vutResults.size() > 0) {
				shell = StatusReport.listVUTErrors(vutResults, parent.getShell());
			}
			if (shell == null) {
				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			}
			MessageDialog md = new MessageDialog(shell,
					"Import Complete",
					null,
					msg + Integer.toString(importCount) + " " + asmnt + " imported.",
					MessageDialog.QUESTION,
					new String[] {
						IDialogConstants.OK_LABEL
					}, 0);
			md.open();
		}
		// Returns the shell the last dialog was parented to, which is the report shell whenever
		// one was opened.
		return shell;
	}
	
	/**
	 * Checks the file with a fresh, empty result list.
	 */
	public static void errorCheck(String msg, final Composite parent, final String file, final boolean doNotDispWarn) throws Exception {
		ArrayList<String> vutResults = new ArrayList<String>();
		errorCheck(msg, parent, file, doNotDispWarn, vutResults);
	}
	
	/**
	 * Error check the XML files within a zip file on disk.
	 */
	public static void errorCheck(String msg, final Composite parent, final String file, 
			final boolean doNotDispWarn, final ArrayList<String> vutResults) throws Exception {
		// Inside the runnable, every IOException is rethrown as InterruptedException carrying the
		// IO message, so those failures reach the same catch as a cancel.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent.getShell());
		boolean stopped = false;

		try {
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException { 
					ZipFile zipfile;
					try {
						zipfile = new ZipFile(file);
					} catch (IOException e1) {
						throw new InterruptedException(e1.getMessage());
					}
					// x starts at 1, so the first task name reads "Processing 1 of N", where N is
					// the number of entries.
					int max = zipfile.size();
					int x = 1;
					// The length is unknown while the specs load. The task restarts below with the
					// entry count.
					monitor.beginTask("Loading data specs ...", IProgressMonitor.UNKNOWN);
					monitor.subTask("Loading data specs...");
					JHAVENSpecCollections.loadOASISSpecCollections();
					Enumeration<? extends ZipEntry> zippedAss = zipfile.entries();
					monitor.beginTask("Processing", max);
					// A cancel stops the loop between entries, and any remaining entries are left
					// unchecked.
					while (zippedAss.hasMoreElements() && !monitor.isCanceled()) {
						// Each entry refreshes LoginTimeOutManager's last-activity time.
						LoginTimeOutManager.newInstance().updateLastActivityTime();
						monitor.setTaskName("Processing " + x + " of " + max);
						++x;
						monitor.worked(1);
						ZipEntry ze = zippedAss.nextElement();
						String xmlFileName = ze.getName();
						
						// This takes the last four characters, with Math.max guarding short names:
						// "a.xml" gives ".xml", and "ab" gives "ab", which is skipped.
						String xmlFileExt = xmlFileName.substring(Math.max(0, xmlFileName.length() - 4), xmlFileName.length());
						if (xmlFileExt.equalsIgnoreCase(".xml")) {
							try {
								InputStream xmlFile = zipfile.getInputStream(ze);
								FastProp xmlData = LoadXMLFile.loadXMLAsFastProp2(xmlFile);
								String lName = xmlData.getProperty("M0040_PAT_LNAME", "");
								String fName = xmlData.getProperty("M0040_PAT_FNAME", "");
								String mName = xmlData.getProperty("M0040_PAT_MI", "");
								// ITM_SBST_CD is used as the reason unless it is "^" or empty, in
								// which case M0100_ASSMT_REASON is used.
								String rfa = xmlData.getProperty("ITM_SBST_CD", "");
								if (rfa.equalsIgnoreCase("^") || rfa.length() == 0) {
									rfa = xmlData.getProperty("M0100_ASSMT_REASON", "");
								}
								String specVersion = xmlData.getProperty("SPEC_VRSN_CD", "");
								// This builds the display label "LN, FN MI (S D)", where S is the
								// spec version and D is the long description of the reason.
								xmlFileName = lName + ", " + fName + " " + mName + 
											" (" + specVersion + " " + Topic.getLongDescFromNumber(rfa) + ")";
								monitor.subTask(xmlFileName);
								// A second stream is opened from the entry, because xmlFile has
								// already been read by the loader.
								VUTUtil.appendToReport(msg, zipfile.getInputStream(ze), doNotDispWarn, xmlFileName, true, false, vutResults);
							} catch (IOException e1) {
								throw new InterruptedException(e1.getMessage());
							}
						} else {
							// Non-XML entries add two lines to the results, the second a blank
							// spacer.
							vutResults.add("[SKIPPED FILE] " + xmlFileName + " does not have an XML file extension");
							vutResults.add(" ");
						}
					}
					try {
						zipfile.close();
					} catch (IOException e) {
						throw new InterruptedException(e.getMessage());
					}
					monitor.done();
					// The cancel is thrown only after the zip is closed, and it surfaces as the
					// "Error check cancelled" box.
					if (monitor.isCanceled()) {
						monitor.done();
						throw new InterruptedException("Assessment error check was cancelled.");
					}
				}
    		});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
			messageBox.setText("Error check cancelled");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			// stopped keeps the finally block from showing "Check complete".
			stopped = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
			messageBox.setText("Error check cancelled");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			stopped = true;
		} finally {
			// This also runs after either catch block. "Check complete" appears only when the
			// check ran to the end with no recorded results.
			if (vutResults.size() == 0 && !stopped) {
				MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
				messageBox.setText("Check complete");
				if (doNotDispWarn) {
					messageBox.setMessage("All assessments within the file have passed without errors.");
				} else {
					messageBox.setMessage("All assessments within the file have passed without errors or warnings.");
				}
				messageBox.open();
				return;
			} else if (vutResults.size() > 0) {
				StatusReport.listVUTErrors(vutResults, parent.getShell());
			}
		}
	}
}
