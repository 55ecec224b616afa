/*
 * Feeds one small XML to each LoadXMLFile loader and checks which values each one keeps. The XML
 * has a repeated element, a ^ value, a blank value and a nested element. The second test reads
 * field definitions from FieldInfoFinder for two versions.
 */
package com.eldano.jhaven.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.importexport.util.FieldInfoFinder;
import com.eldano.jhaven.importexport.util.LoadXMLFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The four XML loaders and the field definitions they are written with.
 */
public class LoadersTest {

	/**
	 * A appears twice, first 1 then 2; B holds ^; C holds two spaces; and D sits inside G, one
	 * level deeper.
	 */
	private static final String XML = "<ASSESSMENT><A>1</A><B>^</B><C>  </C><A>2</A><G><D>x</D></G></ASSESSMENT>";

	/**
	 * Returns a new stream on each call, since a stream can be read only once.
	 */
	private static InputStream in() {
		return new ByteArrayInputStream(XML.getBytes());
	}

	@Test
	public void loadersDifferInDepthBlanksAndRepeats() {
		// The JDOM loader keeps the last A, drops ^, keeps blanks and reads only direct children,
		// so D is missing.
		Properties jdom = LoadXMLFile.loadXMLAsProperties(in());
		assertEquals("2", jdom.getProperty("A"));
		assertFalse(jdom.containsKey("B"));
		assertEquals("  ", jdom.getProperty("C"));
		assertFalse(jdom.containsKey("D"));

		// loadXMLAsProperties2 keeps the first A and also reaches the nested D.
		Properties sax = LoadXMLFile.loadXMLAsProperties2(in());
		assertEquals("1", sax.getProperty("A"));
		assertEquals("x", sax.getProperty("D"));
		assertFalse(sax.containsKey("B"));

		FastProp jdomFast = LoadXMLFile.loadXMLAsFastProp2(in());
		assertEquals("2", jdomFast.getProperty("A"));
		assertNull(jdomFast.getProperty("B"));

		// With true, every value is kept as written, and with false the ^ and blank values are
		// left out while the nested D is still read.
		FastProp full = LoadXMLFile.loadXMLAsFastProp(in(), true);
		assertEquals("1", full.getProperty("A"));
		assertEquals("^", full.getProperty("B"));
		assertEquals("  ", full.getProperty("C"));
		FastProp filled = LoadXMLFile.loadXMLAsFastProp(in(), false);
		assertFalse(filled.containsKey("B"));
		assertFalse(filled.containsKey("C"));
		assertEquals("x", filled.getProperty("D"));
	}

	@Test
	public void fieldDefinitionsFollowTheVersion() {
		// Version 10.6 has the ICD-9 item M1020 and no M1021, while 2.12 has M1021 of type Asmt,
		// one of the two types ConvertToXML writes.
		FieldInfoFinder c = new FieldInfoFinder("10.6");
		FieldInfoFinder c1 = new FieldInfoFinder("2.12");
		assertTrue(c.getXmlList().contains("M1020_PRIMARY_DIAG_ICD"));
		assertNull(c.getFieldInfo("M1021_PRIMARY_DIAG_ICD"));
		assertEquals("Asmt", c1.getFieldInfo("M1021_PRIMARY_DIAG_ICD").getType());
		assertEquals("ASMT_SYS_CD", c1.getXmlList().get(0));
		// Start positions are 1-based, so the first field starts at column 1, as
		// ConvertToXML.readFields expects.
		assertEquals("1", c1.getFieldInfo("ASMT_SYS_CD").getStart());
		// M0018_PHYSICIAN_ID is on the no-caret list only for 2.12.
		assertFalse(c.getNoCarrotList().contains("M0018_PHYSICIAN_ID"));
		assertTrue(c1.getNoCarrotList().contains("M0018_PHYSICIAN_ID"));
	}
}
