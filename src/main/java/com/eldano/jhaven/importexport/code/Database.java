/*
 * Static helpers that connect the export screens' SWT tables to the Hibernate data layer. Each
 * load method clears its table, queries through a DAO or search utility and adds one row per
 * result. loadExportRecordList writes each export record's id into column 3, and
 * getExportRecordFromID turns such an id back into the ExportRecord that
 * loadPreviouslyExportedAssessmentList needs. The only shared state is the client flag, which is
 * read once when the class is initialised.
 */
package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.ExportRecordDAO;
import com.eldano.jhaven.dao.PreviousExportDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.ExportRecord;
import com.eldano.jhaven.dao.dt.PreviousExport;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.AssessmentSearchUtil;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.ui.editors.ExportedAssessmentsForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.Cache;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.Order;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class Database {	
	/**
	 * Read once per class load. When true, loadExportReadyAssessments evicts the TopicLT
	 * second-level cache region before searching, so the search reads from the database instead of
	 * reusing cached entities.
	 */
	protected static boolean client = ProductUtil.getProducts().isClient();
	
	/**
	 * Parses the text as yyyyMMdd and writes it back as yyyy-MM-dd. SimpleDateFormat is lenient by
	 * default, so an out-of-range month or day rolls over into a later date instead of failing.
	 * Only text that cannot be parsed at all reaches the catch.
	 */
	public static String convertAnsDate(String name){
		// Keeps the untouched input so that a parse failure returns exactly what the caller passed
		// in.
		String orig = name;
		try {
			String strDate = name;
			SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMMdd");
			Date date = sdfSource.parse(strDate);
			SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd");
			strDate = sdfDestination.format(date);
			name = strDate;
		} catch(ParseException e) {
			return orig;
		}
		return name;
	}
	/**
	 * Looks up the session of the active perspective and reads its "USER" attribute. When no user
	 * is stored, it returns the literal "SYSTEM" instead of null.
	 */
	public static String getCurrentUser() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String currentUserId=null;
		User currentUser=(User)session.getAttribute("USER");
		
		if(currentUser == null)	{
			currentUserId="SYSTEM";
		} else {
			currentUserId=currentUser.getId();
		}
		return currentUserId;
	}

	/**
	 * Refills the table with every TopicLT whose status is EXPORT_READY. Errors inside the
	 * transaction are only printed and the transaction is rolled back, so a failed search leaves
	 * the table empty rather than throwing.
	 */
	public static void loadExportReadyAssessments(Table tab) throws SearchException {
		tab.removeAll();
		// Starts as an empty list and is only replaced at the search call, so if anything before
		// that throws, the row loop below adds nothing.
		List<TopicLT> results = new ArrayList<TopicLT>();
		try {
			Session session = Activator.getDefault()
			.getSessionFactory().getCurrentSession();
			// The transaction covers the cache eviction, the search and the sort, and is committed
			// only after all three have finished.
			Transaction tx = session.beginTransaction();

			if(client) {
				Cache hibernateCache = session.getSessionFactory().getCache();
				hibernateCache.evictEntityRegion(TopicLT.class);
			}

			// A single criterion, status equal to EXPORT_READY, is the only filter on the search.
			List<SearchCriteria> cList = new ArrayList<SearchCriteria>();
			SearchCriteria sc = new SearchCriteria();
			sc.setFieldName("status");
			sc.setOp(Operator.EQ);
			sc.setValue("EXPORT_READY");
			cList.add(sc);
			AssessmentSearchUtil sfu = new AssessmentSearchUtil(cList.toArray(new SearchCriteria[cList.size()]),
					null);
			sfu.setSubText("  ");
			results = sfu.start(null);

			// A failing comparator is printed and swallowed, so the unsorted results are still
			// committed and shown.
			try {
				Comparator<TopicLT> topicLTComparator = TopicLT.getTopicLTExportListComparator();
				Collections.sort(results, topicLTComparator);
			} catch(Exception e) {
				e.printStackTrace();
			}

			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// tx from the try block is out of scope here, so the transaction is fetched again from
			// the current session. The isActive check skips the rollback when the transaction was
			// never begun or has already ended.
			Transaction tx = Activator.getDefault().getSessionFactory().getCurrentSession().getTransaction();
			if (tx.isActive()) tx.rollback();
		}

		// Rows are filled after the transaction has closed. Patient name, patient id, description,
		// correction number, version, status, id, agency and branch are always written, while
		// state, effective date, HIPPS code and claim key are left blank when null.
		for (TopicLT topic : results) {
			TableItem item = new TableItem(tab,SWT.NONE);
			item.setText(ExportedAssessmentsForm.ASMNT_PATIENT_NAME_COLUMN_INDEX,topic.getPatient().getFullName());
			item.setText(ExportedAssessmentsForm.ASMNT_PATIENT_ID_COLUMN_INDEX, topic.getPatient().getId());
			if(topic.getPatient().getState() != null)
				item.setText(ExportedAssessmentsForm.ASMNT_PATIENT_STATE_COLUMN_INDEX, topic.getPatient().getState());
			item.setText(ExportedAssessmentsForm.ASMNT_RFA_COLUMN_INDEX,topic.getShortDescWithNum());
			item.setText(ExportedAssessmentsForm.ASMNT_CORR_COLUMN_INDEX,topic.getCorrectionNumber());
			if(topic.getEffectiveDate() != null)
				item.setText(ExportedAssessmentsForm.ASMNT_EFFDATE_COLUMN_INDEX, new SimpleDateFormat("MM-dd-yyyy").format(topic.getEffectiveDate()));
			//Hipps Value and Hipps Claim Key do not need date conversion as they are Strings
			if(topic.getHippsValue() != null)
				item.setText(ExportedAssessmentsForm.ASMNT_HIPPSCODE_COLUMN_INDEX, topic.getHippsValue());
			if(topic.getHippsClaimKey() != null)
				item.setText(ExportedAssessmentsForm.ASMNT_HIPPSCLAIMKEY_COLUMN_INDEX, topic.getHippsClaimKey());
			item.setText(ExportedAssessmentsForm.ASMNT_VERSION_COLUMN_INDEX, SpecUtil.getSpecVersion(topic.getVersion()));
			item.setText(ExportedAssessmentsForm.ASMNT_STATUS_COLUMN_INDEX, topic.getStatus());
			item.setText(ExportedAssessmentsForm.ASMNT_ID_COLUMN_INDEX, topic.getId());
			item.setText(ExportedAssessmentsForm.ASMNT_AGENCY_COLUMN_INDEX, 
					AdminUtil.getSingleDisplayProviderName(topic.getPatient().getProvider()));
			item.setText(ExportedAssessmentsForm.ASMNT_AGENCY_ID_COLUMN_INDEX, topic.getPatient().getProvider().getId());
			item.setText(ExportedAssessmentsForm.ASMNT_BRANCH_COLUMN_INDEX, 
					AdminUtil.getSingleDisplayBranchName(topic.getBranch()));
		}
	}
	
	/**
	 * Lists every export record, newest exportDate first, in fixed columns 0 to 3 rather than the
	 * ExportedAssessmentsForm column constants.
	 */
	public static void loadExportRecordList(Table tab) throws SearchException 
	{
		tab.removeAll();
		ExportRecordDAO eDAO = new ExportRecordDAO();
		CriteriaQuery erCQ = new CriteriaQuery();
		erCQ.add(Order.dec("exportDate"));
		Collection<ExportRecord> exportList = eDAO.find (erCQ);
		
		for (ExportRecord eR : exportList)
		{
		    TableItem item = new TableItem (tab, SWT.NONE);
		    item.setText(0, eR.getDescription());

		    // No separator is inserted: location "out/" with file name "batch1" gives
		    // "out/batch1.zip", so the stored location must already end with one.
		    item.setText(1, eR.getLocation() + eR.getFileName() + ".zip");
		    // Shown as a 12-hour time with an AM/PM marker, unlike the date-only format used for
		    // effective dates.
		    item.setText(2, new SimpleDateFormat("MM-dd-yyyy h:mm:ss a").format(eR.getExportDate())); 
		    // Column 3 holds the record id, the value getExportRecordFromID expects.
		    item.setText(3, eR.getId());
		}
	}
		
	/**
	 * Shows the topics recorded in PreviousExport rows that point at the given export record,
	 * using the same columns and null rules as loadExportReadyAssessments.
	 */
	public static void loadPreviouslyExportedAssessmentList(Table tab, ExportRecord er) throws SearchException 
	{
		tab.removeAll();
		PreviousExportDAO peDAO = new PreviousExportDAO();
		CriteriaQuery peCQ = new CriteriaQuery();
		peCQ.add(Restrictions.eq("exportRecord", er));
		Collection<PreviousExport> prevExpList = peDAO.find (peCQ);
		
		for (PreviousExport pExp : prevExpList)
		{
		    TableItem item = new TableItem (tab, SWT.NONE);
		    
		    Topic topic = pExp.getTopic();
		    
		    // The TableItem is created before this check, so it must be disposed here or an empty
		    // row would stay in the table.
		    if(topic == null){
		    	// If this topic is missing from TOPIC table do not include it 
		    	// in our current re-export form
		    	item.dispose();
		    	continue;
		    }
		    
		    item.setText(ExportedAssessmentsForm.ASMNT_PATIENT_NAME_COLUMN_INDEX,topic.getPatient().getFullName());
		    item.setText(ExportedAssessmentsForm.ASMNT_PATIENT_ID_COLUMN_INDEX,topic.getPatient().getId());
			if(topic.getPatient().getState()!= null) {
				item.setText(ExportedAssessmentsForm.ASMNT_PATIENT_STATE_COLUMN_INDEX,topic.getPatient().getState());
			}
			item.setText(ExportedAssessmentsForm.ASMNT_RFA_COLUMN_INDEX,topic.getShortDescWithNum());
			item.setText(ExportedAssessmentsForm.ASMNT_CORR_COLUMN_INDEX,topic.getCorrectionNumber());
			if(topic.getEffectiveDate()!= null) {
				item.setText(ExportedAssessmentsForm.ASMNT_EFFDATE_COLUMN_INDEX, 
						new SimpleDateFormat("MM-dd-yyyy").format(topic.getEffectiveDate()));
			}
			if(topic.getHippsValue() != null)
				item.setText(ExportedAssessmentsForm.ASMNT_HIPPSCODE_COLUMN_INDEX, topic.getHippsValue());
			if(topic.getHippsClaimKey() != null)
				item.setText(ExportedAssessmentsForm.ASMNT_HIPPSCLAIMKEY_COLUMN_INDEX, topic.getHippsClaimKey());
			item.setText(ExportedAssessmentsForm.ASMNT_VERSION_COLUMN_INDEX, SpecUtil.getSpecVersion(topic.getVersion()));
			item.setText(ExportedAssessmentsForm.ASMNT_STATUS_COLUMN_INDEX, topic.getStatus());
			item.setText(ExportedAssessmentsForm.ASMNT_ID_COLUMN_INDEX, topic.getId());
			item.setText(ExportedAssessmentsForm.ASMNT_AGENCY_COLUMN_INDEX, 
				AdminUtil.getSingleDisplayProviderName(topic.getPatient().getProvider()));
			item.setText(ExportedAssessmentsForm.ASMNT_AGENCY_ID_COLUMN_INDEX, topic.getPatient().getProvider().getId());
			item.setText(ExportedAssessmentsForm.ASMNT_BRANCH_COLUMN_INDEX, 
				AdminUtil.getSingleDisplayBranchName(topic.getBranch()));
		    
		}
	}
	
	/**
	 * Matches on the id property and returns the first element the DAO yields, or null when
	 * nothing matches.
	 */
	public static ExportRecord getExportRecordFromID(String ID) throws SearchException
	{
		ExportRecordDAO erDAO = new ExportRecordDAO();
		CriteriaQuery erCQ = new CriteriaQuery();
		erCQ.add(Restrictions.eq("id", ID));
		Collection<ExportRecord> erList = erDAO.find (erCQ);

		Iterator<ExportRecord> iterator = erList.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * Same first-match-or-null lookup as getExportRecordFromID, applied to Topic.
	 */
	public static Topic getTopicFromID(String ID) throws SearchException
	{
		TopicDAO erDAO = new TopicDAO();
		CriteriaQuery erCQ = new CriteriaQuery();
		erCQ.add(Restrictions.eq("id", ID));
		Collection<Topic> erList = erDAO.find (erCQ);

		Iterator<Topic> iterator = erList.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}
	
	/**
	 * Same first-match-or-null lookup, applied to TopicExport.
	 */
	public static TopicExport getTopicExportFromID(String ID) throws SearchException
	{
		TopicExportDAO erDAO = new TopicExportDAO();
		CriteriaQuery erCQ = new CriteriaQuery();
		erCQ.add(Restrictions.eq("id", ID));
		Collection<TopicExport> erList = erDAO.find (erCQ);

		Iterator<TopicExport> iterator = erList.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}
	
	/**
	 * Same first-match-or-null lookup, applied to TopicLT.
	 */
	public static TopicLT getTopicLTFromID(String ID) throws SearchException
	{
		TopicLTDAO erDAO = new TopicLTDAO();
		CriteriaQuery erCQ = new CriteriaQuery();
		erCQ.add(Restrictions.eq("id", ID));
		Collection<TopicLT> erList = erDAO.find (erCQ);

		Iterator<TopicLT> iterator = erList.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * 
	 * @return String uuid with no dashes.
	 */
	public static String createId() {
		UUID uuid = UUID.randomUUID();
		// A random UUID prints as 36 characters including four dashes, so removing them leaves 32
		// hex digits.
		return uuid.toString().replace("-", "");
	}

}
