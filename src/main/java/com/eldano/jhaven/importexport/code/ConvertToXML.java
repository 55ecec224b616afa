package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.importexport.util.FieldInfo;
import com.eldano.jhaven.importexport.util.FieldInfoFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Converts a fixed-width flat file, one record a line as Export.exportToTXT writes them, into a
 * temporary zip holding one assessment XML a record, as Export.exportToXML writes them.
 */
public class ConvertToXML {

	/** The internal versions whose field positions a record may use. */
	private static final String[] VERSIONS = {"10.6", "0.0", "2.12"};

	/**
	 * Returns the path of the zip, or "" when no record could be converted or the user cancelled.
	 * A record that cannot be read is reported in results and left out.
	 *
	 * @param fileLoc the flat file
	 * @param percentTerminated each record ends with "%" after its last field
	 * @param keepBlankFields blank fields are written as empty elements instead of being left out
	 * @param selectedProvider when not null, the agency for records whose Agency ID is blank
	 * @param results receives the messages
	 * @param monitor is checked for cancellation between records
	 */
	public static String toXML(String fileLoc, boolean percentTerminated, boolean keepBlankFields, Provider selectedProvider,
			ArrayList<String> results, IProgressMonitor monitor) {
		File zip = null;
		int converted = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(fileLoc))) {
			zip = File.createTempFile("jhaven", ".zip");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				int number = 0;
				for (String line; (line = in.readLine()) != null && !monitor.isCanceled();) {
					if (line.trim().length() == 0) {
						continue;
					}
					number++;
					Document doc = toDocument(line, percentTerminated, keepBlankFields, selectedProvider);
					if (doc == null) {
						results.add("[CONVERSION FAILED] Record " + number + " of " + fileLoc + " is not a valid assessment record.");
						results.add(" ");
						continue;
					}
					out.putNextEntry(new ZipEntry("Assessment" + number + ".xml"));
					new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
					out.closeEntry();
					converted++;
				}
			}
		} catch (IOException e) {
			results.add("[CONVERSION FAILED] " + fileLoc + ": " + e.getMessage());
			results.add(" ");
			converted = 0;
		}
		if (converted == 0 || monitor.isCanceled()) {
			if (zip != null) {
				Export.deleteFile(zip.getPath());
			}
			return "";
		}
		return zip.getPath();
	}

	/**
	 * The record's M0090 date decides its version, as createTopicFromProp finds it; the version
	 * must be the one whose positions the date was read with. Null when the record fits none.
	 */
	private static Document toDocument(String line, boolean percentTerminated, boolean keepBlankFields, Provider selectedProvider) {
		String record = line;
		if (percentTerminated) {
			if (!record.endsWith("%")) {
				return null;
			}
			record = record.substring(0, record.length() - 1);
		}
		for (String version : VERSIONS) {
			FieldInfoFinder fif = new FieldInfoFinder(version);
			Properties prop = readFields(record, fif);
			if (prop == null) {
				return null;
			}
			boolean blankAgency = prop.getProperty("HHA_AGENCY_ID").length() == 0;
			com.eldano.jhaven.dao.dt.Topic topic = Export.createTopicFromProp(prop, blankAgency ? selectedProvider : null);
			if (!version.equals(topic.getVersion())) {
				continue;
			}
			// A blank Agency ID takes the chosen agency's ID and NPI. The record keeps its state,
			// which the import then matches against the agency's.
			Provider agency = topic.getPatient().getProvider();
			prop.setProperty("HHA_AGENCY_ID", agency.getFacilityId() == null ? "" : agency.getFacilityId());
			prop.setProperty("NATL_PRVDR_ID", agency.getFacilityNationalProviderId() == null ? "" : agency.getFacilityNationalProviderId());
			Element root = new Element("ASSESSMENT");
			for (String name : fif.getXmlList()) {
				FieldInfo fi = fif.getFieldInfo(name);
				String value = prop.getProperty(name, "");
				if ((fi.getType().equalsIgnoreCase("Control") || fi.getType().equalsIgnoreCase("Asmt"))
						&& (keepBlankFields || value.length() > 0)) {
					root.addContent(new Element(name).setText(value));
				}
			}
			return new Document(root);
		}
		return null;
	}

	/**
	 * The trimmed text of each field at its 1-based start..end columns of the 3255-character
	 * record; null when the record is longer.
	 */
	private static Properties readFields(String record, FieldInfoFinder fif) {
		if (record.replaceAll("\\s+$", "").length() > 3255) {
			return null;
		}
		String padded = String.format("%-3255s", record);
		Properties prop = new Properties();
		for (String name : fif.getXmlList()) {
			FieldInfo fi = fif.getFieldInfo(name);
			prop.setProperty(name, padded.substring(Integer.parseInt(fi.getStart()) - 1, Integer.parseInt(fi.getEnd())).trim());
		}
		return prop;
	}
}
