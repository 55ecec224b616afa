// Stand-in for the outside OASIS validation library, far too large to rebuild: it really checks the
// assessment it is given, with a few edits computed from its items: required items missing (FATAL),
// dates that are not dates (ERROR), HHA_AGENCY_ID blank (-3180, ERROR), SSN missing (WARNING),
// patient under 18 at M0090 (-3390), private pay only (-3630) and M0090 1096 days or more before
// today (-V009), the last three as warnings.
package OASIS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import MDS3.beelucid.Err;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsValidationErrors;
import MDS3.beelucid.plugin.VisualBasic.clsValidationError;

public class basOASISValidation {
	private static final String[] REQUIRED = { "M0090_INFO_COMPLETED_DT", "M0100_ASSMT_REASON", "M0040_PAT_LNAME", "M0066_PAT_BIRTH_DT" };
	private static final String[] DATES = { "M0030_START_CARE_DT", "M0032_ROC_DT", "M0090_INFO_COMPLETED_DT", "M0906_DC_TRAN_DTH_DT" };
	private static String specFolder;
	private static Map<String, String> data = new HashMap<String, String>();

	public static void LoadOASISSpecCollections(String folder) {
		specFolder = folder;
	}

	public static void LoadAssessmentDataFromMap(Map<String, String> assessment) {
		data = new HashMap<String, String>(assessment);
	}

	/** Reads the items of an assessment XML: the root element's children, by name. */
	public static void LoadAssessmentDataFromIS(InputStream in) throws Exception {
		Map<String, String> items = new HashMap<String, String>();
		try {
			for (Node n = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					items.putIfAbsent(n.getNodeName(), n.getTextContent());
		} catch (Exception e) {
			Err.Description = e.toString();
			throw e;
		}
		data = items;
	}

	public static void ValidateOASISData(CollectionOfclsValidationErrors[] errors) {
		if (specFolder == null)
			throw new IllegalStateException("OASIS specs are not loaded");
		CollectionOfclsValidationErrors found = new CollectionOfclsValidationErrors();
		for (String item : REQUIRED)
			if (blank(item))
				found.Add(new clsValidationError("-1000", item, value(item), "FATAL", "Required item is missing."));
		for (String item : DATES)
			if (!blank(item) && date(value(item)) == null)
				found.Add(new clsValidationError("-1010", item, value(item), "ERROR", "Item is not a valid date (YYYYMMDD)."));
		if (blank("HHA_AGENCY_ID"))
			found.Add(new clsValidationError("-3180", "HHA_AGENCY_ID", value("HHA_AGENCY_ID"), "ERROR", "Agency ID is blank."));
		if (blank("M0064_SSN"))
			found.Add(new clsValidationError("-2000", "M0064_SSN", value("M0064_SSN"), "WARNING", "SSN is missing."));
		Date m0090 = date(value("M0090_INFO_COMPLETED_DT")), birth = date(value("M0066_PAT_BIRTH_DT"));
		if (m0090 != null && birth != null && m0090.before(new Date(birth.getTime() + TimeUnit.DAYS.toMillis(18 * 365 + 4))))
			found.Add(new clsValidationError("-3390", "M0066_PAT_BIRTH_DT", value("M0066_PAT_BIRTH_DT"), "WARNING", "Patient is under 18 years of age."));
		if ("1".equals(value("M0150_CPAY_PRIV_INS")) && !"1".equals(value("M0150_CPAY_MCARE_FFS")) && !"1".equals(value("M0150_CPAY_MCAID_FFS")))
			found.Add(new clsValidationError("-3630", "M0150_CPAY_PRIV_INS", "1", "WARNING", "Payment source is private pay only."));
		if (m0090 != null && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - m0090.getTime()) >= 1096)
			found.Add(new clsValidationError("-V009", "M0090_INFO_COMPLETED_DT", value("M0090_INFO_COMPLETED_DT"), "WARNING",
					"M0090 is 1096 days or more before today."));
		errors[0] = found;
	}

	/** Validates an assessment XML file and writes the findings to outFolder/<file name>.txt. */
	public static void ProcessOASISFile(String xmlFile, String outFolder, String reportName, boolean doICDcheck, boolean writeErrors, boolean writeWarnings)
			throws Exception {
		try (InputStream in = new FileInputStream(xmlFile)) {
			LoadAssessmentDataFromIS(in);
		}
		CollectionOfclsValidationErrors[] errors = new CollectionOfclsValidationErrors[1];
		ValidateOASISData(errors);
		try (PrintWriter out = new PrintWriter(new File(outFolder, new File(xmlFile).getName() + ".txt"), "UTF-8")) {
			for (int i = 1; i <= errors[0].Count(); i++) {
				clsValidationError e = errors[0].get_Item(i);
				if (e.Type.equals("WARNING") ? writeWarnings : writeErrors)
					out.println(e.Type + ";" + e.id + ";" + e.itemID + ";" + e.itemvalue + ";" + e.Text);
			}
		}
	}

	private static String value(String item) {
		return data.get(item);
	}

	private static boolean blank(String item) {
		return value(item) == null || value(item).replace("^", "").trim().isEmpty();
	}

	/** A yyyyMMdd date, or null. */
	private static Date date(String value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			return value == null || !value.matches("\\d{8}") ? null : format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
