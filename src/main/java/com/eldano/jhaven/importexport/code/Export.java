package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.AnswerDAO;
import com.eldano.jhaven.dao.AssessmentHistoryLTDAO;
import com.eldano.jhaven.dao.PreviousExportDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.PreviousExport;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.util.FieldInfo;
import com.eldano.jhaven.importexport.util.FieldInfoFinder;
import com.eldano.jhaven.importexport.util.SortedProperties;
import com.eldano.jhaven.importexport.util.VUTUtil;
import com.eldano.qutf.topic.text.ICD10DiagnosisCodesFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.rcp.util.AppFeatureInfo;
import org.ifmc.qms.rcp.util.FeatureUtils;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Export {

    private static final String NOT_ANSWERED_VAL = "^";
    private static final String NOT_ASSESSED = "-";
    /**
     * Static and never reset in this class, so it counts successful XML and TXT records across all
     * Export instances. exportToXML reads it to decide whether a dummy entry is needed.
     */
    public static int expFileCount = 0; //Used to track total export files to prevent send of blank zip

    /**
     * Built once at class load and shared by all calls.
     */
    private static HashMap<String, ArrayList<String>> ICD9HM = buildICD9HM();
    private static HashMap<String, ArrayList<String>> ICD10HM = buildICD10HM();

    /**
     * These fields are dropped when the topic name starts with "XX -".
     */
    private static String[] nonExportableXXitems = {"M0040_PAT_MI",
            "M0040_PAT_SUFFIX",
            "M0050_PAT_ST",
            "M0060_PAT_ZIP",
            "M0063_MEDICARE_NUM",
            "M0063_MEDICARE_NA",
            "M0065_MEDICAID_NUM",
            "M0065_MEDICAID_NA",
            "M0014_BRANCH_STATE",
            "M0016_BRANCH_ID"};

    private static List<String> getXXNoExport() {
        return Arrays.asList(nonExportableXXitems);
    }

    /***************************************************************************
     * The function processFile takes the TopicLT object from the database and
     * using the OASIS topic model imports the topic model fields to a sorted
     * properties list.
     *
     * @param topicLT
     * @return Sorted properties list representing OASIS assessment ready for
     * export to TXT and XML
     *
     */
    public SortedProperties processFile(TopicExport topicLT) throws Exception {

        // Refresh TopicLT object to ensure latest data from DB (specifically birth date)
        refreshTopicLT(topicLT);

        // Order matters in this method because addToProp keeps the first non-blank value. Header
        // and date fields written before the answers take precedence over answers for the same
        // key. The steps after the answers use setProperty or remove, so they override what the
        // answers wrote.
        SortedProperties answerProp = new SortedProperties();

        // Get assessment history from TopicLT
        List<AssessmentHistoryLT> asmntHist = getAssessmentHistoryLT(topicLT);

        // Get list of fields not to carrot (^) if unanswered
        FieldInfoFinder FFP = new FieldInfoFinder(topicLT.getVersion());
        // Fields in this list get "" instead of "^" when unanswered.
        ArrayList<String> noCarrot = FFP.getNoCarrotList();

        // Retrieve History Provider
        Provider historyProvider = Topic.getHistoryProvider(asmntHist);

        // Set up manual items in Properties list to export
        setupPropHead(answerProp, topicLT, noCarrot, historyProvider);

        // Set admission date
        addAdmissionDateToProp(answerProp, topicLT);

        // Set discharge date
        addDischargeDateToProp(answerProp, topicLT);

        // Retrieve time period from topicLT object
        TimePeriod tp = getTimePeriodFromTopicLT(topicLT);

        // Retrieve appropriate assessment model from time period
        org.ifmc.qms.topic.Topic topicModel = getTopicModelFromTimePeriod(topicLT, tp);

        // Populate list with properties and answer values (^, 1, 0, etc)
        populateSortedPropertiesWithAnswers(answerProp, topicLT, asmntHist, topicModel, noCarrot);

        //Add updated birth date (getBirthDate from TopicLT object)
        Patient patientFromTopic = topicLT.getPatient();
        // Runs after the answers because M0066 comes from them in MM-dd-yyyy form. It also runs
        // before checkAndSetBirthDateNotAssessed, which compares the converted yyyyMMdd text.
        addAndFormatPatientBirthDate(answerProp, patientFromTopic);

        // Add M0018_PHYSICIAN_UK based on patient object value for UK imported from CSV
        addM0018UKAnswerFromPatient(answerProp, patientFromTopic);

        // Retrieve RFA type from assessment model
        String topicModelName = topicModel.getName();

        // Remove M0140/M0150 fields if not 1 or 3
        removeFieldsForRFA1And3(answerProp, topicModelName);

        // Carrot certain fields if M1000_DC_NONE_14_DA is 1
        setCertainFieldsToCarrot(answerProp, topicLT.getVersion());

        // Set Branch ID and State of assessment
        Branch topicBranch = topicLT.getBranch();
        // Runs after the answers so the branch record replaces any answered M0016/M0014, and a
        // null branch leaves the answered values. It also runs before removeInactiveFieldsRFAXX,
        // so the XX removals win.
        setBranchIDAndState(answerProp, topicBranch);

        // Remove inactive fields
        removeInactiveFieldsRFAXX(answerProp, topicLT);

        // Check Patient Birth Date
        checkAndSetBirthDateNotAssessed(answerProp);

        // Manually set certain fields (ie carrot other fields if skip logic dictates that)
        manuallySetAnswersForSkips(answerProp);

        // All exporters read from this one list, keyed by export field name.
        return answerProp;
    }

    private void addM0018UKAnswerFromPatient(SortedProperties prop, Patient patientFromTopic) {
        // Retrieve M0018_PHYSICIAN_UK (Patient NPI in patient record)
        String m0018UKAnswer = patientFromTopic.getNpi_na();

        // A null or empty NPI_NA leaves whatever the answers wrote. "UK" in any case becomes "1";
        // any other value is copied as is, replacing an answered value.
        if ((m0018UKAnswer != null) && (!(m0018UKAnswer.equals("")))) {
            // If M0018_PHYSICIAN_UK equals UK, set to 1
            if (m0018UKAnswer.equalsIgnoreCase("UK")) {
                m0018UKAnswer = "1";
            }

            // Set M0018_PHYSICIAN_UK value
            prop.setProperty("M0018_PHYSICIAN_UK", m0018UKAnswer);
        }
    }

    /**
     * Applied last, so these skip rules override every earlier value. M0100_ASSMT_REASON is read
     * without a default here and is expected to be set by now; reason codes are compared as
     * two-character text.
     */
    private void manuallySetAnswersForSkips(SortedProperties answerProp) {
        // If m1051 = 1, m1056 = ^
        if (answerProp.containsKey("M1051_PPV_RCVD_AGNCY")) {
            if (answerProp.getProperty("M1051_PPV_RCVD_AGNCY").equalsIgnoreCase("1")) {
                answerProp.setProperty("M1056_PPV_RSN_NOT_RCVD_AGNCY", NOT_ANSWERED_VAL);
            }
        }

        // If m0100 = 06-09, m0906 = ""
        if ((answerProp.getProperty("M0100_ASSMT_REASON").equalsIgnoreCase("06")) ||
                (answerProp.getProperty("M0100_ASSMT_REASON").equalsIgnoreCase("07")) ||
                (answerProp.getProperty("M0100_ASSMT_REASON").equalsIgnoreCase("08")) ||
                (answerProp.getProperty("M0100_ASSMT_REASON").equalsIgnoreCase("09"))) {
            if (answerProp.containsKey("M0906_DC_TRAN_DTH_DT")) {
                if (answerProp.getProperty("M0906_DC_TRAN_DTH_DT").equalsIgnoreCase(NOT_ANSWERED_VAL)) {
                    answerProp.setProperty("M0906_DC_TRAN_DTH_DT", "");
                }
            }
        }

        // If m0032_roc_dt_na != 1, must be 0
        if (!(answerProp.getProperty("M0032_ROC_DT_NA", "").equalsIgnoreCase("1"))) {
            // Anything other than "1", including a missing key, "^" or "", is exported as "0".
            answerProp.setProperty("M0032_ROC_DT_NA", "0");
        }

        // If uk = 1, npi field is blank
        if (answerProp.getProperty("M0018_PHYSICIAN_UK", "").equalsIgnoreCase("1")) {
            answerProp.setProperty("M0018_PHYSICIAN_ID", NOT_ANSWERED_VAL);
        }
    }

    /**
     * Works on the yyyyMMdd text from addAndFormatPatientBirthDate. Only an exact match becomes
     * eight dashes, the same form processBirthDate gives for submit code "-".
     */
    private void checkAndSetBirthDateNotAssessed(SortedProperties answerProp) {

        // Set birth date to not assessed if earlier than allowed value
        if (answerProp.getProperty("M0066_PAT_BIRTH_DT").equalsIgnoreCase("10000101")) {
            answerProp.setProperty("M0066_PAT_BIRTH_DT", "--------");
        }
    }

    /**
     * Two separate tests. An M0100 value of XX drops the branch fields, and a topic name starting
     * with "XX -" drops the whole nonExportableXXitems list, which includes them.
     */
    private void removeInactiveFieldsRFAXX(SortedProperties answerProp, TopicExport topicLT) {

        // If XX
        if (answerProp.getProperty("M0100_ASSMT_REASON", "").equalsIgnoreCase("XX")) {
            answerProp.remove("M0016_BRANCH_ID");
            answerProp.remove("M0014_BRANCH_STATE");
        }

        // If XX -
        if (topicLT.getName().startsWith("XX -")) {
            for (String field : getXXNoExport()) {
                answerProp.remove(field);
            }
        }
    }

    /**
     * P and N match in any case but are always written upper-case with "^" as the state. Any other
     * ID is copied together with the branch's state code.
     */
    private void setBranchIDAndState(SortedProperties answerProp, Branch topicBranch) {

        // If branch is not null, set Branch ID and State
        if (topicBranch != null) {
            // If Branch ID = P, set m0016 = P, m0014 = ^
            if (topicBranch.getBranchId().equalsIgnoreCase("P")) {
                answerProp.setProperty("M0016_BRANCH_ID", "P");
                answerProp.setProperty("M0014_BRANCH_STATE", NOT_ANSWERED_VAL);
                // else if Branch ID = N, set M0016 = N, M0014 = ^
            } else if (topicBranch.getBranchId().equalsIgnoreCase("N")) {
                answerProp.setProperty("M0016_BRANCH_ID", "N");
                answerProp.setProperty("M0014_BRANCH_STATE", NOT_ANSWERED_VAL);
            }
            // else set m0016 to branch ID from Topic Branch
            else {
                answerProp.setProperty("M0016_BRANCH_ID", topicBranch.getBranchId());
                answerProp.setProperty("M0014_BRANCH_STATE", topicBranch.getStateCode());
            }
        }
    }

    /**
     * Uses setProperty, so answered values are replaced. Only versions "10.6", "0.0" and "2.12"
     * are handled; for others the fields stay as answered.
     */
    private void setCertainFieldsToCarrot(SortedProperties answerProp, String topicVersion) {
        // If M1000_DC_NONE_14_DA  = 1, carrot M1005 to M1012E
        if (answerProp.containsKey("M1000_DC_NONE_14_DA")) {
            if (answerProp.getProperty("M1000_DC_NONE_14_DA").equalsIgnoreCase("1")) {
                if (topicVersion.equalsIgnoreCase("10.6")) {
                    answerProp.setProperty("M1005_INP_DISCHARGE_DT", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1005_INP_DSCHG_UNKNOWN", NOT_ANSWERED_VAL);

                    answerProp.setProperty("M1010_14_DAY_INP1_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1010_14_DAY_INP2_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1010_14_DAY_INP3_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1010_14_DAY_INP4_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1010_14_DAY_INP5_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1010_14_DAY_INP6_ICD", NOT_ANSWERED_VAL);

                    answerProp.setProperty("M1012_INP_PRCDR1_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1012_INP_PRCDR2_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1012_INP_PRCDR3_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1012_INP_PRCDR4_ICD", NOT_ANSWERED_VAL);

                    answerProp.setProperty("M1012_INP_NA_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1012_INP_UK_ICD", NOT_ANSWERED_VAL);
                } else if (topicVersion.equalsIgnoreCase("0.0") || topicVersion.equalsIgnoreCase("2.12")) {
                    answerProp.setProperty("M1011_14_DAY_INP1_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1011_14_DAY_INP2_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1011_14_DAY_INP3_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1011_14_DAY_INP4_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1011_14_DAY_INP5_ICD", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1011_14_DAY_INP6_ICD", NOT_ANSWERED_VAL);

                    answerProp.setProperty("M1011_14_DAY_INP_NA", NOT_ANSWERED_VAL);

                    answerProp.setProperty("M1005_INP_DISCHARGE_DT", NOT_ANSWERED_VAL);
                    answerProp.setProperty("M1005_INP_DSCHG_UNKNOWN", NOT_ANSWERED_VAL);
                }
            }
        }
    }

    /**
     * This is a prefix test on the model name, so any name beginning with "1" or "3" keeps these
     * fields.
     */
    private void removeFieldsForRFA1And3(SortedProperties answerProp, String topicModelName) {
        // M0150 fields are maintained for 1 and 3, else removed
        if (!topicModelName.startsWith("1") && !topicModelName.startsWith("3")) {
            answerProp.remove("M0150_CPAY_UK");
        }
        // M0140 fields are removed if not 1 or 3
        if (!topicModelName.startsWith("1") && !topicModelName.startsWith("3")) {
            answerProp.remove("M0140_ETHNIC_AI_AN");
            answerProp.remove("M0140_ETHNIC_ASIAN");
            answerProp.remove("M0140_ETHNIC_BLACK");
            answerProp.remove("M0140_ETHNIC_HISP");
            answerProp.remove("M0140_ETHNIC_NH_PI");
            answerProp.remove("M0140_ETHNIC_WHITE");
        }
    }

    private void populateSortedPropertiesWithAnswers(SortedProperties answerProp, TopicExport topicLT, List<AssessmentHistoryLT> asmntHist, org.ifmc.qms.topic.Topic topicModel, ArrayList<String> noCarrot) {
        // Retrieve answers from TopicLT and store in list
        AnswerDAO aDAO = new AnswerDAO();
        // Rows are fetched by topicId, and catalogAnswers groups them by question code in the
        // order returned.
        CriteriaQuery aCQ = new CriteriaQuery();
        aCQ.add(Restrictions.eq("topicId", topicLT.getId()));
        List<Answer> answers = null;
        try {
            answers = aDAO.find(aCQ);
        } catch (SearchException e) {
            e.printStackTrace();
        }
        HashMap<String, ArrayList<Answer>> catalogAnswers = catalogAnswers(answers);

        buildPropFromAnswers(answerProp, topicModel, noCarrot, catalogAnswers, topicLT);
    }

    /**
     * Returns null when the resource load fails; the exception is printed and logged by topic
     * name, not thrown. The period's start and end dates are expected to be XMLCalendar instances.
     */
    private org.ifmc.qms.topic.Topic getTopicModelFromTimePeriod(TopicExport topicLT, TimePeriod tp) {
        Map<String, org.ifmc.qms.topic.Topic> topicMap = new HashMap<String, org.ifmc.qms.topic.Topic>();
        org.ifmc.qms.topic.Topic topicModel = null;

        // Retrieve RFA type from topicLT object
        String asmntRFA = topicLT.getName();

        // Retrieve appropriate assessment model from time period
        PluginResourceManager prm = new PluginResourceManager();
        try {
            topicModel = prm.loadTopicResources(asmntRFA, ((XMLCalendar) tp.getStartDate()).getDate(),
                    ((XMLCalendar) tp.getEndDate()).getDate()).getTopic();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        topicMap.put(asmntRFA + tp.getVersion(), topicModel);

        // Log error if topic model not found
        if (topicModel == null) {
            LogUtils.log("Cannot find topic: " + asmntRFA, Export.class.getPackage().getName());
        }
        return topicModel;
    }

    /**
     * The period for the topic's own version is tried first, and only if none is found is one
     * chosen by target date. May return null after logging.
     */
    private TimePeriod getTimePeriodFromTopicLT(TopicExport topicLT) {
        // Retrieve target date from topicLT
        Date targetDate = topicLT.getTargetDate();

        // Retrieve time period map for current project
        Collection<TimePeriod> timePeriods = ProjectUtils.getTimePeriodsForCurrentProject(ProjectUtils.getCurrentProject().getName());

        // Retrieve model time period
        TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopicVersion(ProjectUtils.getCurrentProject().getName(), topicLT.getName(), topicLT.getVersion());
        // If topic model not chosen, retrieve appropriate time period
        if (tp == null) {
            tp = ProjectUtils.getTimePeriodForSelectedTopic(ProjectUtils.getCurrentProject().getName(), topicLT.getName(),
                    targetDate, timePeriods);
        }

        // Log error if time period not found
        if (tp == null) {
            LogUtils.log("Cannot find time period for: " + topicLT.getName() + ": " + targetDate, Export.class.getPackage().getName());
        }

        return tp;
    }

    /**
     * A new SimpleDateFormat is made per call because the class is not thread-safe. A missing
     * discharge date becomes "^". The value goes through addToProp without noCarrot, so an earlier
     * non-blank value for the key is kept.
     */
    protected void addDischargeDateToProp(SortedProperties answerProp, TopicExport topicLT) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date dischargeDate = topicLT.getDischargeDate();
        String dischargeDateStr = (dischargeDate != null ? sdf.format(dischargeDate) : NOT_ANSWERED_VAL);
        addToProp(answerProp, "DischargeDate", dischargeDateStr);
    }

    /**
     * A missing admission date becomes "-", not "^". An earlier non-blank value for the key is
     * kept, as with the discharge date.
     */
    protected void addAdmissionDateToProp(SortedProperties answerProp, TopicExport topicLT) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date admitDate = topicLT.getAdmitDate();
        String admitDateStr = (admitDate != null ? sdf.format(admitDate) : NOT_ASSESSED);
        addToProp(answerProp, "AdmitDate", admitDateStr);
    }


    /**************************************************************************
     * The functions below represent maintenance code used to support database
     * retrieval of objects.
     **************************************************************************/

    private void refreshTopicLT(TopicExport topicLT) {
        // refresh reloads the entity from the database, replacing unsaved in-memory changes. It
        // runs in its own transaction on the current session.
        Session s = null;
        try {
            s = new TopicDAO().getSessionFactory().getCurrentSession();
        } catch (HibernateException e) {
            e.printStackTrace();
        } catch (org.ifmc.qms.hibernate.HibernateException e) {
            e.printStackTrace();
        }
        Transaction t = s.beginTransaction();
        s.refresh(topicLT);
        t.commit();
    }

    /**
     * Returns null if the search fails.
     */
    private List<AssessmentHistoryLT> getAssessmentHistoryLT(TopicExport topicLT) {
        // Retrieve history from TopicLT object
        AssessmentHistoryLTDAO ahDAO = new AssessmentHistoryLTDAO();
        CriteriaQuery ahCQ = new CriteriaQuery();
        ahCQ.add(Restrictions.eq("topicId", topicLT.getId()));
        List<AssessmentHistoryLT> asmntHist = null;
        try {
            asmntHist = ahDAO.find(ahCQ);
        } catch (SearchException e) {
            e.printStackTrace();
        }
        return asmntHist;
    }

    /**
     * Builds an unsaved Topic shell from imported properties, with "" for missing keys. A non-null
     * selectedProvider is used as is, and STATE_CD, HHA_AGENCY_ID and NATL_PRVDR_ID are then
     * ignored. The version is derived from the M0090 completion date through SpecUtil.
     */
    public static Topic createTopicFromProp(Properties inputProp, Provider selectedProvider) {

        Topic topic = new Topic();
        topic.setCorrectionNumber(inputProp.getProperty("CORRECTION_NUM", ""));
        String rfa = inputProp.getProperty("M0100_ASSMT_REASON", "");
        String topicModelName = Topic.getLongDescFromNumber(rfa);
        topic.setName(topicModelName);
        topic.setVersion(SpecUtil.buildSpecVersion(inputProp.getProperty(
                "M0090_INFO_COMPLETED_DT", "")));

        Provider provider = null;
        if (selectedProvider == null) {
            provider = new Provider();
            provider.setFacilityStateCode(inputProp.getProperty("STATE_CD", ""));
            provider.setFacilityId(inputProp.getProperty("HHA_AGENCY_ID", ""));
            provider.setFacilityNationalProviderId(inputProp.getProperty(
                    "NATL_PRVDR_ID", ""));
        } else {
            provider = selectedProvider;
        }

        Patient patient = new Patient();
        patient.setProvider(provider);

        topic.setPatient(patient);

        topic.setHippsValue(inputProp
                .getProperty("SUBM_HIPPS_CODE", ""));
        topic.setHippsVersion(inputProp
                .getProperty("SUBM_HIPPS_VERSION", ""));

        return topic;
    }

    /***************************************************************************
     * The function exportToXML takes the assessment retrieved from the database
     * and converts it to the assessment XML structure, written as a new entry
     * of the zip stream.
     *
     * @param xmlOutputFile
     * @param exportData
     * @param count
     * @return Topic from export Queue
     *
     */
    public TopicExport exportToXML(ZipOutputStream xmlOutputFile, ExportData exportData, int count) throws InterruptedException {

        try {
            /*****************************************************************
             * Overhead Code
             *****************************************************************/
            Calendar calendar = new GregorianCalendar();
            Integer day, hour, minute, second;

            // Calendar.HOUR is the 12-hour clock and no part is zero-padded, so 3:07:09 on day 45
            // gives "45_379". The same text can recur within a day, so file names also rely on
            // count.
            day = calendar.get(Calendar.DAY_OF_YEAR);
            hour = calendar.get(Calendar.HOUR);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            String theTime = day.toString() + "_" + hour.toString()
                    + minute.toString() + second.toString();

            boolean continueWithThisExport = true; // Used to track if no errors occur

            /*****************************************************************
             * Parent
             *****************************************************************/
            SortedProperties prop = processFile(exportData.getTopic());
            Element root = new Element("ASSESSMENT");
            Document doc = new Document(root);
            Element a = null;

            FieldInfoFinder fif = new FieldInfoFinder(exportData.getTopic().getVersion());
            ArrayList<String> xmlList = fif.getXmlList();
            // Only fields of type Control or Asmt that are present in prop become elements, in
            // xmlList order, so removed fields produce no element.
            for (int i = 0; i < xmlList.size(); i++) {
                FieldInfo fi = fif.getFieldInfo(xmlList.get(i));
                if (fi != null) {
                    if (fi.getType().equalsIgnoreCase("Control")
                            || fi.getType().equalsIgnoreCase("Asmt")) {
                        if (prop.containsKey(fi.getName())) {
                            a = new Element(fi.getName());
                            String aText = prop.getProperty(fi.getName(), "");
                            a.setText(aText);
                            root.addContent(a);
                        }
                    }
                }
            }

            if (continueWithThisExport) {
                // Determine next file name
                Integer aNum = count + 1;
                // With count 0 and the time above the entry is "Assessment1_45_379.xml".
                String xmlFileName = "Assessment" + aNum.toString() + "_" + theTime + ".xml";
                //Open zip stream
                xmlOutputFile.putNextEntry(new ZipEntry(xmlFileName));

                XMLOutputter serializer = new XMLOutputter(Format
                        .getPrettyFormat().setTextMode(
                                Format.TextMode.PRESERVE));

                serializer.output(doc, xmlOutputFile);

                xmlOutputFile.closeEntry();

                // A failed history save is only printed. The entry is already in the zip and still
                // counts.
                PreviousExport pe = new PreviousExport();
                try {
                    pe.setTopicID(exportData.getTopic().getId());
                    pe.setExportRecord(exportData.getExportRecord());
                    PreviousExportDAO peDAO = new PreviousExportDAO();
                    peDAO.save(pe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Increment file counter to ensure blank zip files are not sent
                expFileCount++;

            } else {
                if (!continueWithThisExport) {
                    xmlOutputFile.closeEntry();
                }
            }
        } catch (Exception e) {
            // Because expFileCount spans calls, the dummy entry is added only when nothing
            // succeeded before this failure.
            if (expFileCount == 0) {
                // Add blank entry into EXP XML to ensure blank files not submitted
                addDummyEntry(xmlOutputFile);
            }
            try {
                // The zip stream is closed here, so the caller cannot add entries after a failure.
                xmlOutputFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            ByteArrayOutputStream baos = DataModelUtil.printStackTrace(e);
            // The stack trace text is appended to the message, since the InterruptedException is
            // built from text only.
            throw new InterruptedException(e.getMessage() + " - " + baos.toString());
        }
        return exportData.getTopic();
    }

    /***************************************************************************
     * The function exportSingleXML takes the single assessment selected from
     * the GUI and resident in the database, converts it to the assessment XML
     * structure and writes it to the given file.
     *
     * @param topicLT
     * @param xmlFileName
     * @return XML of the assessment as a string
     *
     */
    public static String exportSingleXML(TopicExport topicLT, String xmlFileName) {
        OutputStream xmlOutputFile = null;
        String ret = "";
        try {
            Export exportAssessment = new Export();
            Properties prop = exportAssessment.processFile(topicLT);

            Element root = new Element("ASSESSMENT");
            Document doc = new Document(root);
            Element a = null;
            FieldInfo fi = null;

            FieldInfoFinder fif = new FieldInfoFinder(topicLT.getVersion());
            ArrayList<String> xmlList = fif.getXmlList();
            for (int i = 0; i < xmlList.size(); i++) {
                fi = fif.getFieldInfo(xmlList.get(i));
                if (fi != null) {
                    if (fi.getType().equalsIgnoreCase("Control")
                            || fi.getType().equalsIgnoreCase("Asmt")) {
                        if (prop.containsKey(fi.getName())) {
                            a = new Element(fi.getName());
                            String aText = prop.getProperty(fi.getName(), "");
                            a.setText(aText);
                            root.addContent(a);
                        }
                    }
                }
            }

            // An existing file is deleted first. If that fails it is only logged, and
            // FileOutputStream then truncates the file anyway.
            File file = new File(xmlFileName);
            if (file.exists()) {
                if (!file.delete()) {
                    LogUtils.log("Unable to delete file Assessment.xml", "KH");
                }
            }

            xmlOutputFile = new FileOutputStream(xmlFileName);

            XMLOutputter serializer = new XMLOutputter(Format
                    .getPrettyFormat().setTextMode(Format.TextMode.PRESERVE));

            // The returned string uses the default compact format while the file is
            // pretty-printed, so the two differ in whitespace.
            XMLOutputter xmOut = new XMLOutputter();
            // ret is set before the file is written, so a failed write still returns the generated
            // XML. A failure before this point returns "".
            ret = xmOut.outputString(doc);

            serializer.output(doc, xmlOutputFile);

            xmlOutputFile.flush();

        } catch (Exception e) {
            LogUtils.log("Unable able to export assessment id=" + topicLT.getId() +
                            ".", VUTUtil.class.getPackage().getName(),
                    e);
            ExceptionHandler.handleException(e, true);
        } finally {
            if (xmlOutputFile != null) {
                try {
                    xmlOutputFile.close();
                } catch (IOException ioe) {
                    // Ignore
                }
                xmlOutputFile = null;
            }
        }
        return ret;
    }

    /***************************************************************************
     * The function exportToTXT takes the assessment retrieved from the database
     * and converts it to the fixed length TXT format.
     *
     * @param output
     * @param exportData
     * @param cnt
     * @return Topic from export Queue
     *
     */
    public TopicExport exportToTXT(Writer output, ExportData exportData, int cnt) throws InterruptedException {
        try {
            SortedProperties prop = processFile(exportData.getTopic());

            // The record starts as 3255 spaces. Each field overwrites its 1-based start..end
            // columns, and fields without a value stay as spaces.
            String chrLength = String.format("%-3255s", "");
            int startPoint, endPoint;

            FieldInfoFinder fif = new FieldInfoFinder(exportData.getTopic().getVersion());
            ArrayList<String> xmlList = fif.getXmlList();
            // Unlike the XML export, every field with a FieldInfo is placed, whatever its type.
            for (int i = 0; i < xmlList.size(); i++) {
                FieldInfo fi = fif.getFieldInfo(xmlList.get(i));
                if (fi != null) {
                    // Start and end must parse as integers; a NumberFormatException aborts the
                    // whole record through the catch below.
                    startPoint = Integer.parseInt(fi.getStart());
                    endPoint = Integer.parseInt(fi.getEnd());

                    String finalVal = prop.getProperty(fi.getName(), "");

                    chrLength = replaceCharAt(chrLength, startPoint - 1, endPoint, finalVal);
                }
            }

            // Each record ends with "%" and the platform line separator.
            output.write(chrLength + "%" + System.getProperty("line.separator"));

            PreviousExport pe = new PreviousExport();
            try {
                pe.setTopicID(exportData.getTopic().getId());
                pe.setExportRecord(exportData.getExportRecord());
                PreviousExportDAO peDAO = new PreviousExportDAO();
                peDAO.save(pe);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Increment file counter to ensure blank zip files are not sent
            expFileCount++;

        } catch (Exception e) {
            try {
                // The writer is closed before rethrowing, so no further records can go to it; only
                // the exception message is kept.
                output.close();
            } catch (IOException ex) {
                // Ignore
            }
            throw new InterruptedException(e.getMessage());
        }
        return exportData.getTopic();
    }

    /***************************************************************************
     * The function exportSingleTXT takes the assessment retrieved from the GUI
     * and resident in the database and converts it to the fixed length TXT
     * format.
     *
     * @param topicLT
     * @param addPercent - indicates if a "%" is appended to the record
     * @param overrideVersion - ver passed in regardless of topic ver
     * @return String
     *
     */
    public String exportSingleTXT(TopicExport topicLT, boolean addPercent, String overrideVersion) throws InterruptedException {
        // Errors are printed and "" is returned.
        String output = "";
        try {
            SortedProperties prop = processFile(topicLT);

            String chrLength = String.format("%-3255s", "");
            int startPoint, endPoint;

            FieldInfoFinder fif = new FieldInfoFinder(topicLT.getVersion());
            ArrayList<String> xmlList = fif.getXmlList();
            for (int i = 0; i < xmlList.size(); i++) {
                FieldInfo fi = fif.getFieldInfo(xmlList.get(i));
                if (fi != null) {
                    startPoint = Integer.parseInt(fi.getStart());
                    endPoint = Integer.parseInt(fi.getEnd());

                    String finalVal = prop.getProperty(fi.getName(), "");
                    // A non-empty overrideVersion replaces only SPEC_VRSN_CD; an empty one keeps
                    // the topic's spec version.
                    if (fi.getName().equalsIgnoreCase("SPEC_VRSN_CD") && overrideVersion.length() > 0) {
                        finalVal = overrideVersion;
                    }
                    chrLength = replaceCharAt(chrLength, startPoint - 1, endPoint,
                            finalVal);
                }
            }
            output = chrLength + (addPercent ? "%" : "") + System.getProperty("line.separator");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /***************************************************************************
     * The function setupPropHead is specifically to handle manual import of
     * fields not currently populated on the topic screen from the database or
     * another means not related to direct QTF diagramming mapping.
     *
     * @param prop
     * @param topicLT
     * @param noCarrot
     * @param historyProvider
     *
     */
    public static void setupPropHead(SortedProperties prop, TopicExport topicLT, ArrayList<String> noCarrot, Provider historyProvider) {
        /*************************************
         * Add fields manually to the list
         *************************************/
        addToProp(prop, "ASMT_SYS_CD", "OASIS", noCarrot); //B0000_01

        // Set transaction type
        String TTC = "1";
        // If corrected assessment
        if (Integer.parseInt(topicLT.getCorrectionNumber()) > 0) {
            // The correction number must be numeric text; any value above 0 marks a correction.
            TTC = "2";
        }
        // If most recent assessment is XX
        if (topicLT.getName().startsWith("XX")) {
            // An XX topic gives "3" even when it is also a correction.
            TTC = "3";
        }
        addToProp(prop, "TRANS_TYPE_CD", TTC, noCarrot); //B0000_02

        // The code is the text before the first " - " in the topic name, prefixed with "0" unless
        // it is XX; a name starting "9 - " gives "09". A name without " - " is used whole.
        String topicCD = topicLT.getName().split(" - ")[0];
        if (!topicCD.equalsIgnoreCase("XX")) {
            topicCD = "0" + topicCD;
        }
        addToProp(prop, "ITM_SBST_CD", topicCD, noCarrot); // N/A

        String specVersion = SpecUtil.getSpecVersion(topicLT.getVersion());
        String itemSetVersionCode = SpecUtil.getItemSetVersionCode(specVersion);
        addToProp(prop, "ITM_SET_VRSN_CD", itemSetVersionCode, noCarrot); // B0000_03
        addToProp(prop, "SPEC_VRSN_CD", specVersion, noCarrot); // B0000_04

        String correctionNumber = topicLT.getCorrectionNumber();
        // One-digit numbers are padded, so "3" becomes "03"; longer values pass unchanged.
        if (correctionNumber.length() == 1) {
            correctionNumber = "0" + correctionNumber;
        }
        addToProp(prop, "CORRECTION_NUM", correctionNumber, noCarrot); // B0000_05

        String providerStCD = historyProvider.getFacilityStateCode();
        // AS, GU and MP are reported under HI.
        if (providerStCD.equalsIgnoreCase("AS") || providerStCD.equalsIgnoreCase("GU") || providerStCD.equalsIgnoreCase("MP")) {
            providerStCD = "HI";
        }
        addToProp(prop, "STATE_CD", providerStCD, noCarrot); // B0000_06
        addToProp(prop, "HHA_AGENCY_ID", historyProvider.getFacilityId(), noCarrot); // B0000_07
        addToProp(prop, "NATL_PRVDR_ID", historyProvider.getFacilityNationalProviderId(), noCarrot); // B0000_08

        addToProp(prop, "SFW_ID", "521230861", noCarrot); // B0000_09A
        addToProp(prop, "SFW_NAME", "CMS", noCarrot); // B0000_09B
        addToProp(prop, "SFW_EMAIL_ADR", "help@software-vendor.example", noCarrot); // B0000_09C
        addToProp(prop, "SFW_PROD_NAME", ProjectUtils.getCurrentProject().getName(), noCarrot); // B0000_09D
        Map<String, AppFeatureInfo> listOfFeatureInfo = FeatureUtils.getXMLFeatureInfo();
        Set<String> keys = listOfFeatureInfo.keySet();
        String version = "";
        // Map iteration order decides the result: the last entry whose display flag is not "no"
        // supplies the version. An empty map leaves "", which addToProp turns into "" or "^".
        for (String key : keys) {
            AppFeatureInfo featureInfo = listOfFeatureInfo.get(key);
            if (!StringUtils.equalsIgnoreCase(featureInfo.getDisplayFlag(), "no")) {
                version = featureInfo.getFeatureVersion();
            }
        }
        addToProp(prop, "SFW_PROD_VRSN_CD", version, noCarrot); // B0000_10A
        keys.clear();
        keys = null;
        listOfFeatureInfo.clear();
        listOfFeatureInfo = null;

        addToProp(prop, "ACY_DOC_CD", NOT_ANSWERED_VAL, noCarrot); // 0000_10B

        // HIPPS fields are added only for codes other than XX and 06 to 09, and only when both
        // value and version are non-null.
        if (!topicCD.equalsIgnoreCase(
                "XX") && !topicCD.equalsIgnoreCase(
                "09") && !topicCD.equalsIgnoreCase(
                "08") && !topicCD.equalsIgnoreCase(
                "07") && !topicCD.equalsIgnoreCase(
                "06"))// B0000_16 and B0000_17 (Subm HIPPS code information)
        {
            if (topicLT.getHippsValue() != null && topicLT.getHippsVersion() != null) {
                addToProp(prop,
                        "SUBM_HIPPS_CODE",
                        topicLT.getHippsValue(), noCarrot);
                addToProp(prop,
                        "SUBM_HIPPS_VERSION",
                        topicLT.getHippsVersion(),
                        noCarrot);
            }
        }
    }

    /**
     * Without noCarrot the value is stored as given, so it must be non-null; Properties, like
     * Hashtable, rejects null values.
     */
    private static void addToProp(Properties prop, String fieldName, String value) {
        addToProp(prop, fieldName, value, null);
    }

    /**
     * Rule for every writer of the property list: a key that already holds a real value is never
     * replaced here. It is overwritten only when it holds "^" or "", or "0" for fields whose name
     * contains M0110. So the first non-blank write wins, which is why later steps that must win
     * use setProperty or remove directly. With noCarrot given, a null or empty value on a new key
     * is stored as "" for fields in noCarrot and as "^" for all others.
     */
    private static void addToProp(Properties prop, String fieldName, String value, ArrayList<String> noCarrot) {
        // Adds value to properties file but handles null and carrot values differently if needed
        // If fieldname does not contain noCarrot and its answered value, add value as is
        if (noCarrot != null) {
            if (!prop.containsKey(fieldName)) {
                if ((value == null) || (value.length() == 0)) {
                    if (noCarrot.contains(fieldName)) {
                        prop.setProperty(fieldName, "");
                    } else {
                        prop.setProperty(fieldName, NOT_ANSWERED_VAL);
                    }
                } else {
                    prop.setProperty(fieldName, value);
                }
            } else if (prop.getProperty(fieldName).equalsIgnoreCase(NOT_ANSWERED_VAL) || prop.getProperty(fieldName).equalsIgnoreCase("")
                    || (prop.getProperty(fieldName).equalsIgnoreCase("0") && fieldName.contains("M0110")
                    && (!fieldName.equalsIgnoreCase(NOT_ANSWERED_VAL) || fieldName.length() > 0))) {
                prop.setProperty(fieldName, value);
            }
        } else {
            if (!prop.containsKey(fieldName)) {
                prop.setProperty(fieldName, value);
            } else if (prop.getProperty(fieldName).equalsIgnoreCase(NOT_ANSWERED_VAL) || prop.getProperty(fieldName).equalsIgnoreCase("")
                    || (prop.getProperty(fieldName).equalsIgnoreCase("0") && fieldName.contains("M0110")
                    && (!fieldName.equalsIgnoreCase(NOT_ANSWERED_VAL) || fieldName.length() > 0))) {
                prop.setProperty(fieldName, value);
            }
        }
    }

    /***************************************************************************
     * The functions processDate and processBirthDate take the date entered via
     * the QTF diagrammer in a string format of MM-dd-yyyy and convert it to the
     * CMS specified format respectively: either yyyyMMdd or yyyyMM.
     *
     * @param input
     * @return String representation of date
     *
     */
    private static String processDate(String input) {
        // Expects MM-dd-yyyy; "03-07-2015" gives "20150307". Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and spaces are removed after joining.
        String[] date = input.split("-");
        String MM = date[0];
        String dd = date[1];
        String yyyy = date[2];

        return (yyyy + MM + dd).replace(" ", "");
    }

    /**
     * Submit code "-" returns eight dashes without reading the input. S gives yyyyMMdd, D gives
     * yyyyMM and M gives yyyy, so "03-07-1950" with D gives "195003". Any other code gives "".
     * An input that is not MM-dd-yyyy, such as "^" for an unanswered date, is returned as it is.
     */
    private static String processBirthDate(String input, String BSC) throws IndexOutOfBoundsException {
        if (BSC.equalsIgnoreCase("-")) {
            return "--------";
        }

        String[] date = input.split("-");
        if (date.length < 3) {
            return input;
        }
        String MM = date[0];
        String dd = date[1];
        String yyyy = date[2];

        String ret = "";

        if (BSC.equalsIgnoreCase("S")) {
            ret = yyyy + MM + dd;
            ret = ret.replace(" ", "");
        } else if (BSC.equalsIgnoreCase("D")) {
            ret = yyyy + MM;
            ret = ret.replace(" ", "");
        } else if (BSC.equalsIgnoreCase("M")) {
            ret = yyyy;
            ret = ret.replace(" ", "");
        }

        return ret;
    }

    /**
     * Goes through addToProp without noCarrot, so an existing non-blank value is kept.
     */
    private static void addBlankToProp(Properties prop, String exportName, ArrayList<String> noCarrot) {
        if (noCarrot.contains(exportName))

        {
            addToProp(prop, exportName, "");
        } else {
            addToProp(prop, exportName, NOT_ANSWERED_VAL);
        }
    }

    /***************************************************************************
     * The function buildPropFromAnswers takes the PROP list and the topic
     * model as well as a hash map of answers which, in some questions, were
     * pulled from another table (provider or patient) and imports them to
     * the PROP list.
     *
     * @param prop
     * @param model
     * @param noCarrot
     * @param catalogAnswers
     * @param topicLT
     *
     */
    private static void buildPropFromAnswers(SortedProperties prop, org.ifmc.qms.topic.Topic model, ArrayList<String> noCarrot, HashMap<String, ArrayList<Answer>> catalogAnswers, TopicExport topicLT) {
        ArrayList<String> NAUK = new ArrayList<String>();
        HashMap<String, String> icdNameLookup = new HashMap<String, String>();

        EList<Category> cat = model.getCategory();
        // Enumerate list of categories
        for (Category c : cat) {
            EList<Question> ques = c.getQuestion();
            // Enumerate list of questions
            for (Question question : ques) {
                // Declare list of topic answers
                ArrayList<Answer> topicAnsList = new ArrayList<Answer>();

                // Retrieve the question name
                String qName = question.getName();

                // M0140 is skipped for every model whose name does not start with "1" or "3",
                // which includes XX; M0150 is skipped only for XX. removeFieldsForRFA1And3 later
                // drops M0150_CPAY_UK for the other models as well.
                if (model.getName().startsWith("XX") && qName.contains("M0140")) {
                    continue;
                } else if (!model.getName().startsWith("1") && !model.getName().startsWith("3") && qName.contains("M0140")) {
                    continue;
                } else if (model.getName().startsWith("XX") && qName.contains("M0150")) {
                    continue;
                }
                // If catalogAnswers contains the question name, set topicAnsList to appropriate list of answers that are derived from assessment
                if (catalogAnswers.containsKey(qName)) {
                    topicAnsList = catalogAnswers.get(qName);
                }

                // Retrieve the answer list for this question
                EList<org.ifmc.qms.datamodel.Answer> ansList = question
                        .getAnswer();
                // Retrieve the display type
                Display display = question.getDisplayType();

                // Questions without answer options are free-text or date fields, and only the
                // first stored row is used.
                if (ansList.size() == 0) {
                    // IC Code: If a question does not have an associated answer but
                    // does have an associated export name
                    if (question.getExportName() != null) {
                        String questionName = question.getExportName();

                        boolean date = false;

                        // If it is a date value
                        if (display.getValue() == 17
                                || display.getValue() == 3 // Calendar Month/Year
                                || display.getValue() == 18) {
                            date = true;
                        }
                        // If topicAnsList has a value for this question, retrieve it and process it
                        if ((topicAnsList != null) & (topicAnsList.size() > 0)) {

                            Answer getAns = topicAnsList.get(0);
                            String getAnsVal = getAns.getName();

                            // Blank if only spaces or only non-breaking spaces
                            if ((getAnsVal.replace(" ", "").equalsIgnoreCase("")) || (getAnsVal.replace("\u00a0", "").equalsIgnoreCase(""))) {
                                addBlankToProp(prop, questionName, noCarrot);
                                continue;
                            }

                            if (getAns != null) {
                                // If processing SSN, remove all '-'
                                if (questionName.equalsIgnoreCase("M0064_SSN")) {
                                    // The dash-free SSN is written first, and the generic write
                                    // below for the same field then leaves it alone, because
                                    // addToProp keeps an existing non-blank value. For example
                                    // "123-45-6789" is stored as "123456789".
                                    addToProp(prop, question.getExportName(), getAnsVal.replace("-", ""));
                                }
                                // Check if display type dictates value is a date
                                if (date) {
                                    // If processDate fails, for example on a value with fewer than
                                    // three dash-separated parts, the raw text is stored instead.
                                    try
                                    {
                                        addToProp(prop, questionName,
                                                processDate(getAnsVal));
                                    } catch (Exception e) {
                                        // Not a date, add value to prop
                                        System.out.println("Error parsing field " + questionName + " : " + getAnsVal);
                                        e.printStackTrace();
                                        addToProp(prop, questionName,
                                                getAnsVal);
                                        continue;
                                    }
                                } else {
                                    addToProp(prop, questionName, getAnsVal);
                                }
                            }

                            // If question should not be carroted (^) if left blank, add to prop
                        } else if (noCarrot.contains(question
                                .getExportName())) {
                            addToProp(prop, questionName,
                                    "");
                            // Add field to prop with carrot unless no carrot indicated
                        } else {
                            addToProp(prop, questionName,
                                    NOT_ANSWERED_VAL);
                        }
                    }
                    // If percent, currency, whole-number, or yes/no question
                } else {
                    boolean check = false;
                    if (display.getValue() == 1) // percent display type (MASK_STYLE_PERCENT)
                    {
                        check = true;
                    } else if (display.getValue() == 15) // "Currency" display type (MASK_STYLE_REALTERC)
                    {
                        check = true;
                    } else if (display.getValue() == 21) // "Whole Number" display type (MASK_STYLE_NUMQ)
                    {
                        check = true;
                    }

                    // noAns is shared by all options of this question. Once an option's export
                    // name is in noCarrot and noAns is not "0", it becomes "" and stays "" for the
                    // remaining options too. Count-style fields (check) always keep "0".
                    String noAns = NOT_ANSWERED_VAL;

                    if (check) {
                        noAns = "0";
                    }
                    // For each reader answer
                    for (org.ifmc.qms.datamodel.Answer answerItem : ansList) {
                        EList<Question> icdList = answerItem.getQuestion();

                        if ((icdList != null) && (icdList.size() > 0)) {
                            for (Question icdQuestion : icdList) {
                                if (icdQuestion.getLookup() != null) {
                                    String version = topicLT.getVersion();

                                    if (icdQuestion.getLookup().equalsIgnoreCase("icd9_diagnosis") || icdQuestion.getLookup().equalsIgnoreCase("icd9_procedures")) {
                                        // From here topicAnsList holds the ICD sub-question's
                                        // rows. That replacement carries into the answered check
                                        // below and into the later options of this question.
                                        topicAnsList = catalogAnswers.get(icdQuestion.getName());
                                        // Remembered so the NA/UK pass at the end can find rows
                                        // stored under the sub-question's name rather than under
                                        // the parent's.
                                        icdNameLookup.put(qName, icdQuestion.getName());
                                        boolean icd9ProcedureCode = false;
                                        if (icdQuestion.getLookup().equalsIgnoreCase("icd9_procedures")) {
                                            icd9ProcedureCode = true;
                                        }
                                        // The list is indexed by Answer.getRowId(), so its order
                                        // decides which field a row lands in. qName must be a key
                                        // of ICD9HM for the fill loops below.
                                        ArrayList<String> ICD9Names = ICD9HM.get(qName);
                                        if (topicAnsList != null) {
                                            for (Answer icdAns : topicAnsList) {
                                                // A row index outside the list or a code the
                                                // formatter rejects drops that row without notice;
                                                // its field is then filled blank by the loop below.
                                                try {
                                                    formatICD9(prop, icdAns.getName(), ICD9Names.get(icdAns.getRowId()), version, noCarrot, icd9ProcedureCode);
                                                } catch (Exception e) {
                                                    // Index of out bounds or null pointer (do nothing)
                                                }
                                            }
                                            // addBlankToProp does not replace a formatted code, so
                                            // this only fills fields that no row reached, with ""
                                            // or "^".
                                            for (int i = 0; i < ICD9Names.size(); i++) {
                                                addBlankToProp(prop, ICD9Names.get(i), noCarrot);
                                            }
                                        } else {
                                            for (int i = 0; i < ICD9Names.size(); i++) {
                                                addBlankToProp(prop, ICD9Names.get(i), noCarrot);
                                            }
                                        }
                                    } else if (icdQuestion.getLookup().equalsIgnoreCase("icd10_diagnosis")) {
                                        topicAnsList = catalogAnswers.get(icdQuestion.getName());
                                        icdNameLookup.put(qName, icdQuestion.getName());
                                        ArrayList<String> ICD10Names = ICD10HM.get(qName);
                                        if (topicAnsList != null) {
                                            for (Answer icdAns : topicAnsList) {
                                                try {
                                                    formatICD10(prop, icdAns.getName(), ICD10Names.get(icdAns.getRowId()), version, noCarrot);
                                                } catch (Exception e) {
                                                    // Index of out bounds or null pointer (do nothing)
                                                }
                                            }
                                            // Unlike the ICD-9 branch, keys already present are
                                            // skipped here even when they hold "" or "^".
                                            for (int i = 0; i < ICD10Names.size(); i++) {
                                                // If not already set, add blank to prop
                                                if (!prop.containsKey(ICD10Names.get(i))) {
                                                    addBlankToProp(prop, ICD10Names.get(i), noCarrot);
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < ICD10Names.size(); i++) {
                                                // If not already set, add blank to prop
                                                if (!prop.containsKey(ICD10Names.get(i))) {
                                                    addBlankToProp(prop, ICD10Names.get(i), noCarrot);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        String exportName = "";
                        // An option's own export name takes precedence over its question's.
                        if ((answerItem.getExportName() == null) || (answerItem.getExportName().length() == 0)) {
                            exportName = question.getExportName();
                        } else {
                            exportName = answerItem.getExportName();
                        }

                        // An option with no export name of its own and none from its question is
                        // not exported.
                        if ((exportName == null) || (exportName.length() == 0))
                        {
                            continue;
                        }

                        // If noCarrot contains export name and no sublist value answered
                        if (noCarrot.contains(exportName) && !noAns.equalsIgnoreCase("0")) {
                            // Set noAns = ""
                            noAns = "";
                        }

                        // Percent fields pass here even without rows, so each of their options
                        // gets noAns ("0") instead of a blank.
                        if (((topicAnsList != null) && (topicAnsList.size() > 0)) || display.getValue() == 1) // if either the assessment row has an entry for this field or percent field
                        {
                            if (topicAnsList == null) {
                                topicAnsList = new ArrayList<Answer>();
                            }

                            // Check for if answer was selected
                            boolean answered = false;
                            String answeredVal = "";

                            // Matching is case-insensitive and ignores a "|NA" suffix on the
                            // stored row. answeredVal keeps the suffix so the percent branch can
                            // see it.
                            for (Answer catAns : topicAnsList) {
                                // If question name matches answer name
                                if (answerItem.getName().equalsIgnoreCase(catAns.getName().replace("|NA", ""))) {
                                    answered = true;
                                    answeredVal = catAns.getName();
                                    break;
                                }
                            }

                            String val = answerItem.getName();
                            if (answered) {
                                // Count-style fields other than M0110 export "1" for the selected
                                // option, or "-" for a percent field whose row was stored with
                                // "|NA". All other fields export the option name itself.
                                if (check && (!exportName.contains("M0110"))) {
                                    if (display.getValue() == 1 && answeredVal.contains("|NA")) {
                                        val = NOT_ASSESSED;
                                    } else {
                                        val = "1";
                                    }
                                }

                                addToProp(prop, exportName, val);
                            }
                            // If answer was not selected, add 0 if a fully owned field, blank field if shared M0110
                            else {
                                addToProp(prop, exportName, noAns);
                            }
                        }
                        // If no reader to question: if question is a NA or UK field
                        else if (check && (qName.contains("_NA") || qName.contains("_UK"))) {
                            addToProp(prop, exportName, noAns);
                            // Recorded as "question#exportName" for the second pass, so neither
                            // name may contain '#'.
                            NAUK.add(qName + "#" + exportName);
                        }
                        // Else, insert blank value into prop if field not a "shared" field
                        else {
                            addBlankToProp(prop, exportName, noCarrot);
                        }
                    }
                }
            }
        }

        // Process any 0 fields that should be populated based on answer
        for (int i = 0; i < NAUK.size(); i++) {
            // Entries that do not split into two parts, or whose lookups fail, are skipped.
            try {
                String[] naukFields = NAUK.get(i).split("#");
                String naukField = naukFields[0];
                String expNaukField = naukFields[1];

                // The parent is the question name up to the first underscore; "M1011_NA" gives
                // "M1011". It is then mapped to the ICD sub-question name when one was recorded
                // above.
                String[] naukSplit = naukField.split("_");
                String parent = naukSplit[0];

                String lookup = parent;
                if (icdNameLookup.containsKey(parent)) {
                    lookup = icdNameLookup.get(parent);
                }

                // Get array of answers matching the parent
                ArrayList<Answer> posAns = catalogAnswers.get(lookup);
                // When the parent has rows, addToProp leaves the "0" written in the first pass.
                // Otherwise the field is forced with setProperty to "" or "^", overriding that
                // "0".
                if (posAns != null) {
                    if (posAns.size() > 0) {
                        addToProp(prop, expNaukField, "0", noCarrot);
                    } else if (noCarrot.contains(expNaukField)) {
                        prop.setProperty(expNaukField, "");
                    } else {
                        prop.setProperty(expNaukField, NOT_ANSWERED_VAL);
                    }
                } else if (noCarrot.contains(expNaukField)) {
                    prop.setProperty(expNaukField, "");
                } else {
                    prop.setProperty(expNaukField, NOT_ANSWERED_VAL);
                }
            } catch (Exception e) {
                // Null pointer, do nothing
            }
        }
    }

    /**
     * Converts only when M0066 is present; the patient's birth date submit code picks the
     * precision.
     */
    private static void addAndFormatPatientBirthDate(SortedProperties prop, Patient exportPatient) {

        String exportPatientBirthDateSubmitCode = exportPatient.getBirthDateSubmitCode();
        if (prop.containsKey("M0066_PAT_BIRTH_DT")) {
            String birth = prop.getProperty("M0066_PAT_BIRTH_DT");
            prop.setProperty("M0066_PAT_BIRTH_DT", processBirthDate(birth, exportPatientBirthDateSubmitCode));
        }
    }

    /**
     * Keys are form field names from PatientMap or ProviderMap. Rows of other types, and provider
     * lookups that throw, are grouped under "", while a null mapping drops the row.
     */
    protected HashMap<String, ArrayList<AssessmentHistoryLT>> catalogAH(
            List<AssessmentHistoryLT> ahSet) {
        HashMap<String, ArrayList<AssessmentHistoryLT>> catalogHM = new HashMap<String, ArrayList<AssessmentHistoryLT>>();

        for (AssessmentHistoryLT ah : ahSet) {
            String questionName = ah.getQuestionCode();

            String formGet = "";
            if (ah.getType().equalsIgnoreCase("PATIENT")) {
                formGet = PatientMap.getFormFieldFromColumn(questionName);
            } else {
                if (ah.getType().equalsIgnoreCase("PROVIDER")) {
                    try {
                        formGet = ProviderMap.getFormFieldFromColumn(questionName);
                    } catch (Exception e) {
                        // Null pointer exception
                        System.out.println("formGet NPE for " + questionName);
                    }
                }
            }
            questionName = formGet;

            if (questionName != null) {
                if (catalogHM.containsKey(questionName)) {
                    ArrayList<AssessmentHistoryLT> ahList = catalogHM
                            .get(questionName);
                    ahList.add(ah);
                    catalogHM.remove(questionName);
                    catalogHM.put(questionName, ahList);
                } else {
                    ArrayList<AssessmentHistoryLT> ahList = new ArrayList<AssessmentHistoryLT>();
                    ahList.add(ah);
                    catalogHM.put(questionName, ahList);
                }
            }
        }
        return catalogHM;
    }

    /**
     * Rows are grouped by question code in the order returned; free-text questions use only the
     * first row of a group.
     */
    private HashMap<String, ArrayList<Answer>> catalogAnswers(
            List<Answer> ansSet) {
        HashMap<String, ArrayList<Answer>> catalogHM = new HashMap<String, ArrayList<Answer>>();
        String questionName;

        for (Answer ans : ansSet) {
            questionName = ans.getQuestionCode();
            if (catalogHM.containsKey(questionName)) {
                ArrayList<Answer> ansList = catalogHM.get(questionName);
                ansList.add(ans);
                catalogHM.remove(questionName);
                catalogHM.put(questionName, ansList);
            } else {
                ArrayList<Answer> ansList = new ArrayList<Answer>();
                ansList.add(ans);
                catalogHM.put(questionName, ansList);
            }
        }
        return catalogHM;
    }

    /**
     * Keys are parent question names. Each list is indexed by an answer's rowId, so list order
     * must follow row order.
     */
    public static HashMap<String, ArrayList<String>> buildICD10HM() {
        HashMap<String, ArrayList<String>> hm = new HashMap<String, ArrayList<String>>();
        ArrayList<String> M1011 = new ArrayList<String>();
        M1011.add("M1011_14_DAY_INP1_ICD");
        M1011.add("M1011_14_DAY_INP2_ICD");
        M1011.add("M1011_14_DAY_INP3_ICD");
        M1011.add("M1011_14_DAY_INP4_ICD");
        M1011.add("M1011_14_DAY_INP5_ICD");
        M1011.add("M1011_14_DAY_INP6_ICD");
        hm.put("M1011", M1011);
        ArrayList<String> M1017 = new ArrayList<String>();
        M1017.add("M1017_CHGREG_ICD1");
        M1017.add("M1017_CHGREG_ICD2");
        M1017.add("M1017_CHGREG_ICD3");
        M1017.add("M1017_CHGREG_ICD4");
        M1017.add("M1017_CHGREG_ICD5");
        M1017.add("M1017_CHGREG_ICD6");
        hm.put("M1017", M1017);
        ArrayList<String> M1021A_COL1 = new ArrayList<String>();
        M1021A_COL1.add("M1021_PRIMARY_DIAG_ICD");
        hm.put("M1021A_COL1", M1021A_COL1);
        ArrayList<String> M1025A_COL3 = new ArrayList<String>();
        M1025A_COL3.add("M1025_OPT_DIAG_ICD_A3");
        hm.put("M1025A_COL3", M1025A_COL3);
        ArrayList<String> M1025A_COL4 = new ArrayList<String>();
        M1025A_COL4.add("M1025_OPT_DIAG_ICD_A4");
        hm.put("M1025A_COL4", M1025A_COL4);
        ArrayList<String> M1023B_COL1 = new ArrayList<String>();
        M1023B_COL1.add("M1023_OTH_DIAG1_ICD");
        hm.put("M1023B_COL1", M1023B_COL1);
        ArrayList<String> M1025B_COL3 = new ArrayList<String>();
        M1025B_COL3.add("M1025_OPT_DIAG_ICD_B3");
        hm.put("M1025B_COL3", M1025B_COL3);
        ArrayList<String> M1025B_COL4 = new ArrayList<String>();
        M1025B_COL4.add("M1025_OPT_DIAG_ICD_B4");
        hm.put("M1025B_COL4", M1025B_COL4);
        ArrayList<String> M1023C_COL1 = new ArrayList<String>();
        M1023C_COL1.add("M1023_OTH_DIAG2_ICD");
        hm.put("M1023C_COL1", M1023C_COL1);
        ArrayList<String> M1025C_COL3 = new ArrayList<String>();
        M1025C_COL3.add("M1025_OPT_DIAG_ICD_C3");
        hm.put("M1025C_COL3", M1025C_COL3);
        ArrayList<String> M1025C_COL4 = new ArrayList<String>();
        M1025C_COL4.add("M1025_OPT_DIAG_ICD_C4");
        hm.put("M1025C_COL4", M1025C_COL4);
        ArrayList<String> M1023D_COL1 = new ArrayList<String>();
        M1023D_COL1.add("M1023_OTH_DIAG3_ICD");
        hm.put("M1023D_COL1", M1023D_COL1);
        ArrayList<String> M1025D_COL3 = new ArrayList<String>();
        M1025D_COL3.add("M1025_OPT_DIAG_ICD_D3");
        hm.put("M1025D_COL3", M1025D_COL3);
        ArrayList<String> M1025D_COL4 = new ArrayList<String>();
        M1025D_COL4.add("M1025_OPT_DIAG_ICD_D4");
        hm.put("M1025D_COL4", M1025D_COL4);
        ArrayList<String> M1023E_COL1 = new ArrayList<String>();
        M1023E_COL1.add("M1023_OTH_DIAG4_ICD");
        hm.put("M1023E_COL1", M1023E_COL1);
        ArrayList<String> M1025E_COL3 = new ArrayList<String>();
        M1025E_COL3.add("M1025_OPT_DIAG_ICD_E3");
        hm.put("M1025E_COL3", M1025E_COL3);
        ArrayList<String> M1025E_COL4 = new ArrayList<String>();
        M1025E_COL4.add("M1025_OPT_DIAG_ICD_E4");
        hm.put("M1025E_COL4", M1025E_COL4);
        ArrayList<String> M1023F_COL1 = new ArrayList<String>();
        M1023F_COL1.add("M1023_OTH_DIAG5_ICD");
        hm.put("M1023F_COL1", M1023F_COL1);
        ArrayList<String> M1025F_COL3 = new ArrayList<String>();
        M1025F_COL3.add("M1025_OPT_DIAG_ICD_F3");
        hm.put("M1025F_COL3", M1025F_COL3);
        ArrayList<String> M1025F_COL4 = new ArrayList<String>();
        M1025F_COL4.add("M1025_OPT_DIAG_ICD_F4");
        hm.put("M1025F_COL4", M1025F_COL4);
        return hm;
    }

    /**
     * Same layout as the ICD-10 map: parent question name to field names indexed by rowId.
     */
    public static HashMap<String, ArrayList<String>> buildICD9HM() {
        HashMap<String, ArrayList<String>> hm = new HashMap<String, ArrayList<String>>();
        ArrayList<String> M1010 = new ArrayList<String>();
        M1010.add("M1010_14_DAY_INP1_ICD");
        M1010.add("M1010_14_DAY_INP2_ICD");
        M1010.add("M1010_14_DAY_INP3_ICD");
        M1010.add("M1010_14_DAY_INP4_ICD");
        M1010.add("M1010_14_DAY_INP5_ICD");
        M1010.add("M1010_14_DAY_INP6_ICD");
        hm.put("M1010", M1010);
        ArrayList<String> M1012 = new ArrayList<String>();
        M1012.add("M1012_INP_PRCDR1_ICD");
        M1012.add("M1012_INP_PRCDR2_ICD");
        M1012.add("M1012_INP_PRCDR3_ICD");
        M1012.add("M1012_INP_PRCDR4_ICD");
        hm.put("M1012", M1012);
        ArrayList<String> M1016 = new ArrayList<String>();
        M1016.add("M1016_CHGREG_ICD1");
        M1016.add("M1016_CHGREG_ICD2");
        M1016.add("M1016_CHGREG_ICD3");
        M1016.add("M1016_CHGREG_ICD4");
        M1016.add("M1016_CHGREG_ICD5");
        M1016.add("M1016_CHGREG_ICD6");
        hm.put("M1016", M1016);
        ArrayList<String> M1020A_COL1 = new ArrayList<String>();
        M1020A_COL1.add("M1020_PRIMARY_DIAG_ICD");
        hm.put("M1020A_COL1", M1020A_COL1);
        ArrayList<String> M1024A_COL3 = new ArrayList<String>();
        M1024A_COL3.add("M1024_PMT_DIAG_ICD_A3");
        hm.put("M1024A_COL3", M1024A_COL3);
        ArrayList<String> M1024A_COL4 = new ArrayList<String>();
        M1024A_COL4.add("M1024_PMT_DIAG_ICD_A4");
        hm.put("M1024A_COL4", M1024A_COL4);
        ArrayList<String> M1022B_COL1 = new ArrayList<String>();
        M1022B_COL1.add("M1022_OTH_DIAG1_ICD");
        hm.put("M1022B_COL1", M1022B_COL1);
        ArrayList<String> M1024B_COL3 = new ArrayList<String>();
        M1024B_COL3.add("M1024_PMT_DIAG_ICD_B3");
        hm.put("M1024B_COL3", M1024B_COL3);
        ArrayList<String> M1024B_COL4 = new ArrayList<String>();
        M1024B_COL4.add("M1024_PMT_DIAG_ICD_B4");
        hm.put("M1024B_COL4", M1024B_COL4);
        ArrayList<String> M1022C_COL1 = new ArrayList<String>();
        M1022C_COL1.add("M1022_OTH_DIAG2_ICD");
        hm.put("M1022C_COL1", M1022C_COL1);
        ArrayList<String> M1024C_COL3 = new ArrayList<String>();
        M1024C_COL3.add("M1024_PMT_DIAG_ICD_C3");
        hm.put("M1024C_COL3", M1024C_COL3);
        ArrayList<String> M1024C_COL4 = new ArrayList<String>();
        M1024C_COL4.add("M1024_PMT_DIAG_ICD_C4");
        hm.put("M1024C_COL4", M1024C_COL4);
        ArrayList<String> M1022D_COL1 = new ArrayList<String>();
        M1022D_COL1.add("M1022_OTH_DIAG3_ICD");
        hm.put("M1022D_COL1", M1022D_COL1);
        ArrayList<String> M1024D_COL3 = new ArrayList<String>();
        M1024D_COL3.add("M1024_PMT_DIAG_ICD_D3");
        hm.put("M1024D_COL3", M1024D_COL3);
        ArrayList<String> M1024D_COL4 = new ArrayList<String>();
        M1024D_COL4.add("M1024_PMT_DIAG_ICD_D4");
        hm.put("M1024D_COL4", M1024D_COL4);
        ArrayList<String> M1022E_COL1 = new ArrayList<String>();
        M1022E_COL1.add("M1022_OTH_DIAG4_ICD");
        hm.put("M1022E_COL1", M1022E_COL1);
        ArrayList<String> M1024E_COL3 = new ArrayList<String>();
        M1024E_COL3.add("M1024_PMT_DIAG_ICD_E3");
        hm.put("M1024E_COL3", M1024E_COL3);
        ArrayList<String> M1024E_COL4 = new ArrayList<String>();
        M1024E_COL4.add("M1024_PMT_DIAG_ICD_E4");
        hm.put("M1024E_COL4", M1024E_COL4);
        ArrayList<String> M1022F_COL1 = new ArrayList<String>();
        M1022F_COL1.add("M1022_OTH_DIAG5_ICD");
        hm.put("M1022F_COL1", M1022F_COL1);
        ArrayList<String> M1024F_COL3 = new ArrayList<String>();
        M1024F_COL3.add("M1024_PMT_DIAG_ICD_F3");
        hm.put("M1024F_COL3", M1024F_COL3);
        ArrayList<String> M1024F_COL4 = new ArrayList<String>();
        M1024F_COL4.add("M1024_PMT_DIAG_ICD_F4");
        hm.put("M1024F_COL4", M1024F_COL4);
        return hm;
    }

    /***************************************************************************
     * The function formatICD9 takes the string representation of ICD-9 value
     * from the assessment, formats it and adds the formatted value to the
     * properties list, or a blank value if there is no answer.
     *
     * @param prop
     * @param ans
     * @param questionCode
     * @param version
     * @param noCarrot
     * @param icd9ProcedureCode
     *
     */
    private static void formatICD9(SortedProperties prop, String ans, String questionCode, String version, ArrayList<String> noCarrot, boolean icd9ProcedureCode) throws Exception {
        // An empty code is written blank. Otherwise the formatted code is written without
        // noCarrot, so an existing non-blank value wins.
        if ((ans == null) || (ans.length() == 0)) {
            addBlankToProp(prop, questionCode, noCarrot);
        } else {
            ICD9DiagnosisCodesFormatForJHaven icd9Formatter = new ICD9DiagnosisCodesFormatForJHaven();
            addToProp(prop, questionCode, icd9Formatter.format(ans, icd9ProcedureCode));
        }
    }

    /***************************************************************************
     * The function formatICD10 takes the string representation of ICD-10 value
     * from the assessment, formats it and adds the formatted value to the
     * properties list, or a blank value if there is no answer.
     *
     * @param prop
     * @param ans
     * @param questionCode
     * @param version
     * @param noCarrot
     *
     */
    private static void formatICD10(SortedProperties prop, String ans, String questionCode, String version, ArrayList<String> noCarrot) throws Exception {
        // Same rules as formatICD9, without the procedure flag.
        if ((ans == null) || (ans.length() == 0)) {
            addBlankToProp(prop, questionCode, noCarrot);
        } else {
            // Add formatted value to prop
            ICD10DiagnosisCodesFormat icd10Formatter = new ICD10DiagnosisCodesFormat();
            addToProp(prop, questionCode, icd10Formatter.format(ans));
        }
    }

    /***************************************************************************
     * The function below is used to replace a character in a string such that a
     * new substring can replace the old, without losing length.
     *
     */
    public static String replaceCharAt(String s, int spos, int epos, String c) {
        // spos is 0-based and inclusive, epos exclusive; c is left-justified and space-padded to
        // epos - spos characters. For example, five spaces with spos 1, epos 4 and c "AB" give "
        // AB  ". A c longer than the width is not cut, so the result grows and every later
        // position shifts.
        int len = epos - spos;
        String x = String.format("%-" + len + "s", c);

        return s.substring(0, spos) + x + s.substring(epos, s.length());
    }

    /**************************************************************************
     * The function deleteFile removes the given file, ignoring any failure.
     *
     * @param fileName
     *
     */
    public static void deleteFile(String fileName) {
        // The result of delete is ignored, so a missing or locked file goes unnoticed.
        File f = new File(fileName);
        try {
            f.delete();
        } catch (Exception e) {
        }
    }

    /***************************************************************************
     * The function exportToHM
     *
     * @param topicLT
     * @return FastProp containing assessment field names and values
     *
     */
    public FastProp exportToHM(TopicExport topicLT) {
        // Every non-empty key is copied. On failure the exception is handled and whatever was
        // copied so far is returned.
        FastProp ret = new FastProp();
        try {
            Properties prop = processFile(topicLT);
            String tagName = "";
            Enumeration<Object> it = prop.keys();
            while (it.hasMoreElements()) {
                tagName = it.nextElement().toString();
                if (tagName.length() > 0) {
                    ret.setProperty(tagName, prop.getProperty(tagName, ""));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e, true);
        }
        return ret;
    }

    /***************************************************************************
     * Test if string is parse-able to int
     *
     */
    public boolean isParsableToInt(String i) {
        // Integer.parseInt(null) throws NumberFormatException, so null gives false.
        try {
            Integer.parseInt(i);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /***************************************************************************
     * If there were no successful exports, add a dummy entry into the EXP XML
     * so that the file is not submitted for processing. This occurs only when
     * all assessments in an EXP XML fail on export.
     *
     * @param xmlOutputFile
     *
     */
    public static void addDummyEntry(ZipOutputStream xmlOutputFile) {

        // Failures are swallowed so the caller's own exception is the one reported.
        try {
            // Open zip stream
            xmlOutputFile.putNextEntry(new ZipEntry("null.xml"));

            XMLOutputter serializer = new XMLOutputter(Format
                    .getPrettyFormat().setTextMode(Format.TextMode.PRESERVE));

            Element root = new Element("1"); // Create root element with non-standard name to prevent processing
            Document doc = new Document(root);

            Element dummyEl = new Element("2");
            dummyEl.setText("3");
            root.addContent(dummyEl);

            serializer.output(doc, xmlOutputFile);

            xmlOutputFile.closeEntry();
        } catch (Exception ex) {

        }
    }

}
