/*
 * Each test imports zips built from TestData records and checks three things: the messages
 * importZip returns, the stored statuses, and how many assessments are kept for each last name.
 * The cases cover unknown and blank agencies, the new-patient question and its answers, and
 * duplicates and stacked corrections. They also cover invalid dates and reasons, a zip entry
 * without an XML name, and the status that each validation outcome sets.
 */
package com.eldano.jhaven.importexport;

import static com.eldano.jhaven.importexport.TestData.assessments;
import static com.eldano.jhaven.importexport.TestData.importZip;
import static com.eldano.jhaven.importexport.TestData.record;
import static com.eldano.jhaven.importexport.TestData.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldano.jhaven.dao.dt.TopicExport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * What ImportXML makes of a record: agency, patient, duplicate and stacking outcomes, and statuses.
 */
public class ImportXmlTest {

	/**
	 * Passes when any result line starts with the prefix, and the failure message lists every
	 * result.
	 */
	private static void assertHas(List<String> results, String start) {
		assertTrue(start + " in " + results, results.stream().anyMatch(line -> line.startsWith(start)));
	}

	@Test
	public void agencyMustBeKnownOrChosen() throws Exception {
		Map<String, String> unknown = record("UNKNOWNAGENCY");
		unknown.put("HHA_AGENCY_ID", "NOPE");
		// An agency ID that is not in the database cancels the import.
		assertHas(importZip(zip(unknown), null, false, false), "[IMPORT CANCELLED] Agency NOPE is not present in the system");

		Map<String, String> blank = record("BLANKAGENCY");
		blank.remove("HHA_AGENCY_ID");
		// A blank agency with no agency chosen cancels the import.
		assertHas(importZip(zip(blank), null, false, false), "[IMPORT CANCELLED] Agency information is blank in file 1 of 1");
		// With HHA3003 chosen, the record's state IA does not match the agency's state IL, so the
		// import is cancelled and nothing is stored.
		assertHas(importZip(zip(blank), TestData.agency("HHA3003", "IL"), true, false),
				"[IMPORT CANCELLED] State information (IA) in file 1 of 1 (1 - Start of Care) does not match selected Agency's state (IL)");
		assertEquals(0, count("BLANKAGENCY"));
		// HHA2002 is in IA, which matches the record's state, so the record is tied to that
		// agency.
		assertHas(importZip(zip(blank), TestData.agency("HHA2002", "IA"), true, false),
				"[AGENCY ESTABLISHED] 1 - Start of Care will be associated to Agency HHA2002");
		assertEquals("HHA2002", assessments("BLANKAGENCY").get(0).getPatient().getProvider().getFacilityId());
	}

	private static int count(String lastName) {
		return assessments(lastName).size();
	}

	@Test
	public void newPatientIsAskedForUnlessWarningIsOff() throws Exception {
		try {
			// With 0 as the last argument, the import asks about the new patient, and the question
			// reaches the test as an InterruptedException that carries its text.
			importZip(zip(record("ASKED")), null, false, false, false, 0);
			fail("no question");
		} catch (InterruptedException question) {
			assertTrue(question.getMessage(), question.getMessage().startsWith("A new patient is being added to Agency HHA1001"));
		}
		// An answer of 2 cancels the import at the user's request and stores nothing, while an
		// answer of 1 adds the patient.
		assertHas(importZip(zip(record("ASKED")), null, false, false, false, 2),
				"[IMPORT CANCELLED] This patient will not be added to the system at the user's request.");
		assertEquals(0, count("ASKED"));
		assertHas(importZip(zip(record("ASKED")), null, false, false, false, 1), "[IMPORTED PATIENT] ASKED, ANNA B will be imported");
		assertEquals(1, count("ASKED"));
	}

	@Test
	public void sameRecordIsDuplicateAndCorrectionStacks() throws Exception {
		importZip(zip(record("STACKED")), null, false, false);
		// Importing the identical record a second time is matched as a duplicate and is not stored
		// again.
		assertHas(importZip(zip(record("STACKED")), null, false, false), "[DUPLICATE ASSESSMENT] 1 - Start of Care has been matched");
		Map<String, String> correction = record("STACKED");
		correction.put("CORRECTION_NUM", "1");
		// Correction number 1 stores a second assessment stacked on the first. The first then has
		// status STACKED, and the second points to it through origId and carries correction number
		// 01.
		assertHas(importZip(zip(correction), null, false, false), "[IMPORTED ASSESSMENT]");
		List<TopicExport> stored = assessments("STACKED");
		assertEquals(2, stored.size());
		assertEquals("STACKED", stored.get(0).getStatus());
		assertEquals(stored.get(0).getId(), stored.get(1).getOrigId());
		assertEquals("01", stored.get(1).getCorrectionNumber());
	}

