/*
 * Runs the OASIS validator on assessment data and turns its findings into report lines and a
 * status string. ValidateAsmtIS loads the data from a stream, validates it and has
 * WriteResultsToArray format each error and warning, appending the status as the final list entry.
 * appendToReport removes that status, writes the lines under a header into the caller's report
 * list, and may change the status to DATA_ENTRY. callTheVUT instead exports a topic to an XML file
 * and validates that file in a progress dialog, after making sure the specs are loaded.
 */
package com.eldano.jhaven.importexport.util;

import MDS3.beelucid.Err;
import MDS3.beelucid.SystemBridge;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsValidationErrors;

import OASIS.basOASISValidation;

import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.code.VUTResults;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.topic.util.DataModelUtil;

public class VUTUtil {
	
	/**
	 * @param customMsg
	 * @param assID
	 * @param doNotDisplayWarnings
	 * @param name
	 * @param justErrorCheck
	 * @param useUserAgency
	 * @param vutResults
	 * @return status
	 */
	public static String appendToReport(String customMsg, InputStream assID, boolean doNotDisplayWarnings, String name, boolean justErrorCheck, boolean useUserAgency, ArrayList<String> vutResults) {
		// Delegates with an empty length-error list, so no length errors are reported.
		return appendToReport(customMsg, assID, doNotDisplayWarnings, name, justErrorCheck, useUserAgency, vutResults, new ArrayList<String>());
	}

	/**
	 * Runs the VUT and appends validation messages to a given ArrayList of Strings
	 * @param customMsg
	 * @param assID
	 * @param doNotDisplayWarnings
	 * @param name
	 * @param justErrorCheck
	 * @param useUserAgency
	 * @param vutResults
	 * @param lengthErrors A pre-validation custom check for field lengths
	 * @return status
	 */
	public static String appendToReport(String customMsg, InputStream assID, boolean doNotDisplayWarnings, String name, boolean justErrorCheck, boolean useUserAgency, ArrayList<String> vutResults, ArrayList<String> lengthErrors) {
		boolean editErrors = false;
		// Every path of ValidateAsmtIS ends the list with a status entry, null if formatting
		// failed, so the list is never empty here.
		ArrayList<String> collection = ValidateAsmtIS(assID, doNotDisplayWarnings, justErrorCheck, useUserAgency);
		// The last entry is the status
		String status = collection.get(collection.size()-1);
		collection.remove(collection.size()-1);
		
		if(collection.size() > 0) {
			// Matched by exact text against the banner WriteResultsToArray appends after errors.
			// For an error check only, the banner is dropped from the report, but the status still
			// becomes DATA_ENTRY.
			if(collection.get(collection.size()-1).equals("Fatal errors found.  This assessment record will not be imported.")) {
				if(justErrorCheck) collection.remove(collection.size()-1);
				editErrors = true;
			}
			// Report block order: header, validator lines, length errors, then a blank separator
			// line.
			vutResults.add("Validation Results for: "+name);
			vutResults.addAll(collection);
			if(lengthErrors.size()>0) {
				for(String error : lengthErrors) {
					vutResults.add(error);
				}
			}
			vutResults.add(" "); //trailing line
		} else {
			// With no validator lines, length errors still get a header and force DATA_ENTRY; the
			// passed line below is written in either case.
			if(lengthErrors.size()>0) {
				vutResults.add("Validation Results for: "+name);
				if(lengthErrors.size()>0) {
					for(String error : lengthErrors) {
						vutResults.add(error);
					}
				}
				editErrors = true;
			}
			vutResults.add(name+" passed without errors or warnings.");
			vutResults.add(" "); //trailing line
		}
		
		// Overrides whatever the validator returned; for example, COMPLETE with one length error
		// becomes DATA_ENTRY.
		if(editErrors) status = "DATA_ENTRY";
		return status;
	}
	
