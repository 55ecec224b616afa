/*
 * Validates one assessment held as a field map and turns the validator's errors into result lines
 * and a record status. validateAssessment stores the map and name, then validateAsessment calls
 * ValidateAsmtIS, which loads the map into basOASISValidation, runs it, and has
 * WriteResultsToArray list the errors and choose the status. That status travels as the last list
 * element and is removed again by validateAsessment. The static previousStatus and
 * iteratedVUTResults are shared by all instances.
 */
package com.eldano.jhaven.importexport.code;

import MDS3.beelucid.Err;
import MDS3.beelucid.SystemBridge;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsValidationErrors;

import OASIS.basOASISValidation;

import com.eldano.qutf.admin.text.patient.SocialSecurityNumberFormat;

import java.util.ArrayList;
import java.util.Map;

public class VUTResults {

	/**
	 * None of the validation methods here fill this list; it is only read and replaced through its
	 * getter and setter.
	 */
	private ArrayList<String> vutResults = new ArrayList<String>();
	/**
	 * The status stays EXPORT_READY until a validation sets it.
	 */
	private String status = "EXPORT_READY";
	private boolean fatalErrors = false;
	private boolean complete = false;
	private boolean outdated = false;
	/**
	 * This is overwritten by every validateAsessment call on any instance and cleared by
	 * resetPreviousStatus.
	 */
	private static String previousStatus = "";
	private String name;
	private boolean doNotDisplayWarnings = false;
	private boolean justErrorCheck = false;
	private boolean useUserAgency = false;
	
	/**
	 * This holds the ids of every error from the last validation, in collection order, including
	 * warnings and errors left out of the result lines.
	 */
	private ArrayList<String> edits = new ArrayList<String>(0);
	
	private Map<String, String> asmntHM = null;
	/**
	 * This is a single static slot for one instance, set and read through the PreviousVR methods.
	 */
	private static VUTResults iteratedVUTResults = null;
	/**
	 * These two ids, together with "-3640", mark a record COMPLETE instead of counting as errors.
	 */
	public static final String UNDER_18_EDIT = "-3390";
	public static final String PRIVATE_PAY_EDIT = "-3630";
	
	public VUTResults(boolean doNotDisplayWarnings, boolean justErrorCheck, boolean useUserAgency) {
		this.doNotDisplayWarnings = doNotDisplayWarnings;
		this.justErrorCheck = justErrorCheck;
		this.useUserAgency = useUserAgency;
	}
	
	public VUTResults() {
		doNotDisplayWarnings = false;
		justErrorCheck = false;
		useUserAgency = false;
	}
	
