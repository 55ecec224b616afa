/*
 * Exports one imported assessment as a flat-file line and writes it twice, the second time as a
 * renamed copy with a blank Agency ID. It converts the file with ConvertToXML.toXML and checks the
 * zip entries, then imports the zip. It then checks that a line that is not a record, and a record
 * without its %, both give an empty path.
 */
package com.eldano.jhaven.importexport;

import static com.eldano.jhaven.importexport.TestData.assessments;
import static com.eldano.jhaven.importexport.TestData.importZip;
import static com.eldano.jhaven.importexport.TestData.record;
import static com.eldano.jhaven.importexport.TestData.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.importexport.code.ConvertToXML;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.util.LoadXMLFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * A flat file, as exportSingleTXT writes it, converted back into assessment XML that imports.
 */
public class ConvertToXmlTest {

	@Test
	public void flatFileConvertsToXmlThatImports() throws Exception {
		Map<String, String> r = record("FLATFILE");
		r.remove("HHA_AGENCY_ID");
		importZip(zip(r), TestData.agency("HHA1001", "IA"), true, false);
		File txt = File.createTempFile("flat", ".txt");
		String line = new Export().exportSingleTXT(assessments("FLATFILE").get(0), true, "");
		// The copy replaces HHA1001 with seven spaces, the same width, so every column stays
		// aligned and the copy's Agency ID reads as blank.
		Files.write(txt.toPath(), (line + line.replace("FLATFILE", "FLATCOPY").replace("HHA1001", "       ")).getBytes("UTF-8"));

		ArrayList<String> results = new ArrayList<String>();
		// HHA2002 is used only for a record whose Agency ID is blank, and because
		// percentTerminated is true each record must end with %.
		String converted = ConvertToXML.toXML(txt.getPath(), true, false, TestData.agency("HHA2002", "IA"), results, new NullProgressMonitor());
		try (ZipFile zip = new ZipFile(converted)) {
			// Both records convert, so the zip holds Assessment1.xml and Assessment2.xml.
			assertEquals(2, zip.size());
			FastProp xml = LoadXMLFile.loadXMLAsFastProp(zip.getInputStream(zip.getEntry("Assessment1.xml")), false);
			assertEquals("FLATFILE", xml.getProperty("M0040_PAT_LNAME"));
			// The first record keeps its own agency because its ID was not blank.
			assertEquals("HHA1001", xml.getProperty("HHA_AGENCY_ID"));
			assertEquals("I10^^^^", xml.getProperty("M1021_PRIMARY_DIAG_ICD"));
			// keepBlankFields is false, so a blank field such as the ROC date gets no element at
			// all.
			assertEquals(null, xml.getProperty("M0032_ROC_DT"));
		}
		assertTrue(results.isEmpty());
		importZip(new File(converted), null, false, false);
		// The copy's blank Agency ID became HHA2002 in its XML, so the import places its patient
		// under that agency.
		assertEquals("HHA2002", assessments("FLATCOPY").get(0).getPatient().getProvider().getFacilityId());

		Files.write(txt.toPath(), "not a record%\n".getBytes("UTF-8"));
		// No line converts, so toXML returns an empty path and reports the failure as Record 1.
		assertEquals("", ConvertToXML.toXML(txt.getPath(), true, false, null, results, new NullProgressMonitor()));
		assertTrue(results.toString(), results.get(0).startsWith("[CONVERSION FAILED] Record 1 of"));
		Files.write(txt.toPath(), line.replace("%", "").getBytes("UTF-8"));
		// Without the trailing %, the record is rejected before any field is read.
		assertEquals("a record must end with %", "", ConvertToXML.toXML(txt.getPath(), true, false, null, results, new NullProgressMonitor()));
	}
}
