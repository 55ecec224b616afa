/*
 * Each test imports a record built from TestData, exports the stored assessment back into fields
 * with Export.processFile and checks single values. The cases cover skip patterns, birth dates,
 * inactivation, branch and agency fields, correction numbers and the padding of ICD codes by spec
 * version.
 */
package com.eldano.jhaven.importexport;

import static com.eldano.jhaven.importexport.TestData.assessments;
import static com.eldano.jhaven.importexport.TestData.importZip;
import static com.eldano.jhaven.importexport.TestData.record;
import static com.eldano.jhaven.importexport.TestData.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.importexport.code.Export;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules Export applies when it turns a stored assessment back into export fields.
 */
public class ExportRulesTest {

	/**
	 * Returns the export fields of the first stored assessment with the record's last name, so
	 * every case needs its own last name.
	 */
	private static Properties exported(Map<String, String> record) throws Exception {
		importZip(zip(record), null, false, false);
		return new Export().processFile(assessments(record.get("M0040_PAT_LNAME")).get(0));
	}

	@Test
	public void skipRulesAndBirthDateSubmitCodes() throws Exception {
		Map<String, String> r = record("SKIPS");
		r.put("M1051_PPV_RCVD_AGNCY", "1");
		r.put("M1056_PPV_RSN_NOT_RCVD_AGNCY", "2");
		r.remove("M0032_ROC_DT_NA");
		r.put("M0018_PHYSICIAN_UK", "1");
		r.put("M0066_PAT_BIRTH_DT", "194003");
		Properties p = exported(r);
		// With M1051 set to 1, the entered M1056 value 2 is exported as ^.
		assertEquals("^", p.getProperty("M1056_PPV_RSN_NOT_RCVD_AGNCY"));
		// Removing the NA flag makes it export as 0, not as a blank.
		assertEquals("0", p.getProperty("M0032_ROC_DT_NA"));
		assertEquals("1", p.getProperty("M0018_PHYSICIAN_UK"));
		// When the physician is marked unknown, the physician ID is exported as ^.
		assertEquals("^", p.getProperty("M0018_PHYSICIAN_ID"));
		// A birth date that gives only year and month, 194003, is exported unchanged.
		assertEquals("194003", p.getProperty("M0066_PAT_BIRTH_DT"));
		assertEquals("0", p.getProperty("M0140_ETHNIC_ASIAN"));
		assertEquals("1", p.getProperty("M0140_ETHNIC_WHITE"));

		Map<String, String> unknown = record("NOBIRTH");
		unknown.put("M0066_PAT_BIRTH_DT", "--------");
		// An all-dash birth date is kept as it is.
		assertEquals("--------", exported(unknown).getProperty("M0066_PAT_BIRTH_DT"));
	}

	@Test
	public void inactivationDropsPatientAndBranchFields() throws Exception {
		Map<String, String> r = record("INACTIVE");
		r.put("ITM_SBST_CD", "XX");
		r.put("M0100_ASSMT_REASON", "XX");
		Properties p = exported(r);
		// With XX as both substitute code and reason, the transaction type becomes 3 while the
		// substitute code stays XX.
		assertEquals("3", p.getProperty("TRANS_TYPE_CD"));
		assertEquals("XX", p.getProperty("ITM_SBST_CD"));
		// These patient, branch and ethnicity fields are left out entirely rather than written
		// blank.
		for (String removed : new String[] {"M0040_PAT_MI", "M0050_PAT_ST", "M0016_BRANCH_ID", "M0014_BRANCH_STATE", "M0140_ETHNIC_WHITE"}) {
			assertFalse(removed, p.containsKey(removed));
		}
	}

	@Test
	public void branchAndAgencyFieldsComeFromTheRecords() throws Exception {
		Map<String, String> r = record("BRANCHED");
		r.put("M0016_BRANCH_ID", "12Q3456789");
		r.put("M0014_BRANCH_STATE", "IA");
		r.put("CORRECTION_NUM", "2");
		Properties p = exported(r);
		assertEquals("12Q3456789", p.getProperty("M0016_BRANCH_ID"));
		assertEquals("IA", p.getProperty("M0014_BRANCH_STATE"));
		// A correction number of 2 sets transaction type 2 and is padded to two digits, giving 02.
		assertEquals("2", p.getProperty("TRANS_TYPE_CD"));
		assertEquals("02", p.getProperty("CORRECTION_NUM"));

		Provider guam = TestData.agency("HHA9009", "GU");
		Map<String, String> n = record("NOBRANCHID");
		n.put("M0016_BRANCH_ID", "n");
		n.put("HHA_AGENCY_ID", "HHA9009");
		n.put("STATE_CD", "GU");
		Properties q = exported(n);
		// A lower-case n branch ID is exported in upper case, and the branch state then becomes ^.
		assertEquals("N", q.getProperty("M0016_BRANCH_ID"));
		assertEquals("^", q.getProperty("M0014_BRANCH_STATE"));
		// A record in GU under a GU agency is exported with state code HI.
		assertEquals("HI", q.getProperty("STATE_CD"));
		assertEquals(guam.getFacilityId(), q.getProperty("HHA_AGENCY_ID"));
	}

	@Test
	public void icdCodesArePaddedByVersion() throws Exception {
		Map<String, String> icd9 = record("ICDNINE");
		icd9.put("M0090_INFO_COMPLETED_DT", "20130610");
		icd9.put("M0030_START_CARE_DT", "20130610");
		icd9.remove("M1021_PRIMARY_DIAG_ICD");
		icd9.put("M1020_PRIMARY_DIAG_ICD", "^4019^^");
		Properties p = exported(icd9);
		// The earlier assessment date selects spec version 2.10, which uses the ICD-9 item M1020
		// and exports it exactly as stored.
		assertEquals("2.10", p.getProperty("SPEC_VRSN_CD"));
		assertEquals("^4019^^", p.getProperty("M1020_PRIMARY_DIAG_ICD"));

		Map<String, String> icd10 = record("ICDTEN");
		icd10.put("M1021_PRIMARY_DIAG_ICD", "e11.9");
		// The ICD-10 code e11.9 is upper-cased, loses its dot and is padded with ^ to seven
		// characters, giving E119^^^.
		assertEquals("E119^^^", exported(icd10).getProperty("M1021_PRIMARY_DIAG_ICD"));
	}
}
