/*
 * Imports one Start of Care record and finds it among the export-ready assessments. It then
 * exports that assessment as XML and as a field map and checks the Database lookups by ID and its
 * date conversion.
 */
package com.eldano.jhaven.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.importexport.code.Database;
import com.eldano.jhaven.importexport.code.Export;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.junit.Test;

public class ImportExportTest {

	@Test
	public void importedZipExportsAgainAsXml() throws Exception {
		ArrayList<String> results = TestData.importZip(TestData.zip(TestData.record("ROUNDTRIP")), null, false, false);
		// A successful import adds a line naming the assessment reason.
		assertTrue(results.toString(), results.contains("[IMPORTED ASSESSMENT] 1 - Start of Care has been imported successfully."));

		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("status", "EXPORT_READY"));
		List<TopicExport> ready = new TopicExportDAO().find(q);
		TopicExport topic = ready.stream().filter(t -> t.getPatient().getLastName().equals("ROUNDTRIP")).findFirst().get();
		File out = File.createTempFile("export", ".xml");
		String xml = Export.exportSingleXML(topic, out.getPath());
		assertTrue(xml, xml.contains("<M0040_PAT_LNAME>ROUNDTRIP</M0040_PAT_LNAME>"));
		// The ICD-10 code I10 is padded with ^ to seven characters.
		assertTrue(xml, xml.contains("<M1021_PRIMARY_DIAG_ICD>I10^^^^</M1021_PRIMARY_DIAG_ICD>"));
		// Only one export-ready assessment has this name, so the import stored no duplicate.
		assertEquals(1, ready.stream().filter(t -> t.getPatient().getLastName().equals("ROUNDTRIP")).count());

		FastProp fields = new Export().exportToHM(topic);
		assertEquals("ROUNDTRIP", fields.getProperty("M0040_PAT_LNAME"));
		// The reason code is exported with two digits, 01.
		assertEquals("01", fields.getProperty("M0100_ASSMT_REASON"));
		assertEquals(topic.getId(), Database.getTopicFromID(topic.getId()).getId());
		assertEquals("EXPORT_READY", Database.getTopicLTFromID(topic.getId()).getStatus());
		assertEquals("ROUNDTRIP", Database.getTopicExportFromID(topic.getId()).getPatient().getLastName());
		// convertAnsDate turns yyyyMMdd into yyyy-MM-dd and leaves an all-dash value unchanged.
		assertEquals("2026-02-03", Database.convertAnsDate("20260203"));
		assertEquals("--------", Database.convertAnsDate("--------"));
	}
}
