/*
 * Feeds XML built from TestData records to VUTUtil.appendToReport and to
 * VUTResults.validateAssessment, after the OASIS spec collections are loaded. It then checks the
 * returned status strings and the report lines for clean, outdated, warned, fatal and unreadable
 * records.
 */
package com.eldano.jhaven.importexport;

import static com.eldano.jhaven.importexport.TestData.record;
import static com.eldano.jhaven.importexport.TestData.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.importexport.code.VUTResults;
import com.eldano.jhaven.importexport.util.JHAVENSpecCollections;
import com.eldano.jhaven.importexport.util.VUTUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Statuses and report lines that VUTUtil and VUTResults make of the validation library's findings.
 */
public class ValidationTest {

	/**
	 * The spec collections are loaded once for the class, before either test validates anything.
	 */
	@BeforeClass
	public static void loadSpecs() {
		JHAVENSpecCollections.loadOASISSpecCollections();
	}

	/**
	 * Serialises the record to UTF-8 XML and passes it as the stream, with "NAME" as the name that
	 * heads the report lines.
	 */
	private static String check(Map<String, String> record, boolean noWarnings, boolean justErrorCheck, ArrayList<String> report) throws Exception {
		return VUTUtil.appendToReport("", new ByteArrayInputStream(xml(record).getBytes("UTF-8")), noWarnings, "NAME", justErrorCheck, false, report);
	}

	@Test
	public void appendToReportGivesStatusAndLines() throws Exception {
		ArrayList<String> report = new ArrayList<String>();
		assertEquals("EXPORT_READY", check(record("A"), false, true, report));
		assertEquals("NAME passed without errors or warnings.", report.get(0));

		// An old completion date plus a missing SSN gives OUTDATED, with a warning line for the
		// SSN.
		Map<String, String> old = record("B");
		old.put("M0090_INFO_COMPLETED_DT", "20151201");
		old.remove("M0064_SSN");
		report.clear();
		assertEquals("OUTDATED", check(old, false, true, report));
		assertTrue(report.toString(), report.contains("[WARNING] Item: M0064_SSN;Value: null;ID: -2000;Text: SSN is missing."));
		report.clear();
		// With noWarnings set, the status is unchanged but no warning lines are reported.
		assertEquals("OUTDATED", check(old, true, true, report));
		assertFalse(report.toString(), report.stream().anyMatch(line -> line.startsWith("[WARNING]")));

		// A 2020 birth date alone changes the status to COMPLETE.
		Map<String, String> child = record("C");
		child.put("M0066_PAT_BIRTH_DT", "20200101");
		assertEquals("COMPLETE", check(child, true, true, new ArrayList<String>()));

		Map<String, String> bad = record("D");
		bad.put("M0030_START_CARE_DT", "2026");
		bad.remove("HHA_AGENCY_ID");
		report.clear();
		// A malformed start date is an error, so the report begins with a title line and then that
		// error. The expected total of three lines shows that no line is added for the missing
		// agency ID.
		assertEquals("DATA_ENTRY", check(bad, true, true, report));
		assertEquals("Validation Results for: NAME", report.get(0));
		assertTrue(report.toString(), report.get(1).startsWith("[ERROR] Item: M0030_START_CARE_DT;Value: 2026;ID: -1010"));
		assertEquals("an agency id error alone is skipped", 3, report.size());
		report.clear();
		// With justErrorCheck false, the fatal-error notice follows as the third line.
		check(bad, true, false, report);
		assertEquals("Fatal errors found.  This assessment record will not be imported.", report.get(2));

		report.clear();
		// Truncated XML fails to parse; the parser's exception is reported as an error, and the
		// status is DATA_ENTRY.
		assertEquals("a file that cannot be read", "DATA_ENTRY",
				VUTUtil.appendToReport("", new ByteArrayInputStream("<ASSESSMENT>".getBytes("UTF-8")), true, "NAME", true, false, report));
		assertTrue(report.toString(), report.get(1).startsWith("[ERROR] org.xml.sax.SAXParseException"));
	}

	@Test
	public void validateAssessmentNamesPatientAndKeepsEdits() {
		Map<String, String> privatePay = record("PRIVATE");
		privatePay.put("M0150_CPAY_MCARE_FFS", "0");
		privatePay.put("M0150_CPAY_PRIV_INS", "1");
		VUTResults vr = new VUTResults(true, true, false);
		ArrayList<String> lines = vr.validateAssessment(privatePay, "file.xml");
		// The header gives the last name, the first name, and the SSN in 3-2-4 groups.
		assertEquals("#Validation Results for: PRIVATE, ANNA 123-45-6789", lines.get(0));
		assertEquals("COMPLETE", vr.getStatus());
		assertTrue(vr.getEdits().contains("-3630"));

		Map<String, String> fatal = record("FATAL");
		fatal.put("M0040_PAT_FNAME", "^");
		fatal.remove("M0090_INFO_COMPLETED_DT");
		VUTResults failed = new VUTResults();
		lines = failed.validateAssessment(fatal, "file.xml");
		// With the first name set to "^", the header holds only the last name and the SSN.
		assertEquals("#Validation Results for: FATAL 123-45-6789", lines.get(0));
		assertEquals("DATA_ENTRY", failed.getStatus());
		assertTrue(failed.hasFatalErrors());
		// The last status is also kept where the static getPreviousStatus can read it.
		assertEquals("DATA_ENTRY", VUTResults.getPreviousStatus());

		// Validating another record on the same instance replaces the earlier status and
		// fatal-error flag.
		lines = failed.validateAssessment(record("CLEAN"), "file.xml");
		assertEquals("the same instance checks the next record afresh", "-Assessment has passed without error or warning.", lines.get(1));
		assertEquals("EXPORT_READY", failed.getStatus());
		assertFalse(failed.hasFatalErrors());
	}
}
