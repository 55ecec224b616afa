package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AnswerLT;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AssessmentDeterminationLT;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.BranchMap;
import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.dao.util.PatientUtil;
import com.eldano.jhaven.dao.util.ProviderMap;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.util.JHAVENSpecCollections;
import com.eldano.jhaven.importexport.util.LoadXMLFile;

import java.beans.Expression;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.security.ui.timeout.LoginTimeOutManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class ImportXML implements IRunnableWithProgress {
	protected boolean client = ProductUtil.getProducts().isClient();

	/** This is the path to the file we need to import once selected by the main import page */
	private String fileName;
	/** The PROVIDER selected in the menu bar */
	private Provider selectedProvider;

	/** Used to hold the message for the new patient confirmation dialog */
	private String residentMessage = "";
	/** From field of the AGENCY_INFO configurable page.  Determines which Provider value to use */
	private boolean useUserAgency;
	/** From field of the AGENCY_INFO configurable page. Determines assessment status on import */
	private boolean markExported;
	
	/** From field of the NEW_PATIENT_WARNING configurable page. When set, new patients are added without asking */
	private boolean newPatWarning;
	/** Determines whether the VUT warnings should be displayed */
	private boolean doNotDisplayWarnings;

	/** Used to notify parent class when the import is finished */
	private boolean isFinished = true;
	/** Used to notify parent class when the import is cancelled */
	private boolean isCancelled = false;
	/** This is used to loop through the ZipEntry objects until it gets to the correct place in the ZipFile */
	private int currentCount;
	/** Determines whether or not a resident should be added to the database */
	private int addResident;
	/** This is used to keep track of the number of imported ZipEntry objects */
	private int importCount = 0;
	/** Patient Matching */
	private PatientUtil patUtil;
	/** Messages collected during validation and import */
	private ArrayList<String> vutResults = new ArrayList<String>();

	private Properties frmDesc = null;
	/** Method names by column */
	private HashMap<String, String> methodHashMap = null;

	/**
	 * This is the constructor
	 * @param fileName -- The XML export file selected by the user
	 * @param selectedProvider  The AGENCY selected in the menu bar
	 * @param useUserAgency -- From field of the AGENCY_INFO configurable page.  Determines which Provider value to use
	 * @param markExported -- From field of the AGENCY_INFO configurable page. Determines assessment status on import
	 * @param newPatWarning -- From field of the NEW_PATIENT_WARNING configurable page. When set, new patients are added without asking
	 * @param doNotDisplayWarnings -- Determines whether or not the VUT needs to display warnings
	 * @param currentCount -- This is used to loop through the ZipEntry objects until it gets to the correct place in the ZipFile
	 * @param importCount -- This is used to keep track of the number of imported ZipEntry objects
	 * @param addResident -- Determines whether or not a resident should be added to the database
	 * @param vutResults -- The list that receives the import messages
	 * @param sf -- The SessionFactory needed to interact with the database
	 * @param cnfg The Configuration needed to interact with the database
	 * @param frmDesc Form descriptions
	 * @param methodHashMap Method names by column
	 * @param dialog The Progess Dialog for the import
	 * @param patUtil PatientUtil object passed over to the import process
	 */
	public ImportXML(String fileName, Provider selectedProvider, boolean useUserAgency, boolean markExported, boolean newPatWarning, boolean doNotDisplayWarnings, int currentCount, int importCount, int addResident, ArrayList<String> vutResults, SessionFactory sf, Configuration cnfg, Properties frmDesc, HashMap<String, String> methodHashMap, ProgressMonitorDialog dialog, PatientUtil patUtil) {
		this.fileName = fileName;
		this.selectedProvider = selectedProvider;
		this.useUserAgency = useUserAgency;
		this.markExported = markExported;
		this.newPatWarning = newPatWarning;
		this.doNotDisplayWarnings = doNotDisplayWarnings; 
		this.currentCount = currentCount;
		this.importCount = importCount;
		this.addResident = addResident;
		this.vutResults = vutResults;
		this.frmDesc = frmDesc;
		this.methodHashMap = methodHashMap;
		this.patUtil = patUtil;
	}

	/** Called by the parent class to determine what assessment should be imported next */
	public int getCurrentCount() {
		return currentCount;
	}

	public int getImportCount() {
		return importCount;
	}
	
	/** Called by the parent class to determine whether the import is complete. */
	public boolean isFinished() {
		return isFinished;
	}

	/** Called by the parent class to determine whether the import was cancelled. */
	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Returns the message for the new patient confirmation dialog
	 * @return The message for the new patient confirmation dialog
	 */
	public String getResidentMessage() {
		return residentMessage;
	}

	/**
	 * This is where the import will actually take place in the parent object uses this object just to track the status
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException,	InterruptedException {

		ISession ses = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String currentUserId = null;
		User currentUser = (User)ses.getAttribute("USER");
		// Imports without a logged-in session user are recorded as created by "SYSTEM".
		if(currentUser == null) {
			currentUserId = "SYSTEM";
		} else {
			currentUserId = currentUser.getId();
		}
		// Only the new-patient pause sets this back to false.
		isFinished = true;

		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(fileName);
			// Get the number of files we need to process
			int numOfFiles = zipfile.size();

			monitor.beginTask("Loading data specs ...", IProgressMonitor.UNKNOWN);
			JHAVENSpecCollections.loadOASISSpecCollections();

			//////////////////////////////////// Start the importing of files
			if (addResident == 0) {
				// The header is written only on a first pass, not when resuming after the
				// new-patient question.
				vutResults.add("Importing " + fileName);
				vutResults.add(Calendar.getInstance().getTime().toString());
				vutResults.add(" ");
			}
			Enumeration<? extends ZipEntry> zippedAss = zipfile.entries();
			monitor.beginTask("Processing "+currentCount+" of "+numOfFiles, numOfFiles);

			// Increment through the zipped files until we get to the file we left off on
			for (int i = 0; i < currentCount; i++) {
				if (zippedAss.hasMoreElements())
					zippedAss.nextElement();
			}
			// Fire the worked event to update the progress bar with the previous value
			monitor.worked(currentCount);

			boolean hasMore = zippedAss.hasMoreElements();
			while (hasMore) {
				VUTResults vr = new VUTResults(doNotDisplayWarnings,doNotDisplayWarnings, useUserAgency);
				// Allow the import to be stopped when the cancel button has been pressed
				if (monitor.isCanceled()) {
					break;
				}

				monitor.worked(1);
				// Update the current activity
				LoginTimeOutManager.newInstance().updateLastActivityTime();

				// flag to indicate that topic is to be imported as data_entry status
				boolean override_to_data_entry = false; 

				// Read the data from the file being processed
				ZipEntry ze = zippedAss.nextElement();
				hasMore = zippedAss.hasMoreElements();
				String xmlFileName = ze.getName();
				// Increase the file counter
				currentCount++;

				String xmlFileExt = xmlFileName.substring(Math.max(0, xmlFileName.length() - 4), xmlFileName.length());
				if (!xmlFileExt.equalsIgnoreCase(".xml")) {
					vutResults.add("[SKIPPED FILE] " + xmlFileName+ " does not have an XML file extension");
					vutResults.add(" ");
					continue;
				}

				// Read the values in the xml into the xmlData object
				FastProp xmlData = new FastProp();

				String originalM0090 = "";

				// addResident is 0 on a first pass, where the file is validated and its messages
				// are logged. On a pass after the new-patient question it is 1 (add) or 2 (skip),
				// and validation is not repeated.
				if (addResident == 0) {
					vutResults.add("Processing file " + currentCount +" of "+numOfFiles);
					FastProp fullXmlData = LoadXMLFile.loadXMLAsFastProp(zipfile.getInputStream(ze), true);

					originalM0090 = fullXmlData.getProperty("M0090_INFO_COMPLETED_DT", "");

					vutResults.addAll(vr.validateAssessment(fullXmlData.getMap(),xmlFileName));

					if (vr.hasFatalErrors()) {
						vutResults.add("[ATTENTION] Fatal errors found.  This assessment record will not be imported.");
						vutResults.add(" ");
						continue;
					}
					// Save this VR so it can be reused when the record is processed again
					VUTResults.setPreviousVR(vr);
					// Values that are "^" after trimming, or that contain only spaces, are
					// dropped. Later getProperty calls then fall back to their defaults, e.g. " ^
					// " and "   " are both treated as absent.
					Iterator<String> names = fullXmlData.getMap().keySet().iterator();
					while (names.hasNext()) {
						String name = names.next();
						String val = fullXmlData.getProperty(name);
						if (!val.trim().equals("^")
								&& val.replace(" ", "").length() > 0)
							xmlData.setProperty(name, val);
					}
				}
				else {
					FastProp fullXmlData = LoadXMLFile.loadXMLAsFastProp( zipfile.getInputStream(ze), true);
					originalM0090 = fullXmlData.getProperty("M0090_INFO_COMPLETED_DT", "");
					Iterator<String> names = fullXmlData.getMap().keySet().iterator();
					while (names.hasNext()) {
						String name = names.next();
						String val = fullXmlData.getProperty(name);
						if (!val.trim().equals("^")
								&& val.replace(" ", "").length() > 0)
							xmlData.setProperty(name, val);
					}
					// Reuse the validation results saved for this record
					if (VUTResults.hasPreviousVR()){
						// The saved result is cleared once taken so that it cannot be applied to a
						// later file.
						vr = VUTResults.getPreviousVR();
						VUTResults.setPreviousVR(null);
					}

				}

				monitor.setTaskName("Processing "+currentCount+" of "+numOfFiles);


				// Import the value into jHAVEN
				// Derive the internal spec version from the M0090 date
				String internalVersion = SpecUtil.buildSpecVersion(originalM0090);
				// The file is skipped unless a spec version can be built and M0090 is a strict
				// eight-character yyyyMMdd date.
				if (internalVersion == null || originalM0090_is_invalid(originalM0090))
				{
					vutResults.add("[IMPORT CANCELLED] Unable to determine data spec version from target date (M0090_INFO_COMPLETED_DT): " + originalM0090);
					vutResults.add(" ");
					continue;
				}
				//build spec version according to M0090 date
				String specVersion = SpecUtil.getSpecVersion(internalVersion);
				if(specVersion == null || specVersion.length() == 0) {
					vutResults.add("[IMPORT CANCELLED] Invalid spec version code.  Only 2.10, 2.11, and 2.12 assessments can be imported into jHAVEN.");
					vutResults.add(" ");
					continue;
				}
				try {
					String lName	= xmlData.getProperty("M0040_PAT_LNAME", "");
					String fName	= xmlData.getProperty("M0040_PAT_FNAME", "");
					String mName	= xmlData.getProperty("M0040_PAT_MI", "");
					String rfa		= xmlData.getProperty("ITM_SBST_CD", "");
					if(rfa.equalsIgnoreCase("^") || rfa.length() == 0)
						rfa = xmlData.getProperty("M0100_ASSMT_REASON", "");
					String name = lName + ", " + fName + " " + mName + " (" + specVersion + " " + Topic.getLongDescFromNumber(rfa) + ")";
					monitor.subTask(name);
				} catch (Exception e) {
				}


				// Get the topic first so that we can continue with the rest of
				// the import
				String rfa = xmlData.getProperty("ITM_SBST_CD", "").toUpperCase();
				// ITM_SBST_CD is tried first, then M0100_ASSMT_REASON. Either one that maps to a
				// topic name is enough here.
				String topicModelName = Topic.getLongDescFromNumber(rfa);
				if (topicModelName == null) {
					rfa = xmlData.getProperty("M0100_ASSMT_REASON", "");
					topicModelName = Topic.getLongDescFromNumber(rfa);
					if (topicModelName == null) {
						vutResults.add("[IMPORT CANCELLED] Unable to determine Reason for Assessment for value: " + rfa);
						vutResults.add(" ");
						// This is reset so that the next file starts a first pass.
						addResident = 0;
						continue;
					}
				}
				
				// M0100_ASSMT_REASON must map to a topic even when ITM_SBST_CD already did; it is
				// used later for the duplicate check and the topic reason.
				String M0100Test = xmlData.getProperty("M0100_ASSMT_REASON", "");
				String M0100TesttopicModelName = Topic.getLongDescFromNumber(M0100Test);
				if (M0100TesttopicModelName == null){
					vutResults.add("[IMPORT CANCELLED] Invalid value for M0100_ASSMT_REASON: " + M0100Test);
					vutResults.add(" ");
					addResident = 0;
					continue;
				}

				// Each file gets its own session. Every early exit below commits (on a cancel, rolls
				// back) and closes it before continue, break or the new-patient question.
				Session session = Activator.getDefault().getSessionFactory().openSession();
				Transaction tx = session.beginTransaction();
				if (monitor.isCanceled()){
					tx.commit();
					session.close();
					break;

				}
				Set<Answer> topicAnswers = new HashSet<Answer>();
				Set<AssessmentHistory> topicAH = new HashSet<AssessmentHistory>();
				Provider incomingProvider = null;
				try {
					// Besides returning the provider, this fills topicAnswers and topicAH from the
					// XML.
					incomingProvider = Import.buildProviderObject(xmlData,topicAnswers, topicAH);
				} catch (Exception e) {
					vutResults.add(MessageFormat.format("[IMPORT CANCELLED] Agency data is corrupt at {0}",e.getMessage()));
					vutResults.add(" ");
					tx.commit();
					session.close();
					continue;
				}


				boolean providerFound = false;
				// With a facility id, the provider must already exist with the same id and state,
				// and the first match is used. Without one, the menu-bar agency is used only when
				// useUserAgency is set and its state equals STATE_CD.
				if (incomingProvider.getFacilityId() != null&& incomingProvider.getFacilityId().length() != 0) {
					// Check the database to see if this provider exists
					Criteria provCQ = session.createCriteria(Provider.class);
					provCQ.add(Restrictions.eq("facilityId", incomingProvider.getFacilityId()));
					provCQ.add(Restrictions.eq("facilityStateCode", incomingProvider.getFacilityStateCode()));
					List<Provider> provSearch = provCQ.list();
					if (provSearch.size() > 0) {
						for (Provider prov : provSearch) {
							if (addResident == 0) {
								vutResults.add(MessageFormat.format("[AGENCY ESTABLISHED] {0} will be associated to {1}",topicModelName, AdminUtil.getSingleDisplayProviderName(prov)));
							}
							incomingProvider = prov;
							providerFound = true;
							break;
						}
					}
				} else {
					// If the user checked the use current menu bar agency then the Import will use the users menu bar
					// selected Agency information.
					String state_cd = xmlData.getProperty("STATE_CD", "");
					if (!useUserAgency || !state_cd.equalsIgnoreCase(selectedProvider.getFacilityStateCode())) {
						if(useUserAgency && !state_cd.equalsIgnoreCase(selectedProvider.getFacilityStateCode())) {
							// The text is passed to MessageFormat, so the doubled apostrophe
							// prints as a single one.
							String matchedPattern =	"[IMPORT CANCELLED] State information (" + state_cd + ") in file " + currentCount + " of " + numOfFiles + " (" + topicModelName + ") " +
							"does not match selected Agency''s state ("  +selectedProvider.getFacilityStateCode() + ")";
							vutResults.add(MessageFormat.format(matchedPattern,AdminUtil.getSingleDisplayProviderName(incomingProvider), "Agency ID, and State"));
							vutResults.add(" ");
							tx.commit();
							session.close();
							continue;
						}
						String matchedPattern =	"[IMPORT CANCELLED] Agency information is blank in file " + currentCount + " of " + numOfFiles + " (" + topicModelName + ")";
						vutResults.add(MessageFormat.format(matchedPattern,AdminUtil.getSingleDisplayProviderName(incomingProvider), "Agency ID, and State"));
						vutResults.add(" ");
						tx.commit();
						session.close();
						continue;
					}
					if (addResident == 0) {
						vutResults.add(MessageFormat.format("[AGENCY ESTABLISHED] {0} will be associated to {1}",topicModelName,AdminUtil.getSingleDisplayProviderName(selectedProvider)));
					}

					incomingProvider = selectedProvider;
					providerFound = true;
				}
				if (!providerFound) {
					String matchedPattern = "[IMPORT CANCELLED] Agency {0} is not present in the system for assessment "+ topicModelName;
					vutResults.add(MessageFormat.format(matchedPattern,AdminUtil.getSingleDisplayProviderName(incomingProvider), "Agency ID, and State"));
					vutResults.add(" ");
					tx.commit();
					session.close();					
					continue;
				}

				// Copy the properties of the provider to the assessment
				// history, for every column defined on the provider map

				ArrayList<String> qCodes = new ArrayList<String>();
				// Provider codes already taken from the XML are recorded so the database provider
				// values below do not overwrite them.
				for (AssessmentHistory ah2 : topicAH) {
					// If the current object is a PROVIDER item then save the code. We do not want to overwrite
					// existing answers.
					if (ah2.getType().equalsIgnoreCase("PROVIDER"))
						qCodes.add(ah2.getQuestionCode());
				}

				try {
					String[] fields = ProviderMap.getDBColumns();
					for (String col : fields) {
						AssessmentHistory ah = new AssessmentHistory();
						ah.setQuestionCode(col);
						//Method name - Dynamically
						String method = ProviderMap.getMethodNameFromColumnName(col);
						// Calls get<Method> on the provider by reflection; the result is cast to
						// String. An exception stops the remaining columns from being added but
						// does not stop the import.
						Expression expression = new Expression(incomingProvider, "get"+method, null);
						String val = (String) expression.getValue();
						String field = ProviderMap.getFormFieldFromColumn(col);
						String displayVal = (String) ProviderMap.getDesc(field, val);
						ah.setDescription(displayVal);
						ah.setName(displayVal);
						ah.setType("PROVIDER");
						if(!qCodes.contains(col))
							topicAH.add(ah);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				Branch incomingBranch = null;
				boolean saveBranchToDatabase = false;
				
				// Topics whose name starts with "XX" skip branch handling, so incomingBranch stays
				// null.
				if (!topicModelName.startsWith("XX")) {
					String M0016 = xmlData.getProperty("M0016_BRANCH_ID", null);
					String M0014 = xmlData.getProperty("M0014_BRANCH_STATE", null);

					if (M0016 == null) {
						vutResults.add("[ERROR] Branch is missing required fields.  Status will be set to DATA_ENTRY");
						override_to_data_entry = true;
					}else{
						M0016 = M0016.toUpperCase();
						// N and P map to fixed BranchMap branches without a database lookup. An
						// empty M0016 leaves no branch and does not force DATA_ENTRY.
						if(M0016.equalsIgnoreCase("N")){
							incomingBranch = BranchMap.getN();
						}
						else if(M0016.equalsIgnoreCase("P")){
							incomingBranch = BranchMap.getP();
						}
						else if (M0016.length() > 0) {
							if (M0014 == null) {
								 vutResults.add("[ERROR] Branch is missing required fields.  Status will be set to DATA_ENTRY");
								 override_to_data_entry = true;
							} else{
								// Build the branch from the XML data
								try {
									incomingBranch = Import.buildBranchObject(xmlData, topicAnswers);

								} catch (Exception e) {
									vutResults.add(MessageFormat.format("[WARNING] Branch data is corrupt at {0}",e.getMessage()));
									override_to_data_entry = true;
								}

								// Associate the branch with the incoming agency
								if (incomingBranch != null) {
									incomingBranch.setProvider(incomingProvider);
								}

								if (incomingBranch != null && incomingBranch.getStateCode() == null) {
									vutResults.add("[ERROR] Branch is missing required fields.   Status will be set to DATA_ENTRY");
									override_to_data_entry = true;
								}
								String err = Import.validateBranchID(M0016);
								if(err != null)
								{
									vutResults.add("[ERROR] Errors detected in Branch ID: " + err +".   Status will be set to DATA_ENTRY");
									override_to_data_entry = true;
								}
								// The branch lookup matches on branch id, state and provider, and
								// the first match is used. Otherwise the built branch is filled in
								// and saved further down.
								if (!override_to_data_entry) {
									Criteria bCQ = session.createCriteria(Branch.class);
									bCQ.add(Restrictions.eq("branchId",	M0016));
									bCQ.add(Restrictions.eq("stateCode", M0014));
									bCQ.add(Restrictions.eq("provider", incomingProvider));

									List<Branch> branchCol = bCQ.list();
									if (branchCol.size() > 0) {// there was one or more exact matches, just take the first one
										for (Branch branch : branchCol) {
											if (addResident == 0) {
												vutResults.add(MessageFormat.format("[BRANCH ESTABLISHED] {0} will be associated to {1}",topicModelName,AdminUtil.getSingleDisplayBranchName(branch)));
											}
											incomingBranch = branch;
											break;
										}
									} else { //no matches, add new Branch.
										incomingBranch.setBranchId(M0016);
										incomingBranch.setStateCode(M0014);
										if (addResident == 0) {
											vutResults.add(MessageFormat.format("[IMPORTED BRANCH] {0} will be associated to Branch: {1}",topicModelName,AdminUtil.getSingleDisplayBranchName(incomingBranch)));
										}
										incomingBranch.setCreateDate(new Date());
										incomingBranch.setCreateUser(currentUserId);
										
										saveBranchToDatabase = true;
									}
								} else {// can't get true values for branch ID or State
									vutResults.add("[ERROR] Branch is missing required fields.  Status will be set to DATA_ENTRY");
									override_to_data_entry = true;
								}
							}
						}
					}
				}						

				// Create a patient and compare their information against
				// patients already in the system

				boolean patientMatch = false;
				Patient incomingPatient = null;
				Patient existingPatient = null;
				try {
					incomingPatient = Import.buildPatientObject(xmlData,topicAnswers, topicAH);
				} catch (Exception e) {
					vutResults.add(MessageFormat.format("[IMPORT CANCELLED] Patient data is corrupt at {0}",e.getMessage()));
					vutResults.add(" ");
					tx.commit();
					session.close();
					continue;
				}

				// Verify the birth date is not a future date
				if (incomingPatient.getBirthDate().after(new Date())) {
					vutResults.add("[IMPORT CANCELLED] Patient birthdate is a future date: "+incomingPatient.getBirthDate());
					tx.commit();
					session.close();
					continue;
				}
				// Associate the patient with the agency
				incomingPatient.setProvider(incomingProvider);

				// Uses PatientUtil class
				patUtil.cacheLastNames(incomingProvider.getId());


				boolean savePatientToDatabase = false;
				ArrayList<Object> residentMatch = patUtil.residentMatchCriteria(incomingPatient, true);
				boolean avoidDupeAndStack = false;
				String matchedCriteria = "";
				// A null result means no existing patient matched. Such a patient has no earlier
				// assessments, so the duplicate check and record stacking are skipped further
				// down.
				if (residentMatch == null) {// no matches found
					avoidDupeAndStack = true;
					// newPatWarning true adds new patients without asking. Otherwise addResident
					// decides: 1 adds the patient, 0 pauses to ask, 2 skips the file.
					if (newPatWarning == false) {
						if (addResident == 1) {
							incomingPatient.setCreateDate(new Date());
							incomingPatient.setCreateUser(currentUserId);
							
							savePatientToDatabase = true;
							vutResults.add("[IMPORTED PATIENT] "+ incomingPatient.getFullName() + " will be imported into the system.");
							// This is reset so that the next file starts a first pass again.
							addResident = 0;
						} else if (addResident == 0) {

							residentMessage = "A new patient is being added to "	+ AdminUtil.getSingleDisplayProviderName(incomingProvider) + ".  Continue with the import of "+ incomingPatient.getFullName() + "?";
							isFinished = false;
							// With no match and no standing permission, the run stops here so the
							// caller can ask the user; isFinished is false and the exception
							// carries residentMessage. The outer catch closes the zip file and
							// rethrows with the same message.
							tx.commit();
							session.close();
							throw new InterruptedException(residentMessage);
						} else if (addResident == 2) {
							vutResults.add("[IMPORT CANCELLED] This patient will not be added to the system at the user's request.");
							vutResults.add(" ");
							addResident = 0;
							tx.commit();
							session.close();
							continue;
						}
					} else {
						incomingPatient.setCreateDate(new Date());
						incomingPatient.setCreateUser(currentUserId);
						
						savePatientToDatabase = true;
						vutResults.add("[IMPORTED PATIENT] "+ incomingPatient.getFullName()	+" will be imported into the system.");


					}



				} else {// matches patient
					// Match list layout as used here: index 0 is the patient id, index 1 an
					// Integer where 1 means a full match, and index 3 the matched criteria text.
					String patientID = (String) residentMatch.get(0);
					matchedCriteria = (String) residentMatch.get(3);
					existingPatient = new PatientDAO().find(patientID);
					patientMatch = true;

				}
				org.ifmc.qms.topic.Topic topicModel = Import.getTopicModel(topicModelName, internalVersion);
				TopicExport incomingTopicExport = Import.createTopicLTFromModel(topicModel);


				if (patientMatch) {
					// Any value other than 1 is a partial match. It is logged, but the existing
					// patient is still used.
					if (((Integer) residentMatch.get(1)).intValue() != 1) {
						String name = incomingPatient.getFirstName() + " "	+ incomingPatient.getLastName();
						if ("".equals(incomingPatient.getFirstName())) {
							name = incomingPatient.getLastName();
						}
						vutResults.add(MessageFormat.format("[Patient Match] {0} has been partially matched to an existing record {1} and will be used to import the assessment.",name, matchedCriteria));
					}
					incomingPatient = existingPatient;
				}
				incomingTopicExport.setPatient(incomingPatient);
				incomingTopicExport.setName(topicModelName);
				
				// The previous status is static state from validation. It is reset right after
				// reading so that it cannot carry over to the next file.
				String status = VUTResults.getPreviousStatus();
				VUTResults.resetPreviousStatus();
				if(status.equalsIgnoreCase("EXPORT_READY") && markExported)
					status = "EXPORTED";

				// These two edits force COMPLETE. The check runs after the EXPORTED mapping, so
				// they win over markExported.
				if (vr.getEdits().contains(VUTResults.UNDER_18_EDIT)) {
					status  = "COMPLETE";
					vutResults.add("[ATTENTION] Patient is under 18 years of age, setting status to COMPLETE");
				} else if (vr.getEdits().contains(VUTResults.PRIVATE_PAY_EDIT)) {
					status  = "COMPLETE";
					vutResults.add("[ATTENTION] Payment type is Private Pay, setting status to COMPLETE");
				}
				
				// Report assessments imported with the OUTDATED status
				if (status.equalsIgnoreCase("OUTDATED") ) {
					vutResults.add("[OUTDATED]: The M0090_INFO_COMPLETED_DT is 1096\u00a0days old or greater than\u00a0the current date. This assessment has been imported with a status of OUTDATED.");
				}
				
				incomingTopicExport.setStatus(status);

				// The new patient and branch are saved and committed before the stateless session
				// below inserts the topic that refers to them.
				if (savePatientToDatabase) {
					session.save(incomingPatient);
					// Add the new patient to the last name cache
					patUtil.addToCache(incomingPatient);
				}
				if (saveBranchToDatabase){
					session.save(incomingBranch);
				}

				// Pad the correction number to two digits
				String correctionNumber = xmlData.getProperty("CORRECTION_NUM");
				// A single digit is padded, e.g. "3" becomes "03"; two digits stay as they are.
				if (correctionNumber.length() == 1)
					correctionNumber = "0" + correctionNumber;
				incomingTopicExport.setCorrectionNumber(correctionNumber);
				// Get the rfa as recorded in the M0100_ASSMT_REASON
				incomingTopicExport.setTopicReason(xmlData.getProperty("M0100_ASSMT_REASON", ""));



				// Set up the assessment determination info
				Set<AssessmentDetermination> incomingAD = Import.buildAssessmentDetermination(xmlData, specVersion);
				Import.setEffectiveDate(xmlData, incomingTopicExport, incomingAD);

				// Commit and close this session
				if (monitor.isCanceled()){
					tx.rollback();
					session.close();
					break;
				}

				tx.commit();
				session.close();

				///////////////////////////////////////////////////////////////
				//				Check for dupes				     //
				//////////////////////////////////////////////////////////////
				// create a stateless session
				StatelessSession ss = session.getSessionFactory().openStatelessSession();
				Transaction sst = ss.beginTransaction();
				if (monitor.isCanceled()) {
					sst.commit();
					ss.close();
					break;
				}
				boolean saveTopic = false;
				if(avoidDupeAndStack)
					saveTopic = true;
				else {
					// A null result means no matching record and the topic is saved. An empty
					// string means a duplicate and it is not saved. Any other value is the id of
					// the record to stack onto, kept as origId.
					String stackDupeCheck = TopicExport.duplicateAsmnt(incomingTopicExport,Topic.getLongDescFromNumber(xmlData.getProperty("M0100_ASSMT_REASON","")),ss);
					if(stackDupeCheck == null)
						saveTopic = true;
					else if(stackDupeCheck.length() == 0) {
						vutResults.add(MessageFormat.format("[DUPLICATE ASSESSMENT] {0} has been matched to an existing record and cannot be imported.",incomingTopicExport.getName()));
						saveTopic = false;
					} else if(stackDupeCheck.length() > 0) {
						incomingTopicExport.setOrigId(stackDupeCheck);
						saveTopic = true;
					}
				}

				if(saveTopic)
				{
					///////////////////////////////////////////////////
					//   process single record insert                //
					//////////////////////////////////////////////////

					Topic incomingTopic = Import.createTopicFromTopicLT(incomingTopicExport);

					// Set up the abstractor object used by this topic
					incomingTopic.setAbstractor(AdminUtil.getLoggedInUser().getId());


					if(incomingBranch != null)
					{
						// Set up the branch object
						incomingTopic.setBranch(incomingBranch);
					}

					// Set up the answers object used by this topic
					Import.buildAnswers(xmlData, topicAnswers, topicModel, specVersion);

					Import.setEffectiveDate(xmlData, incomingTopicExport, incomingAD);

					Import.setSocRoc(xmlData, incomingTopic);
					Date targetDate = Import.calcTargetDate(incomingAD);

					// Set the target date
					incomingTopic.setTargetDate(targetDate);

					incomingTopic.setAssessmentDetermination(incomingAD);

					incomingTopic.setAnswers(topicAnswers);
					incomingTopic.setAssessmentHistory(topicAH);

					incomingTopic.setAssessmentDetermination(incomingAD);
					// The measure is the part of the name before " - ", padded to two digits, e.g.
					// "1 - ..." becomes "01".
					String topicMeasure = incomingTopic.getName().split(" - ")[0];
					if(topicMeasure.length() == 1)
						topicMeasure = "0"+topicMeasure;
					incomingTopic.setTopicMeasure(topicMeasure);

					incomingTopic.setHippsValue(xmlData.getProperty("SUBM_HIPPS_CODE", ""));
					incomingTopic.setHippsVersion(xmlData.getProperty("SUBM_HIPPS_VERSION", ""));

					// Branch problems found above override whatever status the topic was given.
					if(override_to_data_entry)
						incomingTopic.setStatus("DATA_ENTRY");

					incomingTopic.setCreateDate(new Date());

					incomingTopic.setCreateUser(currentUserId);

					// The topic is inserted first because the LT rows below take
					// incomingTopic.getId().
					ss.insert(incomingTopic);

					AnswerLT aLT = null;
					// Only answers with a non-empty name get an LT row; the same rule applies to
					// history and determinations below.
					for(Answer ans : incomingTopic.getAnswers()){
						if (ans.getName()!=null && ans.getName().length()>0){
							aLT = new AnswerLT(); 
							aLT.setDescription(ans.getDescription());
							aLT.setName(ans.getName());
							aLT.setParentQuestionCode(ans.getParentQuestionCode());
							aLT.setQuestionCode(ans.getQuestionCode());
							aLT.setRowId(ans.getRowId());
							aLT.setTopicId(incomingTopic.getId());

							ss.insert(aLT);
						}
					}
					AssessmentHistoryLT ahLT = null;
					for(AssessmentHistory ans : incomingTopic.getAssessmentHistory()){
						if (ans.getName()!=null && ans.getName().length()>0){
							ahLT = new AssessmentHistoryLT(); 
							ahLT.setDescription(ans.getDescription());
							ahLT.setName(ans.getName());
							ahLT.setType(ans.getType());
							ahLT.setQuestionCode(ans.getQuestionCode());
							ahLT.setTopicId(incomingTopic.getId());
							ss.insert(ahLT);
						}
					}
					AssessmentDeterminationLT adLT = null;
					for(AssessmentDetermination ans : incomingTopic.getAssessmentDetermination()){
						if (ans.getName()!=null && ans.getName().length()>0){
							adLT = new AssessmentDeterminationLT(); 
							adLT.setDescription(ans.getDescription());
							adLT.setName(ans.getName());
							adLT.setQuestionCode(ans.getQuestionCode());
							adLT.setTopicId(incomingTopic.getId());

							ss.insert(adLT);
						}
					}
					importCount++;
					vutResults.add(MessageFormat.format("[IMPORTED ASSESSMENT] {0} has been imported successfully.",incomingTopicExport.getName()));
					// Stacking only applies to matched patients; new patients never reach the
					// duplicate check.
					if(!avoidDupeAndStack)
						TopicExport.stackRecords(incomingTopicExport, ss);
				}
				// Add the messages to the vutResults object
				vutResults.add(" ");
				if (monitor.isCanceled()) {
					sst.rollback();
					ss.close();
					break;
				}
				sst.commit();
				ss.close();
			}

			// Clear out the progress bar
			monitor.done();
			// End the import if it was cancelled
			if (monitor.isCanceled()) {

				// The cancel flag is set before throwing. The exception also passes through the
				// outer catch, which closes the zip file again and rethrows.
				isCancelled = true;

				vutResults.add("[IMPORT CANCELLED]");
				vutResults.add("");
				zipfile.close();

				throw new InterruptedException("Import was cancelled");
			}
			zipfile.close();

		} catch (Exception e) {
			try {
				if (zipfile != null)
					zipfile.close();
			} catch (IOException e1) {
			}
			e.printStackTrace();
			throw new InterruptedException(e.getMessage());
		}
	}




	/**
	 * Formats nine characters as an SSN, e.g. "123456789" becomes "123-45-6789". Characters after
	 * the ninth are dropped. Input shorter than nine characters, or null, is returned unchanged.
	 */
	public static String convertToSSN(String name){
		String ssn = "";
		try
		{
			String front = name.substring(0,3) + "-";
			String mid   = name.substring(3,5) + "-";
			String end   = name.substring(5,9);
			ssn = front + mid + end;
		}
		catch(Exception e)
		{
			// Return the value unchanged if it cannot be formatted
			return name;
		}

		return ssn;
	}

	public static int getLineNumber() {
		// Index 0 is getStackTrace and 1 is this method, so 2 is the caller's line.
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}

	private static boolean originalM0090_is_invalid(String originalM0090)
	{
		boolean m0090_is_invalid = false;

		// Only exactly eight characters are accepted. Non-lenient parsing rejects values such as
		// month 13 or day 32 instead of rolling them over.
		if (originalM0090.length() == 8) {
			// Check that the date is a real yyyyMMdd date
			try {
				SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
				SDF.setLenient(false);
				SDF.parse(originalM0090);
			} catch (Exception e) {
				m0090_is_invalid = true;
			}
		} else
			m0090_is_invalid = true;

		return m0090_is_invalid;
	}

}