	@Test
	public void invalidDateOrReasonCancels() throws Exception {
		Map<String, String> date = record("BADDATE");
		// A day that does not exist in its month is reported as an error that names the item and
		// its value.
		date.put("M0090_INFO_COMPLETED_DT", "20260231");
		date.put("M0030_START_CARE_DT", "20260101");
		assertHas(importZip(zip(date), null, false, false), "[ERROR] Item: M0090_INFO_COMPLETED_DT;Value: 20260231");
		Map<String, String> early = record("EARLYDATE");
		early.put("M0090_INFO_COMPLETED_DT", "20090101");
		// A completion date before any spec version's range cancels the import because no version
		// can be chosen.
		assertHas(importZip(zip(early), null, false, false),
				"[IMPORT CANCELLED] Unable to determine data spec version from target date (M0090_INFO_COMPLETED_DT): 20090101");
		Map<String, String> rfa = record("BADRFA");
		rfa.put("ITM_SBST_CD", "02");
		rfa.put("M0100_ASSMT_REASON", "02");
		// Reason 02 matches no reason for assessment, so the import is cancelled.
		assertHas(importZip(zip(rfa), null, false, false), "[IMPORT CANCELLED] Unable to determine Reason for Assessment for value: 02");
		// None of the three records is stored.
		assertEquals(0, count("BADDATE") + count("EARLYDATE") + count("BADRFA"));
	}

	@Test
	public void shortEntryNameIsSkipped() throws Exception {
		// The entry named a/ has no XML extension and is skipped, while the record in the same zip
		// still imports.
		assertHas(importZip(zip("a/", record("SHORTNAME")), null, false, false), "[SKIPPED FILE] a/ does not have an XML file extension");
		assertEquals(1, count("SHORTNAME"));
	}

	@Test
	public void statusFollowsValidationAndOptions() throws Exception {
		importZip(zip(record("READY")), null, false, false);
		// With the fourth argument true, a valid record is stored as EXPORTED instead of
		// EXPORT_READY, as the table below expects.
		importZip(zip(record("MARKED")), null, false, true);
		Map<String, String> child = record("CHILD");
		// The year of TODAY_MINUS_30 with 0101 gives a birth date within about a year of now, so
		// the patient is under 18 and the status drops to COMPLETE.
		child.put("M0066_PAT_BIRTH_DT", TestData.TODAY_MINUS_30.substring(0, 4) + "0101");
		ArrayList<String> childResults = importZip(zip(child), null, false, true);
		assertHas(childResults, "[ATTENTION] Patient is under 18 years of age, setting status to COMPLETE");
		Map<String, String> privatePay = record("PRIVATE");
		// Private insurance without Medicare fee for service counts as private pay, which gives
		// status COMPLETE.
		privatePay.put("M0150_CPAY_MCARE_FFS", "0");
		privatePay.put("M0150_CPAY_PRIV_INS", "1");
		assertHas(importZip(zip(privatePay), null, false, false), "[ATTENTION] Payment type is Private Pay");
		Map<String, String> old = record("OLD");
		old.put("M0090_INFO_COMPLETED_DT", "20151201");
		old.put("M0030_START_CARE_DT", "20151201");
		assertHas(importZip(zip(old), null, false, false), "[OUTDATED]");
		Map<String, String> fatal = record("FATAL");
		fatal.put("M0040_PAT_FNAME", "X");
		fatal.remove("M0100_ASSMT_REASON");
		assertHas(importZip(zip(fatal), null, false, false), "[ATTENTION] Fatal errors found.  This assessment record will not be imported.");
		Map<String, String> branch = record("NOBRANCH");
		branch.remove("M0016_BRANCH_ID");
		// A missing branch ID still stores the record, but with status DATA_ENTRY.
		assertHas(importZip(zip(branch), null, false, false), "[ERROR] Branch is missing required fields.  Status will be set to DATA_ENTRY");

		// Each last name is paired with the status its import must have stored.
		String[][] expected = {{"READY", "EXPORT_READY"}, {"MARKED", "EXPORTED"}, {"CHILD", "COMPLETE"}, {"PRIVATE", "COMPLETE"},
				{"OLD", "OUTDATED"}, {"NOBRANCH", "DATA_ENTRY"}};
		for (String[] e : expected) {
			assertEquals(e[0], e[1], assessments(e[0]).get(0).getStatus());
		}
		// The fatal errors found for this record keep it out of the database.
		assertEquals(0, count("FATAL"));
	}
}
