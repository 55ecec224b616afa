/*
 * Builds patient, provider, branch, answer, assessment-history and assessment-determination
 * records from a flat property set of exported values, using the question models of the current
 * project as the map. Each builder walks the categories and questions of one named model and reads
 * the property named by each question's export name. It converts dates and SSNs, then calls the
 * mapped setter by reflection and adds rows to sets the caller owns. Models are loaded once into
 * the static modelMap on first use, and topics are kept in topicMap under a key made from the RFA
 * and version. Incoming dates are eight-digit yyyyMMdd strings; answers store them as MM-dd-yyyy
 * and history rows as yyyy-MM-dd.
 */
package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.util.BranchMap;
import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;
import com.eldano.jhaven.dao.util.SpecUtil;

import java.beans.Statement;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.topic.DocumentRoot;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.topic.util.TopicResourceFactoryImpl;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.util.SessionUtils;

/**
 * Holds only static members, so every cache below is shared by all callers in the class loader.
 */
public class Import 
{
	/**
	 * Built once when the class loads; maps a question name to an ordered list of property keys,
	 * and buildAnswers uses each key's list index as the answer's row id when the spec version is
	 * 2.10 or 2.11.
	 */
	private static HashMap<String, ArrayList<String>> ICD9HM = Export.buildICD9HM();
	/**
	 * Same shape as ICD9HM; buildAnswers picks it for every spec version other than 2.10 and 2.11.
	 */
	private static HashMap<String, ArrayList<String>> ICD10HM = Export.buildICD10HM();
	/**
	 * Entries are never removed, and a lookup that yields null is stored too, so the same key
	 * keeps returning null without a second load attempt.
	 */
	private static Map<String,Topic> topicMap = new HashMap<String,Topic>();
	
	/**
	 * Stays null until buildModelList runs, then maps each project model's name to its loaded
	 * Model; because the field is public, setting it back to null makes the next getStandardModel
	 * reload everything.
	 */
	public static Map<String,Model> modelMap = null;
	/**
	 * Does nothing once modelMap exists, so models added to the project later are not seen until
	 * modelMap is reset to null.
	 */
	public static void buildModelList() 
	{
		if(modelMap == null)
		{
			modelMap = new HashMap<String,Model>();
			Project p = ProjectUtils.getProject();
			Model model = null;
			org.ifmc.qms.project.Model mod = null;
			EList<org.ifmc.qms.project.Model> m = p.getModel();
			ListIterator<org.ifmc.qms.project.Model> iter = m.listIterator();
			while(iter.hasNext())
			{
				mod = iter.next();
				// A new resource manager is made for each model rather than shared across the
				// loop.
				PluginResourceManager prm = new PluginResourceManager();
				model = prm.loadModel(mod);
				// Keyed by the project model's name; when two project models share a name, the one
				// listed later replaces the earlier one.
				modelMap.put(mod.getName(), model);
			}
		}
	}
	/**
	 * Returns null for a name that no project model carries; the builders call getCategory on the
	 * result without a check.
	 */
	public static Model getStandardModel(String fileName)
	{
		if(modelMap == null)buildModelList();
		return modelMap.get(fileName);
	}
	/**
	 * Inserts dashes after the third and fifth characters, so "123456789" becomes "123-45-6789";
	 * characters past the ninth are dropped, and a shorter or null input throws inside the try and
	 * yields null.
	 */
	private static String getSSN(String in)
	{
		String out = "";
		try{
			out += in.substring(0,3) + "-";
			out += in.substring(3,5) + "-";
			out += in.substring(5,9);
			return out;
		}catch(Exception e){}
		return null;
	}

	/**
	 * Classifies how complete a birth date is by counting what is left after removing dashes and
	 * spaces: "19500312" gives "S", "1950-03" becomes "195003" and gives "D", "1950" gives "M", a
	 * value made only of dashes gives "-", and any other length gives null.
	 */
	private static String getBSC(String in)
	{
		String input = in;
		input = input.replace("-", "");
		input = input.replace(" ", "");
		if(input.length() == 8)return "S";//full date: yyyyMMdd
		if(input.length() == 6)return "D";//day unknown: yyyyMM
		if(input.length() == 4)return "M";//month and day unknown: yyyy
		if(input.length() == 0 && in.contains("-"))return "-";//date unknown: dashes only
		return null;//Invalid date
	}
	/**
	 * Fills in a partial date through getBirthDateString before the strict parse, so a year-only
	 * value still produces a Date.
	 */
	private static Date getBirthDate(String in)
	{
		return getPatientDate(getBirthDateString(in));
	}
	/**
	 * Fills unknown parts with fixed values: "195003" becomes "19500315" and "1950" becomes
	 * "19500702"; a dashes-only value becomes "--------", which getPatientDate later maps to a
	 * placeholder date, and any other length returns null.
	 */
	private static String getBirthDateString(String in)
	{
		String input = in;
		input = input.replace("-", "");
		if(input.length() == 8)return input;//all fields are used as they are
		if(input.length() == 6)return input.substring(0,4) + input.substring(4,6) + "15";//day unknown: use the 15th of the month
		if(input.length() == 4)return input.substring(0,4) + "0702";//month and day unknown: use July 2nd
		if(input.length() == 0 && in.contains("-"))return "--------";//date unknown
		return null;
	}
	/**
	 * Parses yyyyMMdd strictly. A parse failure is logged and returns null, while a null input
	 * throws at contains, and the builders then report that as an exception named after the
	 * question.
	 */
	private static Date getPatientDate(String input)
	{
		// A value made only of dashes (at least two) stands for an unknown date and is replaced by
		// 1 January 1000 so that the parse still succeeds.
		if(input.contains("--") && input.replace("-","").equalsIgnoreCase(""))input = "10000101";
		DateFormat df = new SimpleDateFormat(XML_DATE_FORMAT);
		// Strict mode makes an impossible day such as "20230231" fail instead of rolling over into
		// March.
		df.setLenient(false);
		Date date = null;
		try 
		{
			date = df.parse(input);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
	    	LogUtils.log("Unable to parse date: "+input+"\n\n" + e.toString(), "Import");
			return null;
		}
		return date;
	}

