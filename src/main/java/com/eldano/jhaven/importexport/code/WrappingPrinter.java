package com.eldano.jhaven.importexport.code;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;

/**
 * Prints plain text as one job, wrapping lines at the page width and starting a new page when one
 * is full. Margins are one inch.
 */
public class WrappingPrinter {

	private Printer printer;
	private String title;
	private String text;

	public WrappingPrinter(Printer printer, String title, String text) {
		this.printer = printer;
		this.title = title;
		this.text = text;
	}

	/**
	 * The job is finished before this returns; the caller disposes the printer.
	 */
	public void print() {
		if (!printer.startJob(title)) {
			throw new IllegalStateException("The print job \"" + title + "\" could not be started.");
		}
		GC gc = new GC(printer);
		try {
			Rectangle area = printer.getClientArea();
			Point dpi = printer.getDPI();
			int left = area.x + dpi.x, top = area.y + dpi.y;
			int width = area.width - 2 * dpi.x, bottom = area.y + area.height - dpi.y;
			int lineHeight = gc.getFontMetrics().getHeight();
			int y = top;
			printer.startPage();
			for (String line : text.split("\n", -1)) {
				for (String piece : wrap(gc, line, width)) {
					if (y + lineHeight > bottom) {
						printer.endPage();
						printer.startPage();
						y = top;
					}
					gc.drawString(piece, left, y, true);
					y += lineHeight;
				}
			}
			printer.endPage();
			printer.endJob();
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Splits a line into pieces no wider than width, at spaces where it can and inside a word that
	 * is wider than the page.
	 */
	private static List<String> wrap(GC gc, String line, int width) {
		List<String> pieces = new ArrayList<String>();
		String rest = line;
		while (gc.textExtent(rest).x > width) {
			int end = rest.length();
			while (end > 1 && gc.textExtent(rest.substring(0, end)).x > width) {
				end--;
			}
			int space = rest.lastIndexOf(' ', end);
			if (space > 0) {
				end = space;
			}
			pieces.add(rest.substring(0, end));
			rest = rest.substring(end).trim();
		}
		pieces.add(rest);
		return pieces;
	}
}
