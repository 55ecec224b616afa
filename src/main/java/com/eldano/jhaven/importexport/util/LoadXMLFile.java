/*
 * Reads a flat XML document, a root whose child elements each hold one value, into a map from
 * element name to text. There are four variants. Two build a JDOM tree and walk the root's direct
 * children. Two stream the file through a SAX handler that records the most recently started
 * element's text. Two fill java.util.Properties and two fill FastProp. Each disables external
 * general and parameter entities before parsing, and on a parse failure prints the trace and
 * returns what was collected so far instead of throwing.
 */
package com.eldano.jhaven.importexport.util;

import com.eldano.jhaven.dao.util.FastProp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoadXMLFile {

	/** 
	 * Jdom
	 * @param xmlFile
	 * @return Properties object loaded with items from xml file.
	 * */
	public static Properties loadXMLAsProperties(InputStream xmlFile) {
		Properties p = new Properties();
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(xmlFile);
			// Only direct children of the root are read. getText returns an element's own text,
			// not the text of nested elements, and a repeated name overwrites the earlier value.
			Iterator it = doc.getRootElement().getContent().iterator();
			while (it.hasNext()) {
				Content content = (Content) it.next();
				if(content instanceof Element) {
					String name = ((Element)content).getName();
					String valu = ((Element)content).getText();
					//Skip values that are only a carrot
					if(!valu.trim().equals("^")) {
						p.setProperty(name, valu);
					}
				}
			}
			return p;
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a parse or read failure; p is then still empty, because nothing is
		// added until build succeeds.
		return p;
	}

	
	public static Properties loadXMLAsProperties2(InputStream xmlFile) {
		final Properties prop = new Properties();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		DefaultHandler dh = new DefaultHandler() {
			// Name of the last started element and the text seen since then, carried between
			// callbacks.
			String tempVal = "";
			String tempName = "";

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
				// Reset on every start tag, so a parent's text before its first child is
				// discarded.
				tempVal = "";
				tempName = qName;
			}

			@Override
			public void characters(char[] ch, int start, int length)
			throws SAXException {
				// A parser may split one text node across several calls, so chunks are joined.
				// Text after a child's end tag, such as whitespace, is appended too.
				if(tempVal.length()>0) {
					tempVal = tempVal.concat(new String(ch, start, length));
				} else {
					tempVal = new String(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
			throws SAXException {
				if(!tempVal.trim().equals("^")) { //Skip values that are only a carrot
					// The first value stored for a name wins. This also keeps a parent's end tag
					// from overwriting its last child: for <r><a>1</a></r>, at </r> tempName is
					// still "a" and "a" is already stored, so nothing changes.
					if(!prop.containsKey(tempName)) {
						prop.setProperty(tempName, tempVal);
					} 
				}
			}
		};

		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(xmlFile, dh);
		} catch(Exception se) {
			se.printStackTrace();
		}
		// Holds whatever was stored before any failure.
		return prop;
	}
	
	/** 
	 * Jdom FastProperties version
	 * @param xmlFile
	 * @return Properties object loaded with items from xml file.
	 * */
	public static FastProp loadXMLAsFastProp2(InputStream xmlFile) {
		// Same root-children walk as loadXMLAsProperties, filling a FastProp.
		FastProp p = new FastProp();
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(xmlFile);
			Iterator it = doc.getRootElement().getContent().iterator();
			while (it.hasNext()) {
				Content content = (Content) it.next();
				if(content instanceof Element) {
					String name = ((Element)content).getName();
					String valu = ((Element)content).getText();
					//Skip values that are only a carrot
					if(!valu.trim().equals("^")) {
						p.setProperty(name, valu);
					}
				}
			}
			return p;
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}
	
	/** 
	 * sax FastProperties version
	 * @param xmlFile
	 * @return Properties object loaded with items from xml file.
	 * */
	public static FastProp loadXMLAsFastProp(InputStream xmlFile, final boolean full) {
		final FastProp fp = new FastProp();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		DefaultHandler dh = new DefaultHandler() {
			String tempVal = "";
			String tempName = "";

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
				tempVal = "";
				tempName = qName;
			}

			@Override
			public void characters(char[] ch, int start, int length)
			throws SAXException {
				if(tempVal.length()>0) {
					tempVal = tempVal.concat(new String(ch, start, length));
				} else {
					tempVal = new String(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
			throws SAXException {
				// With full true, every element's first value is stored, blanks and "^" included.
				if(full) {
					if(!fp.containsKey(tempName)) {
						fp.setProperty(tempName, tempVal);
					}
				} else {
					// Only spaces are removed for the blank test, so " " is skipped but a value
					// containing a newline is kept.
					if(!tempVal.trim().equals("^") && tempVal.replace(" ", "").length()>0) { //Skip blank values and values that are only a carrot
						if(!fp.containsKey(tempName)) {
							fp.setProperty(tempName, tempVal);
						}
					}
				}
			}
		};

		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(xmlFile, dh);
		} catch(Exception se) {
			se.printStackTrace();
		}
		return fp;
	}
}