	/**
	 * Calls the VUT with progress monitor
	 * @param topicLT
	 * @param fileName
	 * @param doICDcheck
	 * @return result of the XML export
	 */
	public static String callTheVUT(Topic topicLT, String fileName, boolean doICDcheck) {
		String ret = null;
		try {
			// A SearchException is printed and null is returned without validating.
			ret = Export.exportSingleXML(new TopicExportDAO().find(topicLT.getId()), fileName);
		} catch (SearchException e) {
			e.printStackTrace();
			return ret;
		}
		// The export result is returned whether or not validation succeeds; the specs are loaded,
		// with their own dialog, only if not yet loaded.
		JHAVENSpecCollections.loadSpecsWithProgress();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window.getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			// The dialog is forked and cancelable, but the runnable never checks the monitor, so
			// validation runs to the end.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException {
					monitor.beginTask("Validating Data...", IProgressMonitor.UNKNOWN);
					monitor.subTask("The Validation Utility (VUT) is analyzing the assessment data...");
					// Validator output is not collected here; any exception is printed inside
					// ProcessOASISFile.
					VUTUtil.ProcessOASISFile(fileName, doICDcheck);
					monitor.done();
				}
			});
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	public static void ProcessOASISFile(String xmlFileName) {
		// Runs without the ICD check.
		ProcessOASISFile(xmlFileName, false);
	}
	
	public static void ProcessOASISFile(String xmlFileName, boolean doICDcheck) {
		try {
			basOASISValidation.ProcessOASISFile(xmlFileName, "./", "", doICDcheck, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<String> ValidateAsmtIS(InputStream asmtIS, boolean noWarnings, boolean justErrorCheck, boolean useUserAgency) {
		// Returns the validator messages with the status appended as the last element;
		// appendToReport relies on that final entry.
		ArrayList<String> ErrorArray = new ArrayList<String>();
		CollectionOfclsValidationErrors ErrorsCollection = null;
		
		try {
			// Load the file into memory
			basOASISValidation.LoadAssessmentDataFromIS(asmtIS);
			
			// Validate against spec
			CollectionOfclsValidationErrors[] collectionRef = new CollectionOfclsValidationErrors[]{ErrorsCollection};
			basOASISValidation.ValidateOASISData(collectionRef);
			ErrorsCollection = collectionRef[0];

			String status = WriteResultsToArray(ErrorsCollection, ErrorArray, noWarnings, justErrorCheck, useUserAgency);
			ErrorArray.add(status);
		} catch (Exception e) {
			// On failure a message box is shown, and the failure is reported with a DATA_ENTRY status.
			DataModelUtil.printStackTrace(e);
			SystemBridge.MsgBox("The file contains errors or contains bad or corrupted data. Please import a valid file. \n\n" +
					e.toString()+"\n\n", 
			"Error Check Failed");
			ErrorArray.add("[ERROR] " + e.toString());
			ErrorArray.add("DATA_ENTRY");
		}
		
		ErrorsCollection = null;
		return ErrorArray;
	}
	
	
	private static String WriteResultsToArray(CollectionOfclsValidationErrors ErrorsCollection, ArrayList<String> ErrorArray, boolean noWarnings, boolean justErrorCheck, boolean useUserAgency) {
		int I = 0;
		boolean fatalErrors = false;
		boolean complete = false;
		boolean outdated = false;
		String status = "EXPORT_READY"; //Default status

		try {
			// Items are indexed from 1 through Count, inclusive.
			for (I = 1; I <= ErrorsCollection.Count(); I++) {

				// Any of these three ids marks the record complete, but COMPLETE is the
				// lowest-ranked status below.
				if (ErrorsCollection.get_Item(I).id.equalsIgnoreCase(VUTResults.PRIVATE_PAY_EDIT) || ErrorsCollection.get_Item(I).id.equalsIgnoreCase(VUTResults.UNDER_18_EDIT) || ErrorsCollection.get_Item(I).id.equalsIgnoreCase("-3640")) {
					complete = true;
				}
				if (ErrorsCollection.get_Item(I).id.equalsIgnoreCase("-V009")) {
					outdated = true;
				}
				
				// Both branches behave the same way. An error is listed and counted as fatal
				// unless its id is -3180 and its item is HHA_AGENCY_ID; for example, -3180 on any
				// other item is still listed.
				if (ErrorsCollection.get_Item(I).Type.equals("FATAL")  || ErrorsCollection.get_Item(I).Type.equals("ERROR")) {
					if (justErrorCheck) {
						//Error check only; skip error -3180 on HHA_AGENCY_ID
						if(!ErrorsCollection.get_Item(I).id.equalsIgnoreCase("-3180") || !ErrorsCollection.get_Item(I).itemID.equalsIgnoreCase("HHA_AGENCY_ID")){
							ErrorArray.add("[ERROR] Item: " + ErrorsCollection.get_Item(I).itemID + ";Value: " + ErrorsCollection.get_Item(I).itemvalue + ";ID: " + ErrorsCollection.get_Item(I).id + ";Text: " +	ErrorsCollection.get_Item(I).Text);
							fatalErrors = true;
						}
					} else {
						//Regular VUT validation check
						if(!ErrorsCollection.get_Item(I).id.equalsIgnoreCase("-3180") || !ErrorsCollection.get_Item(I).itemID.equalsIgnoreCase("HHA_AGENCY_ID")){
							ErrorArray.add("[ERROR] Item: " + ErrorsCollection.get_Item(I).itemID + ";Value: " + ErrorsCollection.get_Item(I).itemvalue + ";ID: " + ErrorsCollection.get_Item(I).id + ";Text: " +	ErrorsCollection.get_Item(I).Text);
							fatalErrors = true;
						}
					}
				} else if (ErrorsCollection.get_Item(I).Type.equals("WARNING")  && !noWarnings) {
					ErrorArray.add("[WARNING] Item: " + ErrorsCollection.get_Item(I).itemID + ";Value: " + ErrorsCollection.get_Item(I).itemvalue + ";ID: " + ErrorsCollection.get_Item(I).id + ";Text: " +	ErrorsCollection.get_Item(I).Text);
				}
			}
			
			// Status precedence: fatal errors give DATA_ENTRY, then OUTDATED, then COMPLETE, else
			// EXPORT_READY; for example, -V009 and -3640 with no errors give OUTDATED.
			if(fatalErrors) {
				ErrorArray.add("Fatal errors found.  This assessment record will not be imported.");
				status = "DATA_ENTRY";
			} else if (outdated) {
				status = "OUTDATED";
			} else if (complete) {
				status = "COMPLETE";
			}
			
			return status;
		} catch (Exception e) {
			// On any failure a message box is shown and null is returned, which ValidateAsmtIS
			// then appends as the status.
			SystemBridge.MsgBox("Error in WriteResultsToArray:  " + Err.Description);
		}
		
		return null;
	}
}
