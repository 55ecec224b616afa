/*
 * Builds the fixtures that the import and validation tests share: a complete assessment record as
 * an ordered field map, its XML form, temporary zips of such XML files, a stored agency, a run of
 * ImportXML on a zip, and a query of stored assessments by patient last name. Loading the class
 * also puts a User into the current RCP session, so callers have it before any of these methods
 * run.
 */
package com.eldano.jhaven.importexport;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.PatientUtil;
import com.eldano.jhaven.importexport.code.ImportXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.Session;
import org.ifmc.qms.rcp.session.RCPSessionManager;

/**
 * Assessment records, zips of them, agencies and the signed-in user, for the tests.
 */
public class TestData {

	/**
	 * Date 30 days before class load, as yyyyMMdd, used for the start-of-care and completion
	 * items. The long literal matters: 30 * 86400000 = 2,592,000,000, which overflows an int.
	 */
	public static final String TODAY_MINUS_30 = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 30L * 86400000));

	static {
		// Runs once, when the class loads, before any method here can be called.
		RCPSessionManager.newInstance().getCurrentSession().put("USER", new User("tester", true));
	}

	/** A valid start-of-care record of agency HHA1001 (IA) for spec 2.12. */
	public static Map<String, String> record(String lastName) {
		// Insertion order is kept so that xml() writes the elements in the order listed below.
		Map<String, String> r = new LinkedHashMap<String, String>();
		// Item names and values alternate; records made here differ only in the patient's last
		// name.
		String[] fields = {"ASMT_SYS_CD", "OASIS", "ITM_SBST_CD", "01", "SPEC_VRSN_CD", "2.12", "CORRECTION_NUM", "00", "STATE_CD", "IA",
				"HHA_AGENCY_ID", "HHA1001", "NATL_PRVDR_ID", "1234567890", "SUBM_HIPPS_CODE", "1AFK", "SUBM_HIPPS_VERSION", "2.03",
				"M0014_BRANCH_STATE", "^", "M0016_BRANCH_ID", "P", "M0018_PHYSICIAN_ID", "1112223334", "M0018_PHYSICIAN_UK", "0",
				"M0030_START_CARE_DT", TODAY_MINUS_30, "M0032_ROC_DT", "^", "M0032_ROC_DT_NA", "1", "M0040_PAT_FNAME", "ANNA",
				"M0040_PAT_MI", "B", "M0040_PAT_LNAME", lastName, "M0050_PAT_ST", "IA", "M0060_PAT_ZIP", "50309", "M0064_SSN", "123456789",
				"M0066_PAT_BIRTH_DT", "19400315", "M0069_PAT_GENDER", "2", "M0090_INFO_COMPLETED_DT", TODAY_MINUS_30,
				"M0100_ASSMT_REASON", "01", "M0140_ETHNIC_WHITE", "1", "M0150_CPAY_MCARE_FFS", "1", "M0906_DC_TRAN_DTH_DT", "^",
				"M1021_PRIMARY_DIAG_ICD", "I10^^^^", "M1030_THH_NONE_ABOVE", "1", "M1051_PPV_RCVD_AGNCY", "1", "M1056_PPV_RSN_NOT_RCVD_AGNCY", "^"};
		// Steps by two so that each name at an even index is paired with the value after it.
		for (int i = 0; i < fields.length; i += 2) {
			r.put(fields[i], fields[i + 1]);
		}
		return r;
	}

	/**
	 * Writes one element per map entry, in the map's iteration order, inside an ASSESSMENT root;
	 * values are inserted as given.
	 */
	public static String xml(Map<String, String> record) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ASSESSMENT>\n");
		for (Map.Entry<String, String> e : record.entrySet()) {
			xml.append("  <").append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append(">\n");
		}
		return xml.append("</ASSESSMENT>\n").toString();
	}

	@SafeVarargs
	public static File zip(Map<String, String>... records) throws IOException {
		// A null folder means no folder entry is written.
		return zip(null, records);
	}

	/** As zip, with a folder entry of that name before the records when it is not null. */
	@SafeVarargs
	public static File zip(String folder, Map<String, String>... records) throws IOException {
		// Each call makes a new temporary file, which is removed when the JVM exits.
		File zip = File.createTempFile("assessments", ".zip");
		zip.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			if (folder != null) {
				out.putNextEntry(new ZipEntry(folder));
			}
			for (int i = 0; i < records.length; i++) {
				// Entries are named Assessment1.xml, Assessment2.xml and so on, numbered from one
				// in argument order.
				out.putNextEntry(new ZipEntry("Assessment" + (i + 1) + ".xml"));
				out.write(xml(records[i]).getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		// The try block has already closed the stream, so the zip's central directory is written
		// before the file is returned.
		return zip;
	}

	/** The agency with that ID, stored first when the database lacks it. */
	public static Provider agency(String agencyId, String state) {
		try (Session s = Activator.getDefault().getSessionFactory().openSession()) {
			// Looks the agency up by facility ID; a match is returned as stored, without updating
			// its name or state.
			Provider p = s.createQuery("from Provider where facilityId = :id", Provider.class).setParameter("id", agencyId).uniqueResult();
			if (p == null) {
				p = new Provider();
				p.setFacilityName("Agency " + agencyId);
				p.setFacilityId(agencyId);
				p.setFacilityStateCode(state);
				p.setFacilityNationalProviderId("1234567890");
				// A transaction is opened only when a new agency has to be saved.
				s.beginTransaction();
				s.save(p);
				s.getTransaction().commit();
			}
			return p;
		}
	}

	/**
	 * Runs ImportXML on a zip the way ImportZip does, without the dialogs; new patients are added
	 * without asking. Returns the messages.
	 */
	public static ArrayList<String> importZip(File zip, Provider selected, boolean useUserAgency, boolean markExported) throws Exception {
		// Same as the full form, with newPatWarning true and addResident 0.
		return importZip(zip, selected, useUserAgency, markExported, true, 0);
	}

	public static ArrayList<String> importZip(File zip, Provider selected, boolean useUserAgency, boolean markExported, boolean newPatWarning,
			int addResident) throws Exception {
		// Records made by record() name agency HHA1001, so that agency is stored before importing.
		agency("HHA1001", "IA");
		ArrayList<String> results = new ArrayList<String>();
		// Runs the import on this thread; the messages it reports are collected in results.
		new ImportXML(zip.getPath(), selected, useUserAgency, markExported, newPatWarning, false, 0, 0, addResident, results, null, null, null,
				null, null, new PatientUtil()).run(new NullProgressMonitor());
		return results;
	}

	/** The stored assessments of the patient with that last name, oldest first. */
	public static List<TopicExport> assessments(String lastName) {
		try (Session s = Activator.getDefault().getSessionFactory().openSession()) {
			// Matches through the patient's last name and orders by createDate; the session closes
			// once the list is read.
			return s.createQuery("from TopicExport where patient.lastName = :name order by createDate", TopicExport.class)
					.setParameter("name", lastName).list();
		}
	}
}
