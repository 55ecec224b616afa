/*
 * Imports two records with different final flags and loads the Export editor's export-ready table
 * through Database, then checks column texts and that one record is left out. It then saves an
 * export record and writes an assessment into an in-memory zip with exportToXML. Next it reads
 * back the record list and the assessments tied to that record. A second test builds the Status
 * Report and checks that its text sits between two copies of the notice.
 */
package com.eldano.jhaven.importexport;

import static com.eldano.jhaven.importexport.TestData.assessments;
import static com.eldano.jhaven.importexport.TestData.importZip;
import static com.eldano.jhaven.importexport.TestData.record;
import static com.eldano.jhaven.importexport.TestData.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.dao.ExportRecordDAO;
import com.eldano.jhaven.dao.dt.ExportRecord;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.importexport.code.Database;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.code.ExportData;
import com.eldano.jhaven.importexport.ui.editors.StatusReport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The tables the Export editor loads from the database, an export record with its assessments, and
 * the Status Report's text.
 */
public class ExportListsTest {

	/**
	 * A check table with 14 columns, enough for every column the loaders fill, up to column 13,
	 * which holds the assessment ID.
	 */
	private static Table table(Shell shell) {
		Table table = new Table(shell, SWT.CHECK);
		for (int i = 0; i < 14; i++) {
			new TableColumn(table, SWT.NONE);
		}
		return table;
	}

	/**
	 * Finds the row whose first cell starts with the last name followed by a comma; returns null
	 * when no row matches.
	 */
	private static TableItem row(Table table, String lastName) {
		return Arrays.stream(table.getItems()).filter(i -> i.getText(0).startsWith(lastName + ",")).findFirst().orElse(null);
	}

	@Test
	public void exportReadyListExportRecordAndItsAssessments() throws Exception {
		importZip(zip(record("LISTED")), null, false, false);
		// This import differs from the one above only in its last flag, and the record it stores
		// must not show in the export-ready list.
		importZip(zip(record("EXPORTEDALREADY")), null, false, true);
		Shell shell = new Shell(Display.getDefault());
		Table ready = table(shell);
		Database.loadExportReadyAssessments(ready);
		TableItem listed = row(ready, "LISTED");
		assertEquals("01 - SOC", listed.getText(2));
		assertEquals("2.12", listed.getText(7));
		assertEquals("EXPORT_READY", listed.getText(8));
		// The agency column shows the name followed by the ID in parentheses, the form that type 6
		// in SortListenerFactory splits into name and ID.
		assertEquals("Agency HHA1001 (HHA1001)", listed.getText(9));
		assertEquals(null, row(ready, "EXPORTEDALREADY"));

		ExportRecord er = new ExportRecord();
		er.setDescription("Batch");
		er.setExportDate(new Date());
		er.setFileName("batch");
		er.setLocation("/exports/");
		// The saved record must appear in the list that loadExportRecordList fills below.
		new ExportRecordDAO().save(er);
		ExportData data = new ExportData();
		data.setExportRecord(er);
		TopicExport topic = assessments("LISTED").get(0);
		data.setTopic(topic);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Writing the assessment with this ExportData ties it to the export record, so
		// loadPreviouslyExportedAssessmentList finds exactly one assessment below.
		new Export().exportToXML(new ZipOutputStream(zip), data, 0);
		assertTrue(zip.size() > 0);

		Table records = new Table(shell, SWT.NONE);
		for (int i = 0; i < 4; i++) {
			new TableColumn(records, SWT.NONE);
		}
		Database.loadExportRecordList(records);
		// The assertions below hold only if item 0 is the record saved here.
		TableItem first = records.getItem(0);
		assertEquals("Batch", first.getText(0));
		// The file column joins the location and the file name and adds .zip, so /exports/ and
		// batch give /exports/batch.zip.
		assertEquals("/exports/batch.zip", first.getText(1));
		Table previous = table(shell);
		// Column 3 holds the export record's ID, which getExportRecordFromID turns back into the
		// record.
		Database.loadPreviouslyExportedAssessmentList(previous, Database.getExportRecordFromID(first.getText(3)));
		assertEquals(1, previous.getItemCount());
		// Column 13, the last of the 14, holds the stored assessment's ID.
		assertEquals(topic.getId(), previous.getItem(0).getText(13));
		shell.dispose();
	}

	@Test
	public void statusReportShowsTheLinesBetweenNotices() {
		// listVUTErrors returns the shell it builds, so the test can search it for the Text widget
		// and then dispose it.
		Shell report = StatusReport.listVUTErrors(new ArrayList<String>(Arrays.asList("first line", "second line")), new Shell(Display.getDefault()));
		String text = findText(report).getText();
		// The given lines follow the notice and a blank line, and each ends with a newline.
		assertTrue(text, text.startsWith("FOR OFFICIAL USE ONLY \u0096 PRIVACY ACT INFORMATION CONTAINED HEREIN.\n\nfirst line\nsecond line\n"));
		assertTrue(text, text.endsWith("\n\nFOR OFFICIAL USE ONLY \u0096 PRIVACY ACT INFORMATION CONTAINED HEREIN."));
		report.dispose();
	}

	/**
	 * Searches the widget tree depth first and returns the first Text it finds, or null when there
	 * is none.
	 */
	private static Text findText(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Text found = findText(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
