/*
 * Prints sixty long lines through WrappingPrinter to a PDF file printer, waits for the file to be
 * complete, and then counts the page objects and end-of-file markers in it.
 */
package com.eldano.jhaven.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.importexport.code.WrappingPrinter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The printed assessment list: long lines wrap and a full page starts another, in one job.
 */
public class WrappingPrinterTest {

	@Test
	public void longTextWrapsOntoSeveralPages() throws Exception {
		// Creates the display that the printer list and the print job need.
		Display.getDefault();
		// Uses the first printer whose name contains "File"; get() throws if there is none.
		PrinterData toFile = Arrays.stream(Printer.getPrinterList()).filter(d -> d.name.contains("File")).findFirst().get();
		File pdf = File.createTempFile("list", ".pdf");
		toFile.printToFile = true;
		toFile.fileName = pdf.getPath();
		StringBuilder text = new StringBuilder("FOR OFFICIAL USE ONLY\n");
		for (int i = 1; i <= 60; i++) {
			// Each line carries 16 copies of a 24-character phrase, 384 characters plus its
			// prefix, so it must wrap.
			text.append("Patient Name: PATIENT").append(i).append(" with a long description".repeat(16)).append('\n');
		}
		Printer printer = new Printer(toFile);
		new WrappingPrinter(printer, "Export List", text.toString()).print();
		printer.dispose();
		String content = "";
		// Polls for up to ten seconds until the file contains a PDF %%EOF marker.
		for (long end = System.currentTimeMillis() + 10000; !content.contains("%%EOF") && System.currentTimeMillis() < end;) {
			// The job is written out while the display dispatches events.
			Display.getDefault().readAndDispatch();
			content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		}
		// Counts "/Type /Page" objects; the [^s] keeps the "/Pages" tree node out of the count.
		int pages = content.split("/Type\\s*/Page[^s]", -1).length - 1;
		assertTrue("60 lines of five page widths fill more than two pages: " + pages, pages >= 5);
		// A single %%EOF shows that all the pages went into one document.
		assertEquals("one job", 1, content.split("%%EOF", -1).length - 1);
	}
}