	public static boolean hasPreviousVR() {
		if (iteratedVUTResults != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public static VUTResults getPreviousVR() {
		return iteratedVUTResults;
	}
	
	public static void setPreviousVR(VUTResults vr) {
		iteratedVUTResults = vr;
	}
	
	public boolean hasFatalErrors() {
		return fatalErrors;
	}

	/**
	 * validateAsessment reads the map and name stored here.
	 */
	public ArrayList<String> validateAssessment(final Map<String, String> admntMap, final String name) {
		this.asmntHM = admntMap;
		this.name = name;
		return validateAsessment();
	}
	
	public ArrayList<String> validateAsessment() {
		ArrayList<String> results = new ArrayList<String>();
		boolean editErrors = false;
		
		ArrayList<String> collection = ValidateAsmtIS();
		// The last element is the status appended by ValidateAsmtIS, and it is removed so only
		// message lines remain.
		setStatus(collection.get(collection.size()-1));
		previousStatus = getStatus();
		collection.remove(collection.size()-1); //remove status
		
		//extract the patient name and SSN to add to results
		String patientFirstName = asmntHM.get("M0040_PAT_FNAME");
		String patientLastName = asmntHM.get("M0040_PAT_LNAME");
		String patientSSN = asmntHM.get("M0064_SSN");
		// A nine-character SSN is formatted with SocialSecurityNumberFormat, and any other value
		// is kept as it is.
		if (patientSSN != "" && patientSSN.length() == 9) {
			SocialSecurityNumberFormat socialSecurityNumberFormat = new SocialSecurityNumberFormat();
			patientSSN = socialSecurityNumberFormat.format(patientSSN);
		}
		String patientName = patientLastName + ", " + patientFirstName + " " + patientSSN; 
		// When the first name is "^", the label becomes "LAST SSN" with no comma.
		if (patientFirstName.equals("^")) {
			patientName = patientLastName + " " + patientSSN;
		}
		//extract err messages and manually remove 'Fatal errors found.' line
		if (collection.size() > 0) {
			// Either trailing fatal line is dropped from the output, and the status is forced to
			// DATA_ENTRY.
			if (collection.get(collection.size()-1).equals("Fatal errors found.  This assessment record will not be imported.")
				|| collection.get(collection.size()-1).equals("Fatal Errors, setting status to IN_USE")) {
				collection.remove(collection.size()-1);
				editErrors = true;
			}
			results.add("#Validation Results for: "+patientName);
			results.addAll(collection);
		} else {
			results.add("#Validation Results for: "+patientName);
			results.add("-Assessment has passed without error or warning.");
		}
		if (editErrors) {
			setStatus("DATA_ENTRY");
		}
		
		return results; 
	}
	
	public ArrayList<String> ValidateAsmtIS() {
		ArrayList<String> ErrorArray = new ArrayList<String>();
		CollectionOfclsValidationErrors ErrorsCollection = null;
		
		try {
			
			basOASISValidation.LoadAssessmentDataFromMap(asmntHM);

			// The one-element array acts as an out parameter that ValidateOASISData fills with the
			// error collection.
			CollectionOfclsValidationErrors[] errorsByRef = new CollectionOfclsValidationErrors[1];
			errorsByRef[0] = ErrorsCollection;
			basOASISValidation.ValidateOASISData(errorsByRef);
			ErrorsCollection = errorsByRef[0];
			String status = WriteResultsToArray(ErrorsCollection, ErrorArray, doNotDisplayWarnings, justErrorCheck, useUserAgency);
			
			// The status is appended last so that validateAsessment can take it off the end.
			ErrorArray.add(status); //add new status to array to return to caller method
			
		} catch (Exception ExceptionObject) {
			
			SystemBridge.MsgBox("The file contains errors or contains bad or corrupted data. Please import a valid file. \n\n"+ExceptionObject.toString()+"\n\n","Error Check Failed");			
			// A record that cannot be validated is reported and counts as fatal.
			fatalErrors = true;
			ErrorArray.add("[ERROR] " + ExceptionObject.toString());
			ErrorArray.add("DATA_ENTRY");
		}
		ErrorsCollection = null;
		return ErrorArray;
	}
	
	private String WriteResultsToArray(CollectionOfclsValidationErrors zErrorCollection, ArrayList<String> ErrorArray, boolean zNoWarnings, boolean justErrorCheck, boolean zUseUserFacID) {
		
		//Writes the validation errors to ErrorArray.
		//Parameters:	zErrorCollection					The collection of errors found with the assessment file.
		//				zNoWarnings							Flag indicating to not display warnings.
		//Return:		The resulting status, or null on error.
			
		int I = 0;
		String status = "EXPORT_READY";
		// Both edits and the flags are reset on each call, so a reused instance keeps nothing from
		// the previous record.
		edits = new ArrayList<String>(zErrorCollection.Count());
		fatalErrors = outdated = complete = false;
		
		try {
			
			// The collection is indexed from 1 to Count inclusive.
			for (I=1;I<=zErrorCollection.Count();I++){
				String edit = zErrorCollection.get_Item(I).id;
				edits.add(edit);
				String errorString = "[ERROR] Item: "+zErrorCollection.get_Item(I).itemID+";Value: "+zErrorCollection.get_Item(I).itemvalue+";ID: "+edit+";Text: "+zErrorCollection.get_Item(I).Text;

				//these edits mark the assessment COMPLETE instead of failing it
				if (zErrorCollection.get_Item(I).id.equalsIgnoreCase(PRIVATE_PAY_EDIT) || zErrorCollection.get_Item(I).id.equalsIgnoreCase(UNDER_18_EDIT) || zErrorCollection.get_Item(I).id.equalsIgnoreCase("-3640")) {
					// These ids are checked before Type, so they never set fatalErrors whatever
					// their type.
					complete = true;
					ErrorArray.add(errorString);
				}else if (zErrorCollection.get_Item(I).id.equalsIgnoreCase("-V009")) {
					outdated = true;
					ErrorArray.add(errorString);
				} else if (zErrorCollection.get_Item(I).Type.equals("FATAL")|| zErrorCollection.get_Item(I).Type.equals("ERROR")) {
					// An error with id -3180 on item HHA_AGENCY_ID is neither listed nor fatal,
					// but it is still recorded in edits.
					if (!(edit.equalsIgnoreCase("-3180") && zErrorCollection.get_Item(I).itemID.equalsIgnoreCase("HHA_AGENCY_ID"))){
						ErrorArray.add(errorString);
						fatalErrors = true;
					}
				} else if (zErrorCollection.get_Item(I).Type.equals("WARNING")) {
					// Warnings are listed only when zNoWarnings is false, and they never change
					// the status.
					if (!zNoWarnings) {
						ErrorArray.add("[WARNING] Item: "+zErrorCollection.get_Item(I).itemID+";Value: "+zErrorCollection.get_Item(I).itemvalue+";ID: "+edit+";Text: "+zErrorCollection.get_Item(I).Text);
					}
				}
			}
			// Precedence runs fatal, then outdated, then complete, then EXPORT_READY.
			if (fatalErrors == true){
				// For example, one FATAL error plus -V009 gives DATA_ENTRY with this line, while
				// -V009 plus UNDER_18_EDIT gives OUTDATED.
				ErrorArray.add("Fatal errors found.  This assessment record will not be imported.");
				status = "DATA_ENTRY";
				return status;
			} else if (outdated == true) {
				status = "OUTDATED";
				return status;
			} else {
				if (complete == true){
					status = "COMPLETE";
				}
				return status;
			}
		}catch(Exception ExceptionObject){
			SystemBridge.MsgBox("Error in WriteResultsToArray:  " + Err.Description);
			// The null returned here is appended by ValidateAsmtIS as the status.
			return null;
		}
	}
	
	public ArrayList<String> getEdits() {
		return edits;
	}

	public ArrayList<String> getVutResults() {
		return vutResults;
	}

	public void setVutResults(ArrayList<String> vutResults) {
		this.vutResults = vutResults;
	}

	public String getStatus() {
		return status;
	}

	public static String getPreviousStatus() {
		return previousStatus;
	}
	
	public static void resetPreviousStatus() {
		previousStatus = "";
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isDoNotDisplayWarnings() {
		return doNotDisplayWarnings;
	}

	public void setDoNotDisplayWarnings(boolean doNotDisplayWarnings) {
		this.doNotDisplayWarnings = doNotDisplayWarnings;
	}

	public boolean isJustErrorCheck() {
		return justErrorCheck;
	}

	public void setJustErrorCheck(boolean justErrorCheck) {
		this.justErrorCheck = justErrorCheck;
	}

	public boolean isUseUserAgency() {
		return useUserAgency;
	}

	public void setUseUserAgency(boolean useUserAgency) {
		this.useUserAgency = useUserAgency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
