/*
 * Prepares a data folder of input files and a properties file, then writes a bundle jar holding
 * plugin.xml and the compiled WorkbenchHarness classes into the built program's plugins folder. It
 * launches the program with run.sh and waits for it to exit. The harness writes the properties
 * file named by jhaven.harness.out, and every assertion here reads a key from that file, so key
 * names and expected values must change together with WorkbenchHarness.
 */
package com.eldano.jhaven.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.util.FieldInfo;
import com.eldano.jhaven.importexport.util.FieldInfoFinder;

import org.junit.Test;

/**
 * Starts the program as the README does, with a test-only harness bundle that uses the editors'
 * actions from the running workbench (WorkbenchHarness), and checks what it saw.
 */
public class WorkbenchIT {

	/**
	 * Used with slashes for the jar entry paths and, dotted, for the startup class name in
	 * plugin.xml.
	 */
	private static final String HARNESS = "com/eldano/jhaven/importexport/workbench/";

	@Test
	public void editorsOpenAndCloseFromTheirActions() throws Exception {
		// The jar goes into the launched program's plugins folder so it is loaded at start; the
		// finally block removes it again.
		File harness = new File("target/workbench/plugins/com.eldano.jhaven.harness.jar");
		Path data = Files.createTempDirectory("jhaven");
		File out = data.resolve("seen.properties").toFile();
		Map<String, String> bad = TestData.record("HARNESSBAD");
		bad.remove("M0100_ASSMT_REASON");
		// import.zip holds one good record; check.zip has a folder entry "a/" first, then a good
		// record and one missing its assessment reason. bad.zip is plain text.
		Files.move(TestData.zip(TestData.record("HARNESSONE")).toPath(), data.resolve("import.zip"));
		Files.move(TestData.zip("a/", TestData.record("HARNESSGOOD"), bad).toPath(), data.resolve("check.zip"));
		Files.write(data.resolve("bad.zip"), "not a zip".getBytes("UTF-8"));
		Map<String, String> flat = TestData.record("HARNESSFLAT");
		// A different agency ID from the HHA1001 that record() uses.
		flat.put("HHA_AGENCY_ID", "HHA2002");
		// Builds a 3255-character fixed-width line in which each 2.12 field is written at its
		// 1-based start and end columns. For example, a field with start 1 and end 4 becomes
		// replaceCharAt(line, 0, 4, value). Fields absent from the map get an empty value.
		FieldInfoFinder fields = new FieldInfoFinder("2.12");
		String line = String.format("%-3255s", "");
		for (String name : fields.getXmlList()) {
			FieldInfo f = fields.getFieldInfo(name);
			line = Export.replaceCharAt(line, Integer.parseInt(f.getStart()) - 1, Integer.parseInt(f.getEnd()), flat.getOrDefault(name, ""));
		}
		Files.write(data.resolve("flat.txt"), (line + "%\n").getBytes("UTF-8"));
		Files.createDirectory(data.resolve("exports"));
		// Points exportPathOption at the exports folder, with a trailing slash.
		Files.write(data.resolve("jhaven.properties"), ("exportPathOption=" + data.resolve("exports") + "/\n").getBytes("UTF-8"));
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		// singleton:=true is required for a bundle whose plugin.xml contributes extensions.
		main.putValue("Bundle-SymbolicName", "com.eldano.jhaven.harness;singleton:=true");
		main.putValue("Bundle-Version", "1.0.0");
		main.putValue("Require-Bundle", "org.eclipse.ui,org.eclipse.core.runtime,com.eldano.jhaven.host,com.eldano.jhaven.importexport");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(harness), manifest)) {
			jar.putNextEntry(new JarEntry("plugin.xml"));
			// Registers WorkbenchHarness at org.eclipse.ui.startup, so the workbench calls its
			// earlyStartup once it has started.
			jar.write(("<?xml version=\"1.0\"?><plugin><extension point=\"org.eclipse.ui.startup\"><startup class=\""
					+ HARNESS.replace('/', '.') + "WorkbenchHarness\"/></extension></plugin>").getBytes("UTF-8"));
			// Copies each file directly in the harness package's test-classes folder, including
			// nested classes such as the Step interface.
			for (File c : new File("target/test-classes/" + HARNESS).listFiles()) {
				jar.putNextEntry(new JarEntry(HARNESS + c.getName()));
				jar.write(Files.readAllBytes(c.toPath()));
			}
		}
		try {
			ProcessBuilder run = new ProcessBuilder("bash", "run.sh", "-Djhaven.data=" + data, "-Djhaven.harness.out=" + out,
					"-Djhaven.harness.dir=" + data);
			// Sets SKIP_BUILD in run.sh's environment; output and errors both go to run.log.
			run.environment().put("SKIP_BUILD", "1");
			run.redirectErrorStream(true).redirectOutput(data.resolve("run.log").toFile());
			Process program = run.start();
			// After 300 seconds the program is killed, and the test goes on to check what was
			// written.
			if (!program.waitFor(300, TimeUnit.SECONDS)) {
				program.destroyForcibly();
			}
		} finally {
			harness.delete();
			// callTheVUT has the validation library write its findings to the working folder.
			new File("vut.xml.txt").delete();
		}
		// The properties file exists only if the harness's finally block ran.
		assertTrue("the harness ran; see " + data.resolve("run.log"), out.exists());
		Properties seen = new Properties();
		try (FileInputStream in = new FileInputStream(out)) {
			seen.load(in);
		}
		System.out.println(seen);
		// A missing error key means nothing was thrown during the harness steps.
		assertEquals(null, seen.getProperty("error"));
		assertEquals("true", seen.getProperty("start.accessibleTool"));
		assertEquals("[importEditor]", seen.getProperty("import.editors"));
		assertEquals("[Import Assessments]", seen.getProperty("import.openEditors"));
		assertEquals("false", seen.getProperty("import.accessibleTool"));
		assertEquals("false", seen.getProperty("import.accessibleMenuItem"));
		assertEquals("[Import Assessments, Export Assessments]", seen.getProperty("both.openEditors"));
		assertEquals("[importEditor]", seen.getProperty("importOnly.editors"));
		assertEquals("[Import Assessments]", seen.getProperty("importOnly.openEditors"));
		assertEquals("[]", seen.getProperty("closed.editors"));
		assertEquals("false", seen.getProperty("closed.accessibleTool"));
		assertEquals("false", seen.getProperty("import508.accessibleTool"));
		assertEquals("[]", seen.getProperty("closed508.openEditors"));
		assertEquals("true", seen.getProperty("closed508.accessibleTool"));
		assertEquals("[]", seen.getProperty("notAdmin.editors"));
		assertEquals("null", seen.getProperty("command"));

		assertTrue(seen.getProperty("errorCheckZip"), seen.getProperty("errorCheckZip").contains(
				"[ERROR] Item: M0100_ASSMT_REASON;Value: null;ID: -1000;Text: Required item is missing.|"));
		assertTrue(seen.getProperty("errorCheckZip"), seen.getProperty("errorCheckZip").contains("[SKIPPED FILE] a/ does not have an XML file extension"));
		// bad.zip should raise exactly one native box during the harness's wait.
		assertEquals("only the cancel notice", "1", seen.getProperty("badZipBoxes"));
		assertEquals("Import is complete.  1 assessment imported.", seen.getProperty("importZip"));
		assertTrue(seen.getProperty("importZip.report"), seen.getProperty("importZip.report").contains("[IMPORTED PATIENT] HARNESSONE, ANNA B"));
		assertTrue(seen.getProperty("errorCheckTxt"), seen.getProperty("errorCheckTxt").contains("HARNESSFLAT, ANNA B (2.12 1 - Start of Care) passed"));
		assertEquals("Import is complete.  1 assessment imported.", seen.getProperty("importTxt"));
		assertTrue(seen.getProperty("importTxt.report").contains("associated to Prairie Visiting Nurses (HHA2002)"));
		// Four x's for the checkboxes of both option groups, followed by whether Deselect Options
		// is visible.
		assertEquals("xxxxtrue", seen.getProperty("options.all"));
		assertEquals("----", seen.getProperty("options.none"));
		assertEquals("true", seen.getProperty("agencyRefused"));
		assertEquals("[HARNESSFLAT, ANNA B, HARNESSONE, ANNA B]", seen.getProperty("exportList"));
		assertEquals("xx", seen.getProperty("selectAll"));
		assertEquals("--", seen.getProperty("clear"));
		// Pressing the first column header reverses the list's initial order.
		assertEquals("[HARNESSONE, ANNA B, HARNESSFLAT, ANNA B]", seen.getProperty("sorted"));
		assertTrue(seen.getProperty("errorCheckChecked"), seen.getProperty("errorCheckChecked").contains("HARNESSONE"));
		assertEquals("true", seen.getProperty("exportCancelled"));
		assertEquals("1 [HARNESSFLAT, ANNA B]", seen.getProperty("exported"));
		// The two records may come in either order after the status event.
		assertTrue(seen.getProperty("eventAdded"), seen.getProperty("eventAdded").matches("\\[HARNESS(ONE|FLAT), ANNA B, HARNESS(ONE|FLAT), ANNA B\\]"));
		assertEquals("[HARNESSFLAT, ANNA B]", seen.getProperty("staleRefreshed"));
		assertEquals("true", seen.getProperty("missingRejected"));
		assertEquals("[Harness batch]", seen.getProperty("previousExports"));
		assertEquals("[HARNESSONE, ANNA B]", seen.getProperty("previousExport.assessments"));
		// The first word says the returned XML holds the flat record's last name; the second, that
		// vut.xml.txt existed.
		assertEquals("true true", seen.getProperty("callTheVUT"));
	}
}