	/**
	 * Turns "20230415" into "04-15-2023" and passes a dashes-only value through as "--------".
	 * Unlike getPatientDate, the parser here is lenient, so an overflowing day rolls into the next
	 * month. A parse failure gives null without being logged.
	 */
	private static String getAnswerDate(String input)
	{
		if(input.contains("--") && input.replace("-","").equalsIgnoreCase(""))return "--------";
		DateFormat df = new SimpleDateFormat(XML_DATE_FORMAT);
		DateFormat df2 = new SimpleDateFormat("MM-dd-yyyy");
		String newDateString = null;
		Date date = null;
		try 
		{
			date = df.parse(input);
			newDateString = df2.format(date);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return newDateString;
	}
	/**
	 * Turns "04-15-2023" into "2023-04-15" for history rows. A null input, such as a failed
	 * getAnswerDate result, gives "", and other parse failures are logged and also give "".
	 */
	private static String getAHDate(String input)
	{
		if(input == null)return "";
		if(input.contains("--") && input.replace("-","").equalsIgnoreCase(""))return "--------";
		DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		df.setLenient(false);
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		String newDateString = null;
		Date date = null;
		try 
		{
			date = df.parse(input);
			newDateString = df2.format(date);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
	    	LogUtils.log("Unable to parse date: "+input+"\n\n" + e.toString(), "Import");
			return "";
		}
		return newDateString;
	}
	
	
	/**
	 * Callers set the type afterwards, so this row has no type until patientAH or providerAH fills
	 * it in.
	 */
	private static AssessmentHistory objectAH(String name, String desc, String qcode) 
	{
		AssessmentHistory newAH = new AssessmentHistory();
		newAH.setQuestionCode(qcode);
		newAH.setDescription(desc);
		newAH.setName(name);
		return newAH;
	}

	/**
	 * The question code is the patient column mapped from the form field name, not the form name
	 * itself, and it is null when PatientMap has no mapping.
	 */
	private static AssessmentHistory patientAH(String name, String desc, String qName) 
	{
		AssessmentHistory patientAH = objectAH(name,desc,PatientMap.getColumnFromFormField(qName));
		patientAH.setType("PATIENT");
		return patientAH;
	}
	/**
	 * Same as patientAH but resolves the column through ProviderMap and tags the row "PROVIDER".
	 */
	private static AssessmentHistory providerAH(String name, String desc, String qName) 
	{
		AssessmentHistory providerAH = objectAH(name,desc,ProviderMap.getColumnFromFormField(qName));
		providerAH.setType("PROVIDER");
		return providerAH;
	}

	/**
	 * parentQname and row are only meaningful for the grouped answers in buildAnswers, where row
	 * is the index into the ICD key list; every other caller passes null and 0.
	 */
	private static Answer newAnswer(String name, String desc, String qName, String parentQname, int row) 
	{
		Answer newAns = new Answer();
		newAns.setQuestionCode(qName);
		newAns.setName(name);
		newAns.setDescription(desc);
		newAns.setParentQuestionCode(parentQname);
		newAns.setRowId(row);
		return newAns;
	}
	
	private static AssessmentDetermination newAsmntDeter(String name, String desc, String qName) 
	{
		AssessmentDetermination newAns = new AssessmentDetermination();
		newAns.setName(name);
		newAns.setDescription(desc);
		newAns.setQuestionCode(qName);//formName M0100, M0220
		return newAns;
	}
	
	/**
	 * Public and not final, so changing it changes every strict parse in getPatientDate,
	 * getAnswerDate, isValidDate and dateFromProperties at once.
	 */
	public static String XML_DATE_FORMAT = "yyyyMMdd";
	/**
	 * java.beans.Statement finds a public method named "set" plus methodName whose parameter
	 * accepts the runtime type of value: a Date for date questions and a String otherwise. Any
	 * failure, such as no matching setter or an exception inside it, is printed and swallowed, so
	 * the field stays unset and the build goes on.
	 */
	private static void addToPatient(Patient incomingPatient, String methodName, Object value)
	{
		Statement stmt = new Statement(incomingPatient,"set"+methodName,new Object[]{value});//use value passed to method
		try 
		{
			stmt.execute();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Same reflective call as addToPatient, aimed at a Branch.
	 */
	private static void addToBranch(Branch incomingBranch, String methodName, Object value)
	{
		Statement stmt = new Statement(incomingBranch,"set"+methodName,new Object[]{value});//use value passed to method
		try 
		{
			stmt.execute();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Same reflective call as addToPatient, aimed at a Provider.
	 */
	private static void addToProvider(Provider incomingProvider, String methodName, Object value)
	{
		Statement stmt = new Statement(incomingProvider,"set"+methodName,new Object[]{value});//use value passed to method
		try 
		{
			stmt.execute();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Walks the "Patient" model and fills a Patient from xmlData, adding one Answer and usually
	 * one history row per recorded value to the caller's sets. Any exception while handling a
	 * question is replaced by a new Exception whose message is that question's name, and the
	 * original cause is not attached.
	 */
	public static Patient buildPatientObject(FastProp xmlData, Set<Answer> topicAnswers, Set<AssessmentHistory> topicAH) throws Exception
	{
		Patient incomingPatient = new Patient();
		Model model = getStandardModel("Patient");
		EList<Category> cat = model.getCategory();
		ListIterator<Category> iter = cat.listIterator();
		while(iter.hasNext())
		{
			Category c = iter.next();
			EList<Question> ques = c.getQuestion();
			ListIterator<Question> iter2 = ques.listIterator();
			while(iter2.hasNext())
			{
				Question question = iter2.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = question.getAnswer();
				Display display = question.getDisplayType();
				String qName = question.getName();//formName: M0011, M0021
				try
				{
					String methodName = PatientMap.getMethodNameFromFormName(qName);
					
					
					// Questions that PatientMap does not map to a setter are skipped entirely, so
					// they produce no answers here.
					if(methodName != null && methodName.length() != 0)
					{
						// Free-entry questions with no answer choices; the display type then
						// chooses between date, SSN and plain text handling.
						if(ansList.size() == 0)//no answers
						{
							// A missing export name or an absent or empty property skips the
							// question, because getProperty falls back to "".
							if(question.getExportName() == null || question.getExportName().length() <= 0)continue;
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							if(xmlValue.length() <= 0)continue;
							// These display codes are the ones treated as dates; the same set is
							// tested in every builder and in buildAnswers.
							if(display.getValue() == 17 || display.getValue() == 3 || display.getValue() == 18 || display.getValue() == 19 || display.getValue() == 20 || display.getValue() == 8)//date
							{
								// The birth date question takes its own path: partial dates are
								// filled in, the Date goes through setBirthDate rather than the
								// mapped setter, and the precision code is stored. For example,
								// "195003" yields the answer "03-15-1950", the history value
								// "1950-03-15" and the code "D".
								if(qName.equalsIgnoreCase("M0066"))
								{
									String answerBD = getAnswerDate(getBirthDateString(xmlValue));//MM-dd-yyyy from xmlValue
									incomingPatient.setBirthDate(getBirthDate(xmlValue));//date object from xmlValue
									incomingPatient.setBirthDateSubmitCode(getBSC(xmlValue));//S D M -
									
									String ahBDate = getAHDate(answerBD); //format for ah table 
									topicAH.add(patientAH(ahBDate,ahBDate,qName));
									topicAnswers.add(newAnswer(answerBD,answerBD,qName,null,0));
								}
								else
								{
									String answerDate = getAnswerDate(xmlValue);
									// The mapped setter receives a Date here, or null if strict
									// parsing failed.
									addToPatient(incomingPatient,methodName,getPatientDate(xmlValue));
									
									String ahDate = getAHDate(answerDate);
									topicAH.add(patientAH(ahDate,ahDate,qName));
									topicAnswers.add(newAnswer(answerDate,answerDate,qName,null,0));
								}
							}
							else if(display.getValue() == 11)//SSN
							{
								// Values shorter than nine characters make getSSN return null, and
								// the question is then left out of the patient, the answers and
								// the history.
								String ssn = getSSN(xmlValue);
								if(ssn != null)
								{
									addToPatient(incomingPatient,methodName,ssn);
									topicAH.add(patientAH(ssn,ssn,qName));
									topicAnswers.add(newAnswer(ssn,ssn,qName,null,0));
								}
							}
							else
							{
								addToPatient(incomingPatient,methodName,xmlValue);
								topicAH.add(patientAH(xmlValue,xmlValue,qName));
								topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
							}
						}
						else if(display.getValue() == 2)//Radio
						{
							// The value is compared with each choice name ignoring case, and the
							// first match wins. The choice's own name is stored, so the model's
							// casing replaces the input's, and a value with no matching choice
							// records nothing.
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							if(xmlValue.length() <= 0)continue;
							Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
							while(iterator.hasNext())
							{
								org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
								if(answerItem.getName().equalsIgnoreCase(xmlValue))
								{
									addToPatient(incomingPatient,methodName,answerItem.getName());
									topicAH.add(patientAH(answerItem.getName(),answerItem.getName(),qName));
									topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
									break;
								}
							}
						}
						else if(display.getValue() == 15 || display.getValue() == 21 || display.getValue() == 1)//multi-select
						{
							// Each choice has its own export name whose property is "1" when
							// selected. The selected names are joined with commas in model order,
							// so choices A and C give "A,C". Each selected choice gets its own
							// Answer, but the history gets a single row with the joined string.
							String finalValue = "";
							Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();//process answers if any answers exist
							while(iterator.hasNext())
							{
								org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
								if(answerItem.getExportName() != null && answerItem.getExportName().length() > 0)
								{
									String xmlValue = xmlData.getProperty(answerItem.getExportName(),"");
									if(xmlValue.equalsIgnoreCase("1"))
									{
										if(finalValue.length() == 0)
											finalValue = answerItem.getName();
										else
											finalValue += ","+answerItem.getName();
										topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
									}
								}
							}
							if(finalValue.length() > 0)
							{
								addToPatient(incomingPatient ,methodName,finalValue	);
								topicAH.add(patientAH(finalValue,finalValue,qName));
							}
						}
						else if(question.getExportName() != null && question.getExportName().length() > 0)//process exportName if exists
						{
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							addToPatient(incomingPatient,methodName,xmlValue);
							topicAH.add(patientAH(xmlValue,xmlValue,qName));
							topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
						}
					}
				}
				catch(Exception e)
				{
					throw new Exception(qName);
				}

			}
		}
		// Added every time, after the loop, with whatever submit code the patient holds at that
		// point, so it follows the birth-date handling above.
		AssessmentHistory ah = new AssessmentHistory();
		ah.setQuestionCode("BIRTH_SUBMIT_CODE");
		String displayVal = incomingPatient.getBirthDateSubmitCode();
		ah.setDescription(displayVal);
		ah.setName(displayVal);
		ah.setType("PATIENT");
		topicAH.add(ah);
		return incomingPatient;
	}

	
	/**
	 * Walks the "Agency" model the same way as buildPatientObject. The differences are that
	 * ASSOC_BRANCHES is skipped, there is no SSN or birth-date handling, and a matched radio value
	 * is passed to the setter exactly as it appears in the input.
	 */
	public static Provider buildProviderObject(FastProp xmlData, Set<Answer> topicAnswers, Set<AssessmentHistory> topicAH) throws Exception
	{
		Provider incomingProvider = new Provider();
		Model model = getStandardModel("Agency");
		EList<Category> cat = model.getCategory();
		ListIterator<Category> iter = cat.listIterator();
		while(iter.hasNext())//for each category
		{
			Category c = iter.next();
			EList<Question> ques = c.getQuestion();
			ListIterator<Question> iter2 = ques.listIterator();
			while(iter2.hasNext())//for each question in the category
			{
				Question question = iter2.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = question.getAnswer();
				Display display = question.getDisplayType();
				String qName = question.getName();
				try
				{
					if(qName.equalsIgnoreCase("ASSOC_BRANCHES"))
					{
						continue;
					}
					String methodName = ProviderMap.getMethodNameFromFormName(qName);
					if(methodName != null && methodName.length() > 0)
					{
						if(ansList.size() == 0)//no answers
						{
							if(question.getExportName() != null && question.getExportName().length() > 0)
							{
								String xmlValue = xmlData.getProperty(question.getExportName(),"");
								if(xmlValue.length() > 0)//value exists for this answer
								{
									if(display.getValue() == 17 || display.getValue() == 3 || display.getValue() == 18 || display.getValue() == 19 || display.getValue() == 20 || display.getValue() == 8)//date
									{
										// The provider setter receives a Date, or null when strict
										// parsing of the value fails.
										addToProvider(incomingProvider,methodName,getPatientDate(xmlValue));
										String answerDate = getAnswerDate(xmlValue);
										topicAH.add(providerAH(answerDate,answerDate,qName));
										topicAnswers.add(newAnswer(answerDate,answerDate,qName,null,0));
									}
									else
									{
										addToProvider(incomingProvider,methodName,xmlValue);
										topicAH.add(providerAH(xmlValue,xmlValue,qName));
										topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
									}
								}
							}
						}
						else if(display.getValue() == 2)//Radio
						{
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							if(xmlValue.length() > 0)//value exists for this answer
							{
								Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
								while(iterator.hasNext())
								{
									org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
									if(answerItem.getName().equalsIgnoreCase(xmlValue))
									{
										// The setter gets the input's own casing, while the
										// history description and the Answer take the choice's
										// description and name from the model.
										addToProvider(incomingProvider,methodName,xmlValue);
										topicAH.add(providerAH(answerItem.getName(),answerItem.getDescription(),qName));
										topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
										break;
									}
								}
							}
						}
						else if(display.getValue() == 15 || display.getValue() == 21 || display.getValue() == 1)//multi-select
						{
							String finalValue = "";//process answers if any answers exist
							Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
							while(iterator.hasNext())
							{
								org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
								if(answerItem.getExportName() != null && answerItem.getExportName().length() > 0)
								{
									String xmlValue = xmlData.getProperty(answerItem.getExportName(),"");
									if(xmlValue.equalsIgnoreCase("1"))
									{
										if(finalValue.length() == 0)
											finalValue = answerItem.getName();
										else
											finalValue += ","+answerItem.getName();
										topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
									}
								}
							}
							if(finalValue.length() > 0)
							{
								addToProvider(incomingProvider,methodName,finalValue);
								topicAH.add(providerAH(finalValue,finalValue,qName));
							}
						}
						else if(question.getExportName() != null && question.getExportName().length() > 0)//process exportName if exists
						{
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							addToProvider(incomingProvider,methodName,xmlValue);
							topicAH.add(providerAH(xmlValue,xmlValue,qName));
							topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
						}
					}
				}
				catch(Exception e)
				{
					throw new Exception(qName);
				}
			}
		}
		
		return incomingProvider;
	}
	
	/**
	 * The cache key is the two arguments joined with no separator, so "A" and "B" make "AB". A
	 * null result is logged on every call, including calls answered from the cache.
	 */
	protected static Topic getTopicModel(String asmntRFA,String internalVersion) throws Exception//find Topic and load it into java object
	{
		Topic topicModel = null;
		if(topicMap.containsKey(asmntRFA + internalVersion))
		{
			topicModel = topicMap.get(asmntRFA + internalVersion);
		}
		else
		{
			topicModel = loadTopic(ProjectUtils.findTopicInProject(asmntRFA,internalVersion));//returns org.ifmc.qms.project.Topic
			topicMap.put(asmntRFA + internalVersion,topicModel);
		}
		if(topicModel == null)
		{
			LogUtils.log("Cannot find topic: "+asmntRFA,Import.class.getPackage().getName());
		}
		return topicModel;
	}

	/**
	 * Builds the URI by joining the session's project artifacts URL with the topic's location,
	 * then takes the first content root of the loaded resource as the DocumentRoot; if loading
	 * left the resource empty, get(0) throws.
	 */
	private static Topic loadTopic(org.ifmc.qms.project.Topic projectTopic)//load topic into java object
	{
		Topic returnVal = null;
	    Resource resource = null;
		URI uri = URI.createURI(SessionUtils.getProjectArtifactsURL() + projectTopic.getLocation());
	    resource = load(new TopicResourceFactoryImpl().createResource(uri));
	    returnVal = ((DocumentRoot)resource.getContents().get(0)).getTopic();
	    return returnVal; 
	}

	/**
	 * An IOException is only logged, and the resource is still returned so that the caller fails
	 * later if the contents are missing.
	 */
	private static Resource load(Resource resource) 
	{
		try
		{
			resource.load(Collections.EMPTY_MAP);
		}
		catch (IOException e)
		{
			LogUtils.log("resource.load: " + e.getMessage(), "KH",e);
		}
		return resource;
	}
	/**
	 * Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the caller's line, on
	 * JVMs that keep every frame.
	 */
	public static int getLineNumber() 
	{
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}

	/**
	 * Adds answers for the remaining questions of a topic model; questions that PatientMap or
	 * ProviderMap map to a column are skipped, since the patient and provider builders record
	 * those. This method also writes to xmlData: it clears date fields marked not available or
	 * invalid, so later readers no longer see them.
	 */
	public static void buildAnswers(FastProp xmlData, Set<Answer> topicAnswers, Topic model, String specVersion) throws Exception
	{
		xmlData.getProperty("SPEC_VRSN_CD","");
		EList<Category> cat = model.getCategory();//answers
		ListIterator<Category> iter = cat.listIterator();
		
		while(iter.hasNext())//for each category
		{
			Category c = iter.next();
			EList<Question> ques = c.getQuestion();
			ListIterator<Question> iter2 = ques.listIterator();
			while(iter2.hasNext())//for each question in the category
			{
				Question question = iter2.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = question.getAnswer();
				Display display = question.getDisplayType();
				String qName = question.getName();					
				if(PatientMap.getColumnFromFormField(qName) != null || ProviderMap.getColumnFromFormField(qName) != null)
				{
					continue;
				}
				else if(ansList.size() == 0)//no answers
				{
					if(question.getExportName() == null || question.getExportName().length() <= 0)continue;
					String xmlValue = xmlData.getProperty(question.getExportName(),"");
					if(xmlValue.length() <= 0)continue;
					if(display.getValue() == 17 || display.getValue() == 3 || display.getValue() == 18 || display.getValue() == 19 || display.getValue() == 20 || display.getValue() == 8)//date
					{
						// A companion property named after the export name plus "_NA" and set to
						// "1" marks the date as not available. Any answer whose question code
						// equals that "_NA" name is blanked, both properties are cleared, and no
						// date answer is added.
						String possibleNAField = question.getExportName() + "_NA";
						String possibleNA = xmlData.getProperty(possibleNAField,"");
						if(possibleNA.equalsIgnoreCase("1"))
						{
							removeAnswer(question.getExportName() + "_NA",topicAnswers);//found NA answer, remove write over
							xmlData.setProperty(question.getExportName() + "_NA","");
							xmlData.setProperty(question.getExportName(),"");
							continue;
						}
						// Unparseable dates and dates after the current moment are cleared from
						// xmlData and produce no answer.
						if(!isValidDate(xmlValue, XML_DATE_FORMAT))
						{
							xmlData.setProperty(question.getExportName(),"");
							continue;
						}
						String answerDate = getAnswerDate(xmlValue);
						topicAnswers.add(newAnswer(answerDate,answerDate,qName,null,0));
						
					}
					else
					{
						topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
					}
				}
				else if(display.getValue() == 2)//Radio
				{
					// Same case-insensitive match against choice names as in the builders; the
					// first match is stored with the model's name and description.
					String xmlValue = xmlData.getProperty(question.getExportName(),"");
					if(xmlValue.length() <= 0)continue;
					Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
					while(iterator.hasNext())
					{
						org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
						if(answerItem.getName().equalsIgnoreCase(xmlValue))
						{
							topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
							break;
						}
					}
				}
				
				
				
				
				
				else if(display.getValue() == 15 || display.getValue() == 21 || display.getValue() == 1)//multi-select
				{
					// A choice with no export name of its own is skipped when the question has
					// one; otherwise the value stays "" and nothing is added. For display 1, a "-"
					// value records the choice name with "|NA" appended, so choice A becomes
					// "A|NA".
					Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();//process answers if any answers exist
					while(iterator.hasNext())
					{
						String xmlValue = "";
						org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
						if(answerItem.getExportName() != null && answerItem.getExportName().length() > 0)
						{
							xmlValue = xmlData.getProperty(answerItem.getExportName(),"");
						}
						else if(question.getExportName() != null && question.getExportName().length() > 0)//answer has no exportName but the question has one, skip this answer
						{
							continue;
						}
						

						if(xmlValue.equalsIgnoreCase("1"))
						{
							topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null, 0));
						}
						else if(xmlValue.equalsIgnoreCase("-")&& display.getValue() == 1)//dash "-" marks the answer as not applicable
						{
							topicAnswers.add(newAnswer(answerItem.getName()+"|NA",answerItem.getDescription(),qName,null,0));
						}
					}
				}
				else
				{
					boolean icd = false;
					HashMap<String, ArrayList<String>> ICDhm = null;
					// Only the exact version strings "2.10" and "2.11" (ignoring case) select
					// ICD9HM; any other string selects ICD10HM, and a null specVersion throws.
					if(specVersion.equalsIgnoreCase("2.10") || specVersion.equalsIgnoreCase("2.11"))
					{
						icd = ICD9HM.containsKey(qName);
						ICDhm = ICD9HM;
					}
					else
					{
						icd = ICD10HM.containsKey(qName);
						ICDhm = ICD10HM;
					}
					if(icd)
					{
						// Ends up as the name of the last sub-question of the last choice, and
						// that name becomes the question code of every grouped answer; it stays ""
						// when no choice has sub-questions.
						String answerName = "";

						Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
						while(iterator.hasNext())
						{
							org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
							EList<org.ifmc.qms.datamodel.Question> icdQues = answerItem.getQuestion();
							Iterator<org.ifmc.qms.datamodel.Question> icdIterator = icdQues.iterator();
							while(icdIterator.hasNext())
							{
								org.ifmc.qms.datamodel.Question icdQ = icdIterator.next();
								answerName = icdQ.getName();
							}
						}
						ArrayList<String> thisICDlist = ICDhm.get(qName);
						// For each key at index i, a value that is non-empty once "null" text is
						// removed has "^" stripped and is upper-cased, so "ab^c" becomes "ABC". It
						// is recorded with parent code qName and row id i.
						for(int i=0;i < thisICDlist.size(); i++)
						{
							String icdField = thisICDlist.get(i);
							if(xmlData.getProperty(icdField,"").replace("null","").length() > 0)
							{
								String icdValue = xmlData.getProperty(icdField).replace("^","").toUpperCase();
								topicAnswers.add(newAnswer(icdValue.toUpperCase(),icdValue.toUpperCase(),answerName,qName, i));
							}
						}
					}
					else if(question.getExportName() != null && question.getExportName().length() > 0)//process exportName if exists
					{
						String xmlValue = xmlData.getProperty(question.getExportName(),"");
						topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null, 0));
					}

				}
				
				
			}
		}
	}
	/**
	 * Matches question codes ignoring case and blanks the name and description of each match; the
	 * answers stay in the set.
	 */
	private static void removeAnswer(String string, Set<Answer> topicAnswers) 
	{
		Iterator<Answer> iterator = topicAnswers.iterator();
		while(iterator.hasNext())
		{
			Answer ans = iterator.next();
			if(ans.getQuestionCode().equalsIgnoreCase(string))
			{
				ans.setName("");
				ans.setDescription("");
			}
		}
	}
	/**
	 * A date exactly at today's midnight is not after the current moment, so today passes while
	 * tomorrow fails.
	 */
	private static boolean isValidDate(String xmlValue, String dateformat) {
		    SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		    sdf.setLenient(false);
		    try {
		        //if not valid, it will throw ParseException
		        Date testDate = sdf.parse(xmlValue);
		        Date today = new Date();
		        if(testDate.after(today))return false;
		    } catch (ParseException e) {
		        return false;
		    }

		    return true;
		}

	/**
	 * Walks the "Branch" model the same way as buildPatientObject, but records only answers and no
	 * history rows, and maps questions through BranchMap.
	 */
	public static Branch buildBranchObject(FastProp xmlData, Set<Answer> topicAnswers) throws Exception
	{
		Branch incomingBranch = new Branch();
		Model model = getStandardModel("Branch");
		EList<Category> cat = model.getCategory();
		ListIterator<Category> iter = cat.listIterator();
		while(iter.hasNext())//for each category
		{
			Category c = iter.next();
			EList<Question> ques = c.getQuestion();
			ListIterator<Question> iter2 = ques.listIterator();
			while(iter2.hasNext())//for each question in the category
			{
				Question question = iter2.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = question.getAnswer();
				Display display = question.getDisplayType();
				String qName = question.getName();//formName: M0011, M0021
				try
				{
					String methodName = BranchMap.getMethodNameFromFormName(qName);
					if(methodName != null && methodName.length() > 0)
					{
						if(ansList.size() == 0)//no answers
						{
							if(question.getExportName() != null && question.getExportName().length() > 0)
							{
								String xmlValue = xmlData.getProperty(question.getExportName(),"");
								if(xmlValue.length() > 0)//value exists for this answer
								{
									if(display.getValue() == 17 || display.getValue() == 3 || display.getValue() == 18 || display.getValue() == 19 || display.getValue() == 20 || display.getValue() == 8)//date
									{
										addToBranch(incomingBranch,methodName,getPatientDate(xmlValue));
										String answerDate = getAnswerDate(xmlValue);
										topicAnswers.add(newAnswer(answerDate,answerDate,qName,null,0));
									}
									else if(display.getValue() == 11)//SSN
									{
										String ssn = getSSN(xmlValue);
										if(ssn != null)
										{
											addToBranch(incomingBranch,methodName,ssn);
											topicAnswers.add(newAnswer(ssn,ssn,qName,null,0));
										}
									}
									else
									{
										addToBranch(incomingBranch,methodName,xmlValue);
										topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
									}
								}
							}
							// Free-entry questions finish here whether or not a value was found,
							// so they never reach the choice branches below.
							continue;
						}
						else if(display.getValue() == 2)//Radio
						{
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							if(xmlValue.length() > 0)//value exists for this answer
							{
								Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
								while(iterator.hasNext())
								{
									org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
									if(answerItem.getName().equalsIgnoreCase(xmlValue))
									{
										// As with providers, the setter gets the input's casing
										// rather than the choice's name.
										addToBranch(incomingBranch,methodName,xmlValue);
										topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
										break;
									}
								}
							}
						}
						else if(display.getValue() == 15 || display.getValue() == 21 || display.getValue() == 1)//multi-select
						{
							String finalValue = "";
							Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();//process answers if any answers exist
							while(iterator.hasNext())
							{
								org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
								if(answerItem.getExportName() != null && answerItem.getExportName().length() > 0)
								{
									String xmlValue = xmlData.getProperty(answerItem.getExportName(),"");
									if(xmlValue.equalsIgnoreCase("1"))
									{
										if(finalValue.length() == 0)
											finalValue = answerItem.getName();
										else
											finalValue += ","+answerItem.getName();
										topicAnswers.add(newAnswer(answerItem.getName(),answerItem.getDescription(),qName,null,0));
									}
									// Because this check sits inside the loop, the setter is
									// called again after every choice once any choice is selected,
									// each time with the list so far. With A and C selected the
									// calls carry "A", "A" and "A,C", so the last call holds the
									// full list.
									if(finalValue.length() > 0)
									{
										addToBranch(incomingBranch,methodName,finalValue);
									}
								}
							}
						}
						else if(question.getExportName() != null && question.getExportName().length() > 0)//process exportName if exists
						{
							String xmlValue = xmlData.getProperty(question.getExportName(),"");
							addToBranch(incomingBranch,methodName,xmlValue);
							topicAnswers.add(newAnswer(xmlValue,xmlValue,qName,null,0));
						}
					}
				}
				catch(Exception e)
				{
					throw new Exception(qName);
				}
			}
		}
		return incomingBranch;
	}

	
	/**
	 * Copies only the name and version; every other field keeps the Topic's defaults.
	 */
	public static com.eldano.jhaven.dao.dt.Topic createTopicFromModel(org.ifmc.qms.topic.Topic topicModel) 
	{
		com.eldano.jhaven.dao.dt.Topic topic = new com.eldano.jhaven.dao.dt.Topic();
		topic.setName(topicModel.getName());
		topic.setVersion(topicModel.getVersion());
		return topic;
	}
	/**
	 * Returns a TopicExport with just the name and version copied from the model.
	 */
	public static TopicExport createTopicLTFromModel(org.ifmc.qms.topic.Topic topicModel) 
	{
		TopicExport topicLT = new TopicExport();
		topicLT.setName(topicModel.getName());
		topicLT.setVersion(topicModel.getVersion());
		return topicLT;
	}
	/**
	 * Stores the derived assessment model version in xmlData under SPEC before the walk, so a
	 * question that exports SPEC records it as a determination that calcTargetDate can find later.
	 * Results go into a new HashSet, so equal determinations merge. Nothing is caught here, and
	 * exceptions keep their original type.
	 */
	public static Set<AssessmentDetermination> buildAssessmentDetermination(FastProp xmlData,String version) throws Exception
	{
		xmlData.setProperty("SPEC",SpecUtil.getAssessmentModelVersionFromSpec(version));
		Set<AssessmentDetermination> topicAD = new HashSet<AssessmentDetermination>();
		Model model = getStandardModel("Assessment");
		EList<Category> cat = model.getCategory();
		ListIterator<Category> iter = cat.listIterator();
		while(iter.hasNext())//for each category
		{
			Category c = iter.next();
			EList<Question> ques = c.getQuestion();
			ListIterator<Question> iter2 = ques.listIterator();
			while(iter2.hasNext())//for each question in the category
			{
				Question question = iter2.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = question.getAnswer();
				Display display = question.getDisplayType();
				String qName = question.getName();//formName: M0011, M0021
				if(ansList.size() == 0)//no answers
				{
					if(question.getExportName() != null && question.getExportName().length() > 0)
					{
						String xmlValue = xmlData.getProperty(question.getExportName(),"");
						if(xmlValue.length() > 0)//value exists for this answer
						{
							if(display.getValue() == 17 || display.getValue() == 3 || display.getValue() == 18 || display.getValue() == 19 || display.getValue() == 20 || display.getValue() == 8)//date
							{
								String answerDate = getAnswerDate(xmlValue);
								topicAD.add(newAsmntDeter(answerDate,answerDate,qName));
							}
							else
							{
								topicAD.add(newAsmntDeter(xmlValue,xmlValue,qName));
							}
						}
					}
					continue;
				}
				else if(display.getValue() == 2)//Radio
				{
					String xmlValue = xmlData.getProperty(question.getExportName(),"");
					if(xmlValue.length() > 0)//value exists for this answer
					{
						Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();
						while(iterator.hasNext())
						{
							org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
							if(answerItem.getName().equalsIgnoreCase(xmlValue))
							{
								topicAD.add(newAsmntDeter(answerItem.getName(),answerItem.getDescription(),qName));
								break;
							}
						}
					}
				}
				else if(display.getValue() == 15 || display.getValue() == 21 || display.getValue() == 1)//multi-select
				{
					String finalValue = "";
					// Each selected choice becomes its own determination with the model's name and
					// description.
					Iterator<org.ifmc.qms.datamodel.Answer> iterator = ansList.iterator();//process answers if any answers exist
					while(iterator.hasNext())
					{
						org.ifmc.qms.datamodel.Answer answerItem = iterator.next();
						if(answerItem.getExportName() != null && answerItem.getExportName().length() > 0)
						{
							String xmlValue = xmlData.getProperty(answerItem.getExportName(),"");
							if(xmlValue.equalsIgnoreCase("1"))
							{
								if(finalValue.length() == 0)
									finalValue = answerItem.getName();
								else
									finalValue += ","+answerItem.getName();
								topicAD.add(newAsmntDeter(answerItem.getName(),answerItem.getDescription(),qName));
							}
						}
					}
				}
				else if(question.getExportName() != null && question.getExportName().length() > 0)//process exportName if exists
				{
					String xmlValue = xmlData.getProperty(question.getExportName(),"");
					topicAD.add(newAsmntDeter(xmlValue,xmlValue,qName));
				}
			}
		}
		return topicAD;
	}

	/**
	 * Null, empty or unparseable input gives null; parsing is strict, as in getPatientDate.
	 */
	private static Date dateFromProperties(String input)
	{
		if(input != null && input.length() > 0)
		{
			Date date = null;
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat(XML_DATE_FORMAT);
				sdf.setLenient(false);
				date = sdf.parse(input);
			}
			catch(ParseException e)
			{
				return null;
			}
			return date;
		}
		return null;
	}

	/**
	 * Matches the code ignoring case and returns the first hit in set iteration order, which a
	 * HashSet does not fix when several determinations share the code.
	 */
	private static AssessmentDetermination getM0100(Set<AssessmentDetermination> ad) 
	{
		Iterator <AssessmentDetermination> iterator = ad.iterator();
		while(iterator.hasNext())
		{
			AssessmentDetermination aD = iterator.next();
			if(aD.getQuestionCode().equalsIgnoreCase("M0100"))return aD;
		}
		return null;
	}

	/**
	 * Chooses the effective date from the prefix of the long description for the M0100 value: "1
	 * -" uses M0030, "3 -" uses M0032, "4 -" and "5 -" use M0090, and "6 -" through "9 -" use
	 * M0906. For example, a "4 - " description with M0090 set to "20230415" gives 15 April 2023.
	 * With no M0100 the topic is left untouched; any other prefix, or an unparseable date, sets
	 * null.
	 */
	public static void setEffectiveDate(FastProp xmlData, TopicExport savingTopic, Set<AssessmentDetermination> aD)
	{
		AssessmentDetermination M0100 = getM0100(aD);
		if(M0100 == null)
			return;
		String rfa = M0100.getName();
		String topicName = com.eldano.jhaven.dao.dt.Topic.getLongDescFromNumber(rfa);//long description for the RFA number
		
		String M0030Value = xmlData.getProperty("M0030_START_CARE_DT","");
		String M0032Value = xmlData.getProperty("M0032_ROC_DT","");
		String M0090Value = xmlData.getProperty("M0090_INFO_COMPLETED_DT","");
		String M0906Value = xmlData.getProperty("M0906_DC_TRAN_DTH_DT","");

		Date M0030Date = dateFromProperties(M0030Value);
		Date M0032Date = dateFromProperties(M0032Value);
		Date M0090Date = dateFromProperties(M0090Value);
		Date M0906Date = dateFromProperties(M0906Value);
		Date d = null;
		if(topicName.startsWith("1 -"))//start of care date
		{
			d = M0030Date;
		}
		else if(topicName.startsWith("3 -"))//resumption of care date
		{
			d = M0032Date;
		}
		else if(topicName.startsWith("4 -") || topicName.startsWith("5 -"))//info completed date
		{
			d = M0090Date;
		}
		else if(topicName.startsWith("6 -")||topicName.startsWith("7 -")||topicName.startsWith("8 -")||topicName.startsWith("9 -"))//discharge/transfer/death date
		{
			d = M0906Date;
		}
		savingTopic.setEffectiveDate(d);
	}

	/**
	 * All three dates are set every time, and each is null when its property is missing or fails
	 * strict parsing.
	 */
	public static void setSocRoc(FastProp xmlData, com.eldano.jhaven.dao.dt.Topic savingTopic) 
	{
		String M0030Value = xmlData.getProperty("M0030_START_CARE_DT","");
		String M0032Value = xmlData.getProperty("M0032_ROC_DT","");
		String M0090Value = xmlData.getProperty("M0090_INFO_COMPLETED_DT","");

		Date M0030Date = dateFromProperties(M0030Value);
		Date M0032Date = dateFromProperties(M0032Value);
		Date M0090Date = dateFromProperties(M0090Value);
		savingTopic.setRocDate(M0032Date);
		savingTopic.setSocDate(M0030Date);
		savingTopic.setCompleteDate(M0090Date);
	}

	/**
	 * Copies the stored fields, then resets the total abstraction time to 0 and stamps the admit,
	 * import and abstraction dates with the current time.
	 */
	public static com.eldano.jhaven.dao.dt.Topic createTopicFromTopicLT(TopicLT topicLT)
	{
		com.eldano.jhaven.dao.dt.Topic incomingTopic = new com.eldano.jhaven.dao.dt.Topic();
		incomingTopic.setStatus(topicLT.getStatus());
		incomingTopic.setAbstractor(topicLT.getAbstractor());
		incomingTopic.setCorrectionNumber(topicLT.getCorrectionNumber());
		incomingTopic.setTotalAbstractionTime(0);
		incomingTopic.setAdmitDate(new Date());
		incomingTopic.setBranch(topicLT.getBranch());
		incomingTopic.setEffectiveDate(topicLT.getEffectiveDate());
		incomingTopic.setPatient(topicLT.getPatient());
		incomingTopic.setName(topicLT.getName());
		incomingTopic.setVersion(topicLT.getVersion());
		incomingTopic.setSocDate(topicLT.getSocDate());
		incomingTopic.setRocDate(topicLT.getRocDate());
		incomingTopic.setCompleteDate(topicLT.getCompleteDate());
		incomingTopic.setOrigId(topicLT.getOrigId());
		incomingTopic.setTargetDate(topicLT.getTargetDate());
		incomingTopic.setTopicReason(topicLT.getTopicReason());
		incomingTopic.setImportDate(new Date());
		incomingTopic.setAbstractionDate(new Date());
		return incomingTopic;
	}
	/**
	 * Copies fewer fields than the TopicLT overload: abstractor, branch, the start, resumption and
	 * completion dates, and the target date are not copied.
	 */
	public static com.eldano.jhaven.dao.dt.Topic createTopicFromTopicLT(TopicExport topicLT)
	{
		com.eldano.jhaven.dao.dt.Topic incomingTopic = new com.eldano.jhaven.dao.dt.Topic();
		incomingTopic.setStatus(topicLT.getStatus());
		incomingTopic.setCorrectionNumber(topicLT.getCorrectionNumber());
		incomingTopic.setTotalAbstractionTime(0);
		incomingTopic.setAdmitDate(new Date());
		incomingTopic.setEffectiveDate(topicLT.getEffectiveDate());
		incomingTopic.setPatient(topicLT.getPatient());
		incomingTopic.setName(topicLT.getName());
		incomingTopic.setVersion(topicLT.getVersion());
		incomingTopic.setOrigId(topicLT.getOrigId());
		incomingTopic.setTopicReason(topicLT.getTopicReason());
		incomingTopic.setImportDate(new Date());
		incomingTopic.setAbstractionDate(new Date());
		return incomingTopic;
	}

	/**
	 * Follows the SPEC determination's name to an internal version and then to that version's
	 * start date; when SPEC is absent, "" is passed along.
	 */
	public static Date calcTargetDate(Set<AssessmentDetermination> aD) 
	{
		String version = getAsmntDeterValue(aD,"SPEC");
		String specVersion = SpecUtil.getInternalVersionFromAssessmentModel(version);
		return SpecUtil.getStartDateForInternalVersion(specVersion);
	}
	/**
	 * Unlike getM0100, the match is case-sensitive, and a missing code returns "" rather than
	 * null.
	 */
	private static String getAsmntDeterValue(Set<AssessmentDetermination> aD,String question) 
	{
		Iterator <AssessmentDetermination> iterator = aD.iterator();
		while(iterator.hasNext())
		{
			AssessmentDetermination answer = iterator.next();
			if(answer.getQuestionCode().equals(question))return answer.getName();
		}
		return "";
	}
	/**
	 * Returns null when the ID passes every rule; otherwise it returns the message for the first
	 * rule that fails. "12Q4567890" passes: it has ten characters, a Q third, letters or digits in
	 * places one, two and four to seven, and digits last. A null input throws at length().
	 */
	public static String validateBranchID(String m0016) 
	{
		if(m0016.length() != 10)return "invalid Branch ID length";
		String Q = m0016.substring(2, 3);
		if(!Q.equalsIgnoreCase("Q"))return "third character in Branch ID must equal Q";
		
		
		String chr1 = m0016.substring(0, 1);
		String chr2 = m0016.substring(1, 2);
		if(!isAlphaNumeric(chr1) || !isAlphaNumeric(chr2))return "first two characters of Branch ID must be numbers or letters";

		
		String chr4 = m0016.substring(3, 4);
		String chr5 = m0016.substring(4, 5);
		String chr6 = m0016.substring(5, 6);
		String chr7 = m0016.substring(6, 7);
		if(!isAlphaNumeric(chr4) || !isAlphaNumeric(chr5) || !isAlphaNumeric(chr6) || !isAlphaNumeric(chr7))return "characters four through seven of Branch ID must be numbers or letters";
		
		String chr8 = m0016.substring(7, 8);
		String chr9 = m0016.substring(8, 9);
		String chr10 = m0016.substring(9, 10);
		if(!isNumeric(chr8) || !isNumeric(chr9) || !isNumeric(chr10))return "characters eight through ten of Branch ID must be numbers";
		return null;
	}
	public static boolean isNumeric(String s) 
	{
		// Needs at least one digit, with an optional sign and decimal point, so "-1.5" matches but
		// "1." does not; for the single characters passed in by validateBranchID, only a digit
		// matches.
		boolean isNumber = s.matches("[-+]?\\d*\\.?\\d+");
		return isNumber;
	}
	public static boolean isAlphaNumeric(String s) 
	{
		// Accepts a string that matches the same numeric pattern, or one whose first character is
		// a letter in any script; only the first character is checked for a letter, and an empty
		// string throws at charAt.
		boolean isNumber = s.matches("[-+]?\\d*\\.?\\d+");
		boolean isAlpha = Character.isLetter(s.charAt(0));
		if(!isNumber && !isAlpha)return false;
		return true;
	}
}
