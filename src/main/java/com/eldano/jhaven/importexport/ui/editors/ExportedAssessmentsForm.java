/*
 * Builds the SWT form that exports assessments, in one of two modes chosen in the type combo: New
 * Export lists export-ready assessments, and Previous Export lists saved export records and the
 * assessments of the selected one. Users check rows, and selectedIDList holds the checked IDs that
 * the check handlers, refresh methods, error check and export all share. Export checks the path
 * and name fields and evicts the Hibernate caches. It then prepares one ExportData per ID in a
 * progress dialog, saves an ExportRecord, writes a zip in a second, cancellable dialog, and marks
 * each written topic EXPORTED with an audit row. A cancel or a file error deletes the file and the
 * record. The tableUpdater listener keeps rows in step with updates pushed from elsewhere, and
 * createControl must run first because every other method uses the widgets it builds.
 */
package com.eldano.jhaven.importexport.ui.editors;

import com.eldano.jhaven.admin.AdminManager;
import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.commons.util.SubmissionWarning;
import com.eldano.jhaven.dao.AuditTableDAO;
import com.eldano.jhaven.dao.ExportRecordDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.AuditTable;
import com.eldano.jhaven.dao.dt.ExportRecord;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicHistory;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.util.ExportsManager;
import com.eldano.jhaven.dao.util.FastProp;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.code.Database;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.code.ExportData;
import com.eldano.jhaven.importexport.code.SortListenerFactory;
import com.eldano.jhaven.importexport.code.VUTResults;
import com.eldano.jhaven.importexport.code.WrappingPrinter;
import com.eldano.jhaven.importexport.util.JHAVENSpecCollections;
import com.eldano.jhaven.topic.impl.AbstractionManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.hibernate.Cache;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.security.ui.timeout.LoginTimeOutManager;
import org.ifmc.qms.ui.forms.ExpandableForm;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.util.PropertiesUtil;

public class ExportedAssessmentsForm extends ExpandableForm
{
	/**
	 * Holds the location text of the last Previous Export row loaded by
	 * loadAssessmentsFromExportRecord; resetPage sets it back to an empty string.
	 */
	public String previousExportFileName;

	public ArrayList<String> xmlToFlatList;

	/**
	 * ExportData prepared by the Export button, one per selected ID that loaded, all pointing at
	 * the same ExportRecord. It is emptied by resetPage, resetCheckList, a cancelled export and a
	 * completed export.
	 */
	public ArrayList<ExportData> exportList = new ArrayList<ExportData>();

	public StringBuffer sqlString;
	
	private SashForm sashForm;

	/**
	 * Static so the static showErrorsFrom can fill it, which makes it shared by every instance; it
	 * collects the validation lines of an error check, with a single-space entry after each
	 * assessment.
	 */
	private static ArrayList<String> vutResults = new ArrayList<String>();

	private GridData gridData;

	private GridData gridDataMid;

	private FillLayout fillLayout;

	private GridLayout gridLayout;

	private Font font_big = new Font(null, "Tahoma", 9, SWT.BOLD);

	/**
	 * IDs of the assessment rows counted as chosen. The check handler, Select All, Clear
	 * Selection, resetCheckList and processTopicData keep it in step with the table; the error
	 * check reads it directly and the export works on a copy.
	 */
	private final ArrayList<String> selectedIDList = new ArrayList<String>();

	private IWidgetSettings settings;

	/**
	 * Cell positions in table_AssessmentList. They match the order in which createControl adds its
	 * columns, with name first and the three ID columns last. copyTopic, the listeners and the
	 * print routine address cells through them, so changing a value without reordering the columns
	 * puts text under the wrong headers.
	 */
	public static int ASMNT_PATIENT_NAME_COLUMN_INDEX = 0;
	public static int ASMNT_PATIENT_STATE_COLUMN_INDEX = 1;
	public static int ASMNT_RFA_COLUMN_INDEX = 2;
	public static int ASMNT_CORR_COLUMN_INDEX = 3;
	public static int ASMNT_EFFDATE_COLUMN_INDEX = 4;
	public static int ASMNT_HIPPSCODE_COLUMN_INDEX = 5;
	public static int ASMNT_HIPPSCLAIMKEY_COLUMN_INDEX = 6;
	public static int ASMNT_VERSION_COLUMN_INDEX = 7;
	public static int ASMNT_STATUS_COLUMN_INDEX = 8;
	public static int ASMNT_AGENCY_COLUMN_INDEX = 9;
	public static int ASMNT_BRANCH_COLUMN_INDEX = 10;
	public static int ASMNT_PATIENT_ID_COLUMN_INDEX = 11;
	public static int ASMNT_AGENCY_ID_COLUMN_INDEX = 12;
	public static int ASMNT_ID_COLUMN_INDEX = 13;

	/**
	 * Read once when the form is constructed; when true, the Export button reloads the visible
	 * list before exporting so statuses are current.
	 */
	protected boolean client = ProductUtil.getProducts().isClient();

	/**
	 * Rows of export records: column 3 holds the record ID and column 1 its location, which
	 * loadAssessmentsFromExportRecord and refreshPrevExp read.
	 */
	public Table table_PreviousExport;

  public Table table_AssessmentList;

  private Combo combo_ExportType;

  private Combo combo_FileExtension;

  private Text text_FilePath;

  private Text text_FileName;

  private Text text_Description;

  private Group group_ExportType;

  private Group group_ExportPath;

  private Group group_ExportFileName;

  private Group group_ExportDescription;

	private Group group_PreviousExportList;

	private Group group_ExportAsmntList;

  private Button button_Browse;

	private Button button_PrintAsmnt;

  private Button button_ErrorCheck;

  private Button button_Export;

  private Button button_SelectAll;

  private Button button_ClearSelection;

	private void copyTopic(TableItem item, TopicLT topic)
	{
		// Note: Keep these column indexes the same as the comparators' column indexes for the sort function to work properly.

		item.setText(ASMNT_PATIENT_NAME_COLUMN_INDEX, topic.getPatient()
		      .getFullName());
    item.setText(ASMNT_PATIENT_ID_COLUMN_INDEX, topic.getPatient()
        .getId());
		item.setText(ASMNT_PATIENT_STATE_COLUMN_INDEX, topic.getPatient()
          .getState());
		item.setText(ASMNT_RFA_COLUMN_INDEX, topic.getShortDescWithNum());
		item.setText(ASMNT_CORR_COLUMN_INDEX, topic
		      .getCorrectionNumber());
    // A null effective date leaves the cell as it was, so a reused row keeps its earlier text;
    // dates show as two-digit month and day and four-digit year joined by dashes.
    if (topic.getEffectiveDate() != null) {
    	item.setText(ASMNT_EFFDATE_COLUMN_INDEX,
    		new SimpleDateFormat("MM-dd-yyyy").format(topic
          .getEffectiveDate()));
    }
		// The HIPPS code and claim key are likewise written only when present, with the same
		// effect on reused rows.
		if (topic.getHippsValue() != null) {
			item.setText(ASMNT_HIPPSCODE_COLUMN_INDEX, topic.getHippsValue());
		}
		if (topic.getHippsClaimKey() != null) {
			item.setText(ASMNT_HIPPSCLAIMKEY_COLUMN_INDEX, topic.getHippsClaimKey());
		}
		// The version column shows the spec version that SpecUtil derives from the topic's
		// version, not the raw value.
		item.setText(ASMNT_VERSION_COLUMN_INDEX, SpecUtil
		      .getSpecVersion(topic.getVersion()));
		item.setText(ASMNT_STATUS_COLUMN_INDEX, topic.getStatus());
		// The hidden ID cell is the key that processTopicData, the check handler and
		// resetCheckList match rows on.
		item.setText(ASMNT_ID_COLUMN_INDEX, topic.getId());
    item.setText(ASMNT_AGENCY_COLUMN_INDEX, AdminUtil
        .getSingleDisplayProviderName(topic.getPatient().getProvider()));
    item.setText(ASMNT_BRANCH_COLUMN_INDEX, AdminUtil
        .getSingleDisplayBranchName(topic.getBranch()));
    // The agency ID goes into a hidden cell so tableUpdater can find every row of a changed
    // provider.
    item.setText(ASMNT_AGENCY_ID_COLUMN_INDEX, topic.getPatient().getProvider().getId());
	}

	/**
	 * Same cell mapping as the TopicLT overload, for the Topic type; both must stay in step so a
	 * row looks the same whichever type last refreshed it.
	 */
	private void copyTopic(TableItem item, Topic topic)
	{

			item.setText(ASMNT_PATIENT_NAME_COLUMN_INDEX, topic.getPatient()
		           .getFullName());
		    item.setText(ASMNT_PATIENT_ID_COLUMN_INDEX, topic.getPatient()
		            .getId());
			item.setText(ASMNT_PATIENT_STATE_COLUMN_INDEX, topic.getPatient()
			      .getState());
		    item.setText(ASMNT_RFA_COLUMN_INDEX, topic.getShortDescWithNum());
		   	item.setText(ASMNT_CORR_COLUMN_INDEX, topic
		   	        .getCorrectionNumber());
			if (topic.getEffectiveDate() != null) {
				item.setText(ASMNT_EFFDATE_COLUMN_INDEX,
					new SimpleDateFormat("MM-dd-yyyy").format(topic
		                .getEffectiveDate()));
			}
			if (topic.getHippsValue() != null) {
				item.setText(ASMNT_HIPPSCODE_COLUMN_INDEX, topic.getHippsValue());
			}
			if (topic.getHippsClaimKey() != null) {
				item.setText(ASMNT_HIPPSCLAIMKEY_COLUMN_INDEX, topic.getHippsClaimKey());
			}
			item.setText(ASMNT_VERSION_COLUMN_INDEX, SpecUtil
			        .getSpecVersion(topic.getVersion()));
			item.setText(ASMNT_STATUS_COLUMN_INDEX, topic.getStatus());
			item.setText(ASMNT_ID_COLUMN_INDEX, topic.getId());
		    item.setText(ASMNT_AGENCY_COLUMN_INDEX, AdminUtil
		            .getSingleDisplayProviderName(topic.getPatient().getProvider()));
		    item.setText(ASMNT_AGENCY_ID_COLUMN_INDEX, topic.getPatient().getProvider().getId());
		    item.setText(ASMNT_BRANCH_COLUMN_INDEX, AdminUtil
		            .getSingleDisplayBranchName(topic.getBranch()));
		}

	/**
	 * Adds, removes or refreshes the row of the given assessment in the assessment list.
	 */

	private void processTopicData(TopicLT topic) {
		// Index 0 of the type combo is New Export. The table is scanned for the row whose hidden
		// ID matches, ignoring case; the return after a match means that removing row i never
		// disturbs the loop.
		boolean isNew = combo_ExportType.getSelectionIndex() == 0;

		for (int i = 0; i < table_AssessmentList.getItemCount(); i++) {
			TableItem ti = table_AssessmentList.getItem(i);
			if (ti.getText(ASMNT_ID_COLUMN_INDEX).equalsIgnoreCase(topic.getId())) {
				// In New Export mode a matching row stays only while the assessment is still
				// EXPORT_READY; otherwise both the row and its ID in selectedIDList go, so a later
				// export cannot pick it up. For example, an assessment that turns EXPORTED
				// elsewhere drops out of the list.
				if (isNew) {
					if (!topic.getStatus().equalsIgnoreCase("EXPORT_READY")) {
						selectedIDList.remove(ti.getText(ASMNT_ID_COLUMN_INDEX));
						table_AssessmentList.remove(i);
					}
				} else
					copyTopic(ti, topic);
				return; // finished processing it - found it.
			}// end if
		}// end for

		// No row matched: only New Export mode adds one, and only for an EXPORT_READY assessment;
		// in Previous Export mode an unknown ID is ignored, since that list belongs to the
		// selected export record.
		if (isNew) {
			if (topic.getStatus().equalsIgnoreCase("EXPORT_READY")) {
				TableItem ti = new TableItem(table_AssessmentList, SWT.NONE);
				copyTopic(ti, topic);
				// triggerSort needs a sort column on the table, which createControl sets near its
				// end.
				triggerSort();
			}
		}
	}

	/**
	 * Same logic as the TopicLT overload, for events that carry a Topic.
	 */
	private void processTopicData(Topic topic) {
		boolean isNew = combo_ExportType.getSelectionIndex() == 0;

		for (int i = 0; i < table_AssessmentList.getItemCount(); i++) {
			TableItem ti = table_AssessmentList.getItem(i);
			if (ti.getText(ASMNT_ID_COLUMN_INDEX).equalsIgnoreCase(topic.getId())) {
				if (isNew) {
					if (!topic.getStatus().equalsIgnoreCase("EXPORT_READY")) {
						selectedIDList.remove(ti.getText(ASMNT_ID_COLUMN_INDEX));
						table_AssessmentList.remove(i);
					}
				} else
					copyTopic(ti, topic);
				return; // finished processing it - found it.
			}// end if
		}// end for

		if (isNew) {
			if (topic.getStatus().equalsIgnoreCase("EXPORT_READY")) {
				TableItem ti = new TableItem(table_AssessmentList, SWT.NONE);
				copyTopic(ti, topic);
				triggerSort();
			}
		}
	}

	/**
	 * Looks up the TopicLT whose ID equals that of the TopicExport carried as the event's new
	 * value. A failed search is printed and leaves the result null, which leads to the retry
	 * below; the method can still return null if both lookups miss.
	 */
	private TopicLT getTopicLTfromTopicExport(PropertyChangeEvent event) {
			TopicLT topicLT = null;
			try {
				topicLT =
				new TopicLTDAO().find(((TopicExport) event
	              .getNewValue()).getId());
			} catch (SearchException e) {
				e.printStackTrace();
			}

			// If the lookup returned nothing, clear the TopicLT cache
			// and query again
			if (topicLT == null)
			try {
				// Evicting the TopicLT region of the second-level cache inside a committed
				// transaction makes the retry load TopicLT rows again instead of using cached
				// entries.
				Session s = new TopicLTDAO().getSessionFactory().getCurrentSession();
				Transaction t = s.beginTransaction();
				Cache sessionCache = s.getSessionFactory().getCache();
				sessionCache.evictEntityRegion(TopicLT.class);
				t.commit();

				topicLT =
				new TopicLTDAO().find(((TopicExport) event
	              .getNewValue()).getId());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return topicLT;
	}

	/**
	 * Table update listener. Reacts to updates pushed by the exports, admin
	 * and provider managers and updates the table appropriately.
	 */
	public PropertyChangeListener tableUpdater = new PropertyChangeListener() {
		// syncExec runs the update on the SWT UI thread and makes the notifying thread wait until
		// it finishes, because table widgets may only be touched from that thread.
		public void propertyChange(final PropertyChangeEvent event) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {

					// Events not from ExportsManager only refresh display text. A patient change
					// rewrites the name cell of every row with that patient ID, and a provider
					// change rewrites the agency cell of every row with that agency ID; other
					// sources and other admin properties are ignored.
					if (event.getSource() != ExportsManager.getInstance()) {
						if (event.getSource() == AdminManager.getInstance()) {
							if (event.getPropertyName().equals("PATIENT")) {
								Patient res = (Patient) event.getNewValue();
								for (int i = 0; i < table_AssessmentList.getItemCount(); i++) {
									TableItem item = table_AssessmentList.getItem(i);
									if (item.getText(ASMNT_PATIENT_ID_COLUMN_INDEX)
									      .equalsIgnoreCase(res.getId())) {
										item.setText(ASMNT_PATIENT_NAME_COLUMN_INDEX, res.getFullName());
									}
								}
							}
						} else if (event.getSource() == AdminUtil.getProviderManager()) {
							Provider p = (Provider) event.getNewValue();
							for (int i = 0; i < table_AssessmentList.getItemCount(); i++) {
								TableItem item = table_AssessmentList.getItem(i);
								if (item.getText(ASMNT_AGENCY_ID_COLUMN_INDEX).equalsIgnoreCase(
								      p.getId())) {
									item.setText(ASMNT_AGENCY_COLUMN_INDEX, AdminUtil
									      .getSingleDisplayProviderName(p));
								}
							}
						}
						return;
					}
					// ExportsManager events are dispatched by the type of the new value. Each type
					// ends in processTopicData, and a TopicExport is first turned into its
					// TopicLT; any other value type is ignored.
					if(event.getNewValue() instanceof Topic)
					{
						Topic topic = (Topic) event.getNewValue();

						processTopicData(topic);

						return;

        		}
					else if(event.getNewValue() instanceof TopicLT)
					{
						TopicLT topicLT = (TopicLT)event.getNewValue();

						processTopicData(topicLT);

						return;
					}
					else if(event.getNewValue() instanceof TopicExport)
					{
						processTopicData(getTopicLTfromTopicExport(event));
					}
					else
						return;

				}
				catch(Exception e)
				{
					// Failures are printed and swallowed, so one bad event leaves the listener
					// working for later ones.
					e.printStackTrace();
				}
				}
			});
		}
	};

	/**
	 * Fires the Selection listener of the current sort column twice, with a short pause between,
	 * so the sort runs twice over the rows. The table must already have a sort column, because
	 * getSortColumn returns null until one is set.
	 */
	private void triggerSort()
  {
    table_AssessmentList.getSortColumn().notifyListeners(SWT.Selection, null);
    try {
      Thread.sleep(10);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    table_AssessmentList.getSortColumn().notifyListeners(SWT.Selection, null);
  }

	/**
	 * Returns 0 for New Export, 1 for Previous Export, and -1 if the combo has no selection.
	 */
	public int getExportType() throws Exception {
		return combo_ExportType.getSelectionIndex();
	}

  /**
   * Creates DefaultSettings on first use; createControl reads every widget style through this
   * method.
   */
  public IWidgetSettings getSettings() {
    if (settings == null)
      settings = new DefaultSettings();
    return settings;
  }



	/**
	 * Builds the whole form on parent and returns parent. The order matters: first the type, path,
	 * name and description groups, then the sash with both tables, then the buttons. resetPage and
	 * the sort column setup run last because they need both tables and every text field.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings) {
		// Establish Settings
    int comboStyle = getSettings().getStyle("Combo.Style");
    // A style of -1 means the settings define none, so the widget falls back to SWT.NONE; the same
    // rule holds for text, button and table styles.
    if (comboStyle == -1)
      comboStyle = SWT.NONE;
    int textStyle = getSettings().getStyle("Text.Style");
    if (textStyle == -1)
      textStyle = SWT.NONE;
    int buttonStyle = getSettings().getStyle("Button.Style");
    if (buttonStyle == -1)
      buttonStyle = SWT.NONE;
    int tableStyle = getSettings().getStyle("Table.Style");
    if (tableStyle == -1)
      tableStyle = SWT.NONE;



		// Error and information boxes shared by the button handlers below; each handler sets their
		// text just before opening them.
		final MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR);

		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);

		//"Export Type" Options dialog
		gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginHeight = 5;
    gridLayout.marginWidth = 20;
    parent.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);
		// The form's font is released with it.
		parent.addListener(SWT.Dispose, disposed -> font_big.dispose());

		group_ExportType = new Group(parent, SWT.SHADOW_IN);
    group_ExportType.setBackground(new Color(parent.getDisplay(), 255, 255,
        255));
    group_ExportType.setText("Export Type");
    group_ExportType.setFont(font_big);

    fillLayout = new FillLayout();
    fillLayout.marginHeight = 5;
    fillLayout.marginWidth = 5;
    group_ExportType.setLayout(fillLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 1;
    // Each of the four option groups asks for half of the parent's current width.
    gridData.widthHint = (int) Math.abs((parent.getSize().x * 0.50));
    group_ExportType.setLayoutData(gridData);

    combo_ExportType = new Combo (group_ExportType, comboStyle | SWT.READ_ONLY | 1 | SWT.DROP_DOWN);
    combo_ExportType.setItems(new String[] { "New Export (Assessments marked as \"Export Ready\")", "Previous Export" });
    // Switching type rebuilds the page. Previous Export shows both sash panes so the export record
    // list is visible, while New Export maximizes the assessment group, hiding that list, and
    // clears the file name. resetPage then reloads whichever list belongs to the new mode.
    combo_ExportType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.Selection:
					if (combo_ExportType.getSelectionIndex() == 1) //Previous Exports
					{
						table_AssessmentList.removeAll();
						sashForm.setMaximizedControl(null);
						group_ExportAsmntList.setText("Previously Exported Assessments");
					} else if (combo_ExportType.getSelectionIndex() == 0) //New Exports
					{
						text_FileName.setText("");
						table_AssessmentList.removeAll();
						sashForm.setMaximizedControl(group_ExportAsmntList);
						group_ExportAsmntList.setText("Assessments to be Included in the Export");
					}
					resetPage();
					break;
				}
			}
		});

    // New Export is the starting mode, matching the maximized assessment pane set later in this
    // method.
    combo_ExportType.select(0);
				combo_ExportType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "Please select a type of export from this drop down list.";
			}
		});

    // "Export Path" Options dialog
		group_ExportPath = new Group(parent, SWT.SHADOW_IN);
    group_ExportPath.setBackground(new Color(parent.getDisplay(), 255, 255,
        255));
    group_ExportPath.setText("Export Path");
    group_ExportPath.setFont(font_big);

    gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
    gridLayout.numColumns = 2;

    group_ExportPath.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 1;
    gridData.widthHint = (int) Math.abs((parent.getSize().x * 0.50));
    group_ExportPath.setLayoutData(gridData);
    text_FilePath = new Text(group_ExportPath, textStyle | 1 | SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
    text_FilePath.setLayoutData(gridData);

				text_FilePath.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "This field is required.  Press tab to use the browse button for identifying a location.";
			}
		});

    // The path field starts from the exportPathOption property, or empty when it is unset; the
    // browse handler writes the same property.
    String filePathOption = PropertiesUtil.getProperty(
        "exportPathOption", "");
    text_FilePath.setText(filePathOption);

    button_Browse = new Button(group_ExportPath, buttonStyle | SWT.PUSH);
    button_Browse.setLocation(new Point(295, 102));
		button_Browse.setSize(new Point(70, 28));
		button_Browse.setText("&Browse");
		button_Browse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.Selection:
						Display display = Display.getDefault();
						// A temporary shell owns the directory dialog and is disposed once the
						// dialog returns; open returns null when the user cancels, which leaves
						// the path as it was.
						Shell dialogShell = new Shell(display);
						DirectoryDialog dlg = new DirectoryDialog(dialogShell);
						dlg.setText("Select an export location");
						String selectedDirectory = dlg.open();
						dialogShell.dispose();
						if (selectedDirectory != null) {
							// A trailing separator is added because file names are appended to
							// this path directly. The chosen path is stored in the
							// exportPathOption property, and resetPage restores it from there.
							String endChar = selectedDirectory.substring(selectedDirectory.length() - 1, selectedDirectory.length());
							if (!endChar.equalsIgnoreCase(File.separator))
								selectedDirectory = selectedDirectory + File.separator;
							if (!selectedDirectory.equalsIgnoreCase("null" + File.separator)) {
								text_FilePath.setText(selectedDirectory);
								PropertiesUtil.setProperty("exportPathOption", selectedDirectory);
							}
						}
						text_FilePath.setFocus();

						break;
				}
			}
		});
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		button_Browse.setLayoutData(gridData);
				button_Browse.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "Press space bar to browse for an export location.";
			}
		});

    // "Export File Name" Options dialog
		group_ExportFileName = new Group(parent, SWT.SHADOW_IN);
    group_ExportFileName.setBackground(new Color(parent.getDisplay(), 255,
        255, 255));
    group_ExportFileName.setText("Export Name");
    group_ExportFileName.setFont(font_big);

    gridLayout = new GridLayout();
    gridLayout.marginHeight = 5;
    gridLayout.marginWidth = 5;
    gridLayout.numColumns = 2;
    group_ExportFileName.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.widthHint = (int) Math.abs((parent.getSize().x * 0.50));
    gridData.horizontalSpan = 1;
    group_ExportFileName.setLayoutData(gridData);

    text_FileName = new Text (group_ExportFileName, textStyle | 1 | SWT.BORDER | SWT.SINGLE);
    gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		text_FileName.setLayoutData(gridData);
				text_FileName.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "Enter an export file name excluding extension.  This field is required.";
			}
		});
		 // The name field accepts at most 150 characters.
		 text_FileName.setTextLimit(150);

			combo_FileExtension = new Combo (group_ExportFileName, comboStyle | SWT.READ_ONLY | 1 | SWT.DROP_DOWN);
			// The combo offers one entry, index 0, a zip of XML files; the Export handler derives
			// both the suffix and the writer from this index.
			combo_FileExtension.setItems(new String[] { ".ZIP (XML)"});
			combo_FileExtension.select(0);
			gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
	    	combo_FileExtension.setLayoutData(gridData);
				combo_FileExtension.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = ProjectUtils.getCurrentProject().getName() + " can export the assessments as a zip file containing one or more xml files.";
				}
			});
    // "Description" Options dialog
		group_ExportDescription = new Group(parent, SWT.SHADOW_IN);
    group_ExportDescription.setBackground(new Color(parent.getDisplay(), 255,
        255, 255));
    group_ExportDescription.setText("Export Description");
    group_ExportDescription.setFont(font_big);

    gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
    gridLayout.numColumns = 1;
		group_ExportDescription.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 1;
    gridData.widthHint = (int) Math.abs((parent.getSize().x * 0.50));
    group_ExportDescription.setLayoutData(gridData);
    text_Description = new Text(group_ExportDescription, textStyle | 1 | SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
    text_Description.setLayoutData(gridData);

				text_Description.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "This information is optional.";
			}
		});

  // The sash stacks the previous export list above the assessment list; setMaximizedControl
  // decides whether one or both panes show.
  sashForm = new SashForm(parent, SWT.VERTICAL);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.horizontalSpan = 2;
    gridData.grabExcessHorizontalSpace= true;
    gridData.grabExcessVerticalSpace = true;
    sashForm.SASH_WIDTH = 5;
    sashForm.setBackground(new Color(parent.getDisplay(), 230, 230, 230));
    sashForm.setLayoutData(gridData);

    // "Previous Export List" Options dialog
    group_PreviousExportList = new Group(sashForm, SWT.SHADOW_IN);
    group_PreviousExportList.setBackground(new Color(parent.getDisplay(),
        255, 255, 255));
    group_PreviousExportList.setText("Previous Exports");
    group_PreviousExportList.setFont(font_big);
    gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
    gridLayout.numColumns = 1;
    group_PreviousExportList.setLayout(gridLayout);
    gridDataMid = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridDataMid.horizontalSpan = 2;
    gridDataMid.heightHint = 120;
    group_PreviousExportList.setLayoutData(gridDataMid);

    table_PreviousExport = new Table(group_PreviousExportList, tableStyle | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.grabExcessVerticalSpace = true;
    table_PreviousExport.setLayoutData(gridData);

    table_PreviousExport.setLinesVisible(true);
    table_PreviousExport.setHeaderVisible(true);
		// The columns of the table
  	final TableColumn col_Desc = new TableColumn (table_PreviousExport, SWT.NULL);
  	col_Desc.setText("Description");
  	col_Desc.addListener(SWT.Selection,SortListenerFactory.getListener(1));

  	final TableColumn col_Loc = new TableColumn (table_PreviousExport, SWT.NULL);
  	col_Loc.setText("Location");
  	col_Loc.addListener(SWT.Selection,SortListenerFactory.getListener(1));

  	final TableColumn col_Date = new TableColumn (table_PreviousExport, SWT.NULL);
  	col_Date.setText("Date");
  	col_Date.addListener(SWT.Selection,SortListenerFactory.getListener(2));

  	final TableColumn col_batchID = new TableColumn (table_PreviousExport, SWT.NULL);
  	col_batchID.setText("ID");
  	col_batchID.addListener(SWT.Selection,SortListenerFactory.getListener(0));
  	// The resize listener keeps the ID column at zero width and it cannot be resized, so it stays
  	// hidden while still holding the record ID.
  	col_batchID.setResizable(false);



    // Screen readers get the position and the first three cells of the selected export, for
    // example Export record 2 of 5 in the list, or a short note when the list is empty.
    table_PreviousExport.getAccessible().addAccessibleListener(new AccessibleAdapter() {
      @Override
      public void getName(AccessibleEvent e) {
        super.getName(e);

        String s508 = "";

        if(table_PreviousExport.getItemCount() == 0) {
          s508 = "Previous export list is empty.";
        }
        else{
          TableItem item = table_PreviousExport.getItem(table_PreviousExport.getSelectionIndex());
          s508 = "Export record " +
                 (table_PreviousExport.getSelectionIndex() + 1) +
                 " of " + table_PreviousExport.getItemCount() + " in the list.  " +
                 "Highlighted item has the following information.  " +
                 "Description.  " + item.getText(0) + ".  "+
                 "Location.  " + item.getText(1) + ".  " +
                 "Date.  " + item.getText(2) + ".  ";
        }

        e.result = s508;
      }
    });

		// Selecting a row in the Previous Export table loads its exported assessments
		table_PreviousExport.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TableItem prevExpItem = (TableItem)e.item;
				loadAssessmentsFromExportRecord(prevExpItem);
			}
		});

		// Spreads the visible width over description, location and date in a 40/50/10 split, after
		// subtracting the borders and, when rows overflow, the vertical scrollbar. For example,
		// 800 usable pixels give 320, 400 and 71 (80 minus 9). Widths change only when the table
		// width differs from the client area width.
		group_PreviousExportList.addControlListener(new ControlAdapter() {
      public void controlResized(ControlEvent e) {
        Rectangle area = group_PreviousExportList.getClientArea();
        Point preferredSize = table_PreviousExport.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = area.width - 2*table_PreviousExport.getBorderWidth();
        if (preferredSize.y > area.height + table_AssessmentList.getHeaderHeight()) {
          // Subtract the scrollbar width from the total column width
          // if a vertical scrollbar will be required
          Point vBarSize = table_PreviousExport.getVerticalBar().getSize();
          width -= vBarSize.x;
        }
        Point oldSize = table_PreviousExport.getSize();
        if (oldSize.x != area.width) {
          col_Desc.setWidth((int) ((double) width * 0.4));
          col_Loc.setWidth((int) ((double) width * 0.5));
          col_Date.setWidth((int) ((double) width * 0.1) - 9);
          col_batchID.setWidth(0);
        }
      }
    });
    
    // Set up the group export assesment list
    group_ExportAsmntList = new Group(sashForm, SWT.SHADOW_IN);
    group_ExportAsmntList.setBackground(new Color(parent.getDisplay(),
        255, 255, 255));
    group_ExportAsmntList.setText("Previously Exported Assessments");
    group_ExportAsmntList.setFont(font_big);
    gridLayout = new GridLayout();
    gridLayout.marginHeight = 5;
    gridLayout.marginWidth = 5;
    gridLayout.numColumns = 1;
    group_ExportAsmntList.setLayout(gridLayout);

    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

    gridData.horizontalSpan = 2;
    gridData.heightHint = 120;
    gridData.grabExcessVerticalSpace = true;
    group_ExportAsmntList.setLayoutData(gridData);
    // SWT.CHECK gives every row a checkbox; the Selection listener below keeps selectedIDList in
    // step with it.
    table_AssessmentList = new Table(group_ExportAsmntList, tableStyle | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);

    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.grabExcessVerticalSpace = true;
    table_AssessmentList.setLayoutData(gridData);
    table_AssessmentList.setLinesVisible(true);
    table_AssessmentList.setHeaderVisible(true);


		// Screen readers get the message AdminUtil builds from the selected row; if building it
		// throws, a generic list name is used instead.
		table_AssessmentList.getAccessible().addAccessibleListener(new AccessibleAdapter() {

      public void getName(AccessibleEvent e) {
        String s508 = "Export ready assessments list.  ";
        try {
          super.getName(e);

          if (table_AssessmentList.getSelection() != null) {

            try {
              TableItem item = table_AssessmentList.getItem(table_AssessmentList.getSelectionIndex());
              s508 = AdminUtil.getTable508Message(
                  "Export ready assessments list", table_AssessmentList, item);
            }
            catch (Exception e1) {
              s508 = "Export ready assessment list.  ";
            }
          }
        }
        catch (Exception e1) {

        }
        e.result = s508;
      }
    });

    // Only checkbox events matter here. Checking a row adds its ID once, and only when its status
    // is EXPORTED or EXPORT_READY, so a row with another status can show a tick yet is neither
    // exported nor error-checked; unchecking removes the ID.
    table_AssessmentList.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
         TableItem ti = (TableItem)event.item;

         if (event.detail == SWT.CHECK) {
        	 if (ti.getChecked())
        	 {
        		 // Do not add assessments to selectedIDList if they are already there
        		 if ( (ti.getText(ASMNT_STATUS_COLUMN_INDEX).equalsIgnoreCase("EXPORTED")) ||
        		      (ti.getText(ASMNT_STATUS_COLUMN_INDEX).equalsIgnoreCase("EXPORT_READY"))
        		    )
        			 if (!selectedIDList.contains(ti.getText(ASMNT_ID_COLUMN_INDEX)))
        				 selectedIDList.add(ti.getText(ASMNT_ID_COLUMN_INDEX));
        	 }
        	 else
        	 {
        		 if (selectedIDList.contains(ti.getText(ASMNT_ID_COLUMN_INDEX)))
        		 {
        			 selectedIDList.remove(ti.getText(ASMNT_ID_COLUMN_INDEX));
        		 }
        	 }
         }
      }
   });

    // Columns are created in the order of the ASMNT_*_COLUMN_INDEX constants; the last three have
    // no header text and hold the patient, agency and assessment IDs.
    final TableColumn col_Name = new TableColumn (table_AssessmentList, SWT.NULL);
    col_Name.setText("Patient Name");
    col_Name.addListener(SWT.Selection,SortListenerFactory.getListener(1));

    final TableColumn col_State = new TableColumn (table_AssessmentList, SWT.NULL);
    col_State.setText("Patient State");
    col_State.addListener(SWT.Selection,SortListenerFactory.getListener(1));

    final TableColumn col_RFA = new TableColumn (table_AssessmentList, SWT.NULL);
    col_RFA.setText("Reason For Assessment");
    col_RFA.addListener(SWT.Selection,SortListenerFactory.getListener(1));

    final TableColumn col_Corr = new TableColumn (table_AssessmentList, SWT.NULL);
    col_Corr.setText("Correction #");
    col_Corr.addListener(SWT.Selection, SortListenerFactory.getListener(0));

    final TableColumn col_effectiveDate = new TableColumn (table_AssessmentList, SWT.NULL);
    col_effectiveDate.setText("Effective Date");
    col_effectiveDate.addListener(SWT.Selection, SortListenerFactory.getListener(5));

    final TableColumn col_HIPPSCode = new TableColumn (table_AssessmentList, SWT.NULL);
    col_HIPPSCode.setText("HIPPS Code");
    col_HIPPSCode.addListener(SWT.Selection, SortListenerFactory.getListener(1));

    final TableColumn col_HIPPSClaimKey = new TableColumn (table_AssessmentList, SWT.NULL);
    col_HIPPSClaimKey.setText("HIPPS Claim Key");
    col_HIPPSClaimKey.addListener(SWT.Selection, SortListenerFactory.getListener(1));

    final TableColumn col_Version = new TableColumn (table_AssessmentList, SWT.NULL);
    col_Version.setText("Version");
    col_Version.addListener(SWT.Selection, SortListenerFactory.getListener(1));

    final TableColumn col_Status = new TableColumn (table_AssessmentList, SWT.NULL);
    col_Status.setText("Status");
    col_Status.addListener(SWT.Selection, SortListenerFactory.getListener(1));

    final TableColumn col_Agency = new TableColumn (table_AssessmentList, SWT.NULL);
    col_Agency.setText("Agency");
    col_Agency.addListener(SWT.Selection, SortListenerFactory.getListener(6));

    final TableColumn col_BranchID = new TableColumn (table_AssessmentList, SWT.NULL);
    col_BranchID.setText("Branch");
    col_BranchID.addListener(SWT.Selection, SortListenerFactory.getListener(1));

    final TableColumn col_patientID = new TableColumn (table_AssessmentList, SWT.NULL);
    col_patientID.setResizable(false);

    final TableColumn col_providerID = new TableColumn (table_AssessmentList, SWT.NULL);
    col_providerID.setResizable(false);
    
    final TableColumn col_asmntID = new TableColumn (table_AssessmentList, SWT.NULL);
    col_asmntID.setResizable(false);

    // Shares the visible width among the eleven titled columns by fixed fractions, after removing
    // the borders and any scrollbar. For example, 1000 usable pixels give 150 to the patient name
    // and 60 to the state; the assessment ID column is kept at zero width.
    group_ExportAsmntList.addControlListener(new ControlAdapter() {
      public void controlResized(ControlEvent e) {
        Rectangle area = group_ExportAsmntList.getClientArea();
        Point preferredSize = table_AssessmentList.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = area.width - 2*table_AssessmentList.getBorderWidth();
        if (preferredSize.y > area.height + table_AssessmentList.getHeaderHeight()) {
          // Subtract the scrollbar width from the total column width
          // if a vertical scrollbar will be required
          Point vBarSize = table_AssessmentList.getVerticalBar().getSize();
          width -= vBarSize.x;
        }
        Point oldSize = table_AssessmentList.getSize();
        if (oldSize.x != area.width) {
          col_Name.setWidth((int) ((double) width * 0.15));
          col_State.setWidth((int) ((double) width * 0.06));
          col_RFA.setWidth((int) ((double) width * 0.15));
          col_Corr.setWidth((int) ((double) width * 0.07));
          col_effectiveDate.setWidth((int) ((double) width * 0.08));
          col_HIPPSCode.setWidth((int) ((double) width * 0.06));
          col_HIPPSClaimKey.setWidth((int) ((double) width * 0.11));
          col_Version.setWidth((int) ((double) width * 0.04));
          col_Status.setWidth((int) ((double) width * 0.08));
          col_Agency.setWidth((int) ((double) width * 0.12));
          col_BranchID.setWidth((int) ((double) width * 0.10));
          col_asmntID.setWidth(0);
        }
      }
    });
		// The form opens in New Export mode, so only the assessment pane shows.
		sashForm.setMaximizedControl(group_ExportAsmntList);
	  group_ExportAsmntList.setText("Assessments to be Included in the Export");
	  // initialize the form to "Export Ready Assessments"
		Composite btns_bg = new Composite(parent, SWT.SHADOW_IN);
		btns_bg.setBackground(new Color(parent.getDisplay(),
        255, 255, 255));
		gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.numColumns = 2;
    btns_bg.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 2;
    gridData.heightHint = 30;
    btns_bg.setLayoutData(gridData);
		// The left row holds the selection buttons; btns2 on the right holds print, error check
		// and export.
		final Composite btns = new Composite(btns_bg, SWT.SHADOW_IN);
		btns.setBackground(new Color(parent.getDisplay(),
        255, 255, 255));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 1;
    gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		btns.setLayout(new RowLayout());
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
	  btns.setLayoutData(gridData);

	  // Select All button
	  button_SelectAll = new Button(btns, buttonStyle | SWT.PUSH);
      button_SelectAll.setText("Se&lect All");

  				button_SelectAll.getAccessible().addAccessibleListener(new AccessibleAdapter() {
  				public void getName(AccessibleEvent e) {
  				e.result = "Select all assessments.";
  			}
  		});
  		// Select All rebuilds selectedIDList from scratch, checking every row and adding each
  		// row's ID once, without the status filter that single checks apply. setChecked raises no
  		// Selection event, so the IDs must be added here by hand.
  		button_SelectAll.addListener(SWT.Selection, new Listener() {
  			public void handleEvent(Event e) {
  				switch (e.type) {
  					case SWT.Selection:
  						selectedIDList.clear();
  						for (int i=0; i<table_AssessmentList.getItemCount(); i++)
  				   		{
  				   			TableItem ti = table_AssessmentList.getItem(i);
  				   			ti.setChecked(true);
  				   			if (!selectedIDList.contains(ti.getText(ASMNT_ID_COLUMN_INDEX)))
		        				 selectedIDList.add(ti.getText(ASMNT_ID_COLUMN_INDEX));

  				   		}
  						break;
  				}
  			}
  		});

  		// Clear All button
  		button_ClearSelection = new Button(btns, buttonStyle | SWT.PUSH);
  		button_ClearSelection.setText("&Clear Selection");

  				button_ClearSelection.getAccessible().addAccessibleListener(new AccessibleAdapter() {
  				public void getName(AccessibleEvent e) {
  				e.result = "Clear selection of assessments.";
  			}
  		});
  		// Unchecks every row and empties selectedIDList; as with Select All, the programmatic
  		// unchecking raises no events, so the list is cleared directly.
  		button_ClearSelection.addListener(SWT.Selection, new Listener() {
  			public void handleEvent(Event e) {
  				switch (e.type) {
  					case SWT.Selection:
  						selectedIDList.clear();
  						for (int i=0; i<table_AssessmentList.getItemCount(); i++)
  				   		{
  				   			TableItem ti = table_AssessmentList.getItem(i);
  				   			ti.setChecked(false);
  				   		}
  						break;
  				}
  			}
  		});

		Composite btns2 = new Composite(btns_bg, SWT.SHADOW_IN);
		btns2.setBackground(new Color(parent.getDisplay(),
        255, 255, 255));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 1;
    gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		btns2.setLayout(new RowLayout());
	  gridData = new GridData(GridData.END, GridData.CENTER, true, false, 1, 1);
	  gridData.heightHint = 30;
	  btns2.setLayoutData(gridData);

	  // Add Print assessment list button
	  button_PrintAsmnt = new Button(btns2, buttonStyle | SWT.PUSH);
	  button_PrintAsmnt.setText("&Print Assessment List");

				button_PrintAsmnt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "Print assessment list.";
			}
			});
		// Prints a plain-text report of the current assessment list, framed by a privacy notice at
		// top and bottom; an empty list shows an error box instead of the print dialog.
		button_PrintAsmnt.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type){
					case SWT.Selection:
						if (table_AssessmentList.getItemCount() == 0){
							messageBox.setMessage("There are no assessments in the list.");
							messageBox.setText("Nothing to Print");
							messageBox.open();
							return;
						}
						PrintDialog dialog = new PrintDialog(parent.getShell());
						PrinterData printerData = dialog.open();
						// A null result means the print dialog was cancelled, so nothing is
						// printed.
						if (printerData != null) {
							Printer printer = new Printer(printerData);
							StringBuffer exportContents = new StringBuffer();
							exportContents.append("FOR OFFICIAL USE ONLY " + '\u0096' + " PRIVACY ACT INFORMATION CONTAINED HEREIN.\n\n");
							String title = "Export Ready Assessment List";
							if (combo_ExportType.getSelectionIndex() == 1)
							{
								title = "Previously Exported Assessment List";
							}
							exportContents.append(ProjectUtils.getCurrentProject().getName() + " " + title + "\n" +
									   " " + "\n");
							StringBuffer entry = new StringBuffer();
							for (int i=0; i<table_AssessmentList.getItemCount(); i++)
							{
								TableItem item = table_AssessmentList.getItem(i);
								// Only the first 11 columns are printed, each as header and value
								// on its own line; columns 11 to 13 hold the patient, agency and
								// assessment IDs and are left out.
								int columnCount = 11;
								entry.setLength(0);
								for (int x=0; x<columnCount; x++)
								{
									entry.append(table_AssessmentList.getColumn(x).getText() + ": " +
											     item.getText(x) + "\n");
								}
								exportContents.append(entry.toString() + "\n" +
								   	 				  " " + "\n");
							}
							try {
								exportContents.append("\n\nFOR OFFICIAL USE ONLY " + '\u0096' + " PRIVACY ACT INFORMATION CONTAINED HEREIN.\n\n");
								(new WrappingPrinter(printer, "Export List", exportContents.toString())).print();
							}
							catch(Exception exc) {
								MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
								mb.setMessage(exc.getMessage());
								mb.open();
							}
							// The printer is disposed whether printing succeeded or its error was
							// shown.
							printer.dispose();
						}
						break;
				}
			}
		});

		// Error Check for Exported Assessments
		button_ErrorCheck = new Button(btns2, buttonStyle | SWT.PUSH);
		button_ErrorCheck.setText("&Error Check");

				button_ErrorCheck.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "Check the currently selected assessments for errors.";
			}
		});
		button_ErrorCheck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.Selection:
					  // The error check runs over selectedIDList as it stands; the custom message
					  // argument is passed empty.
					  showErrorsFrom("", selectedIDList, parent.getShell());
						break;
				}
			}
		});

	  // Export button
	  button_Export = new Button(btns2, buttonStyle | SWT.PUSH);
	  button_Export.setText("E&xport");
	  button_Export.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.Selection:

						// Flushing and committing the current session first writes pending
						// changes, so the queries of the export see them; a failure is printed and
						// the export goes on.
						try {
							Session s = new TopicDAO().getSessionFactory().getCurrentSession();
							Transaction t = s.beginTransaction();
							s.flush();
							t.commit();
						} catch (Exception e2) {
							e2.printStackTrace();
						}

						messageBox.setText("Assessment Export Error");

						// Spaces are removed before the length test, so a path or name made only
						// of spaces counts as empty.
						if (text_FilePath.getText().replace(" ","").trim().length() == 0) {
							messageBox.setMessage("Please set an output destination (export path.)");
							messageBox.open();
							return;
						}

						if (text_FileName.getText().replace(" ","").trim().length() == 0) {
							messageBox.setMessage("Please enter a file name.");
							messageBox.open();
							return;
						}

						// The name must have at least one character and none of backslash, slash,
						// colon, asterisk, question mark, angle brackets or pipe; for example
						// batch1 passes and a/b is rejected.
						boolean validFileName = text_FileName.getText().matches("^[^\\\\/:*?<>|]+$");

						if (!validFileName) {
							messageBox.setMessage("Not a valid Windows filename.");
							messageBox.open();
							return;
						}

						// Refresh the Export Ready list or the Exported list
						// before attempting to export the assessments.
						if (client){
							try {
								if (ExportedAssessmentsForm.this.getExportType() == 0){
									refreshExportReady(null);
								} else {
									refreshPrevExp();
								}
							} catch (Exception d) { d.printStackTrace();}
						}

				    	// Index 0 maps to .ZIP and index 1 to .TXT; any other index leaves the
				    	// suffix empty.
				    	String exportType = "";
				    	if (combo_FileExtension.getSelectionIndex() == 0){
			    			exportType = ".ZIP";
				    	} else if (combo_FileExtension.getSelectionIndex() == 1){
			    			exportType = ".TXT";
				    	}

						final String export_type = exportType;
						final String export_filename = text_FileName.getText();
						String exportDirectory = text_FilePath.getText();

						// Escape the backslashes of the directory path
						exportDirectory = exportDirectory.replace("\\", "\\\\");

						// The path field always ends with a separator, because the browse handler
						// adds one, so plain concatenation gives a full path. For example,
						// "C:\exports\" + "batch1" + ".ZIP".
						File expFile = new File(text_FilePath.getText() + text_FileName.getText() + export_type);
						// Overwriting needs confirmation: button index 1 is No, and -1 means the
						// dialog was closed without a choice; both stop the export.
						if (expFile.exists()){
							MessageDialog md = new MessageDialog(parent.getShell(), "Overwrite File?",
										null,
										"The file you are attempting to export to already exists.  Overwrite?",
										MessageDialog.QUESTION,
										new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
							int response = md.open();
							if (response == 1 || response == -1)
								return;
						}

	                    // One record is created up front so every prepared ExportData can
	                    // reference it; its fields are filled, and it is saved, only after
	                    // preparation yields at least one entry.
	                    final ExportRecord exportRecord = new ExportRecord();

	                    try {
							// Start a hibernate transaction
							Session s = new TopicExportDAO().getSessionFactory().getCurrentSession();
							Transaction t = s.beginTransaction();

							// Flush the session to clear things up
							s.flush();
							s.clear();

							// Clear the cache so that the exports query
							// only works on refreshed data
							Cache sessionCache = s.getSessionFactory().getCache();
							sessionCache.evictEntityRegion(TopicExport.class);
							sessionCache.evictEntityRegion(Topic.class);
							sessionCache.evictEntityRegion(TopicLT.class);
							sessionCache.evictEntityRegion(TopicHistory.class);

							// Commit the transaction
							t.commit();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// Duplicates are dropped while keeping first-seen order, so a, b, a
						// becomes a, b; the copy also gives the worker thread a list that later
						// changes to selectedIDList cannot touch.
						final ArrayList<String> selectedIDListCopy = new ArrayList<String>(new LinkedHashSet<String>(selectedIDList));
	                    try {
	                    	// Preparation runs on a worker thread and cannot be cancelled. Each ID
	                    	// becomes an ExportData through createExportData; an ID whose search
	                    	// fails is printed and skipped, so exportList can end up shorter than
	                    	// the selection.
	                    	IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException,
										InterruptedException {
									monitor.beginTask("Analyzing EXPORT_READY assessments...", selectedIDList.size());
									for (String id : selectedIDListCopy) {
								      // Update UI - keep session alive
								      LoginTimeOutManager.newInstance().updateLastActivityTime();

										try {
			                            	exportList.add(createExportData(id, exportRecord));
										} catch (SearchException e) {
											e.printStackTrace();
										}
										monitor.worked(1);
									}
									monitor.done();
								}
							};
								ProgressMonitorDialog dialog =
									new ProgressMonitorDialog(parent.getShell());
								try {
									dialog.run(true, false, runnableWithProgress);
								} catch (InvocationTargetException b) {
									ExceptionHandler.handleException(b, false);
								} catch (InterruptedException b) {
									ExceptionHandler.handleException(b, false);
								}
	                    } catch (HibernateException he) {
	                    	ExceptionHandler.handleException(he, true);
	                    }

	                    // When nothing was prepared, the export stops before any record is saved;
	                    // the message mentions EXPORTED assessments only in Previous Export mode.
	                    if (exportList.size() == 0){
	                    	String nTed = "or EXPORTED ";
	                    	if (combo_ExportType.getSelectionIndex() == 0) nTed = "";
	                    	messageBox.setMessage("No valid EXPORT_READY " + nTed + "assessments have been selected to be exported.");
	                		messageBox.open();
	                		return;
	                	}

	                    // A blank description defaults to the count, for example 4 assessments.
	                    String getExpDesc = text_Description.getText();
	                	if (getExpDesc.trim().equalsIgnoreCase(""))
	                		getExpDesc = Integer.toString(exportList.size()) + " assessments";

	                	int fType = combo_FileExtension.getSelectionIndex();
	                	String path = text_FilePath.getText();

						String fileName = "";
						// fileName is the full path the cancel handler deletes; index 1 gives a
						// .txt name and anything else .zip.
						if (fType == 1) {
                 			fileName = path+export_filename + ".txt";
						} else {
                 			fileName = path+export_filename + ".zip";
						}


						// The record keeps the name without extension and the directory
						// separately.
						exportRecord.setDescription(getExpDesc);
						exportRecord.setExportDate(new Date());
						exportRecord.setFileName(export_filename);
						exportRecord.setLocation(path);

						// Save/persist the export record
						ExportRecordDAO erDAO = new ExportRecordDAO();
						// A failed save is only printed; the export still runs.
						try {
							erDAO.save(exportRecord);
						} catch (PersistenceException e3) {
							e3.printStackTrace();
						}

						// ***********************************
						// Export code (write-to-file)
						// ***********************************
						final int max = exportList.size();
						final ArrayList<ExportData> expList = new ArrayList<ExportData>(exportList);

		                {
		                	ProgressMonitorDialog dialog =
								new ProgressMonitorDialog(parent.getShell());
		                	try {
								// Writing runs on a worker thread and can be cancelled. Only
								// extension index 0 produces a file: Export.exportToXML writes
								// every prepared entry into one zip, and each non-null TopicExport
								// it returns is collected for the status update that follows.
								dialog.run(true, true, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) throws InterruptedException {
									monitor.beginTask("Starting Export ...", max);

		                            String exportLocation = "";
		                            // The static Export.expFileCount starts at zero here, and
		                            // after the dialog closes its value is taken as the number of
		                            // assessments exported.
		                            Export.expFileCount = 0;

		                            Collection<TopicExport> ids = new ArrayList<TopicExport>();

		                             if (fType == 0){
		                            	try {
		                    				exportLocation =
			     									path+export_filename + ".zip";

		            						ZipOutputStream xmlOutputFile = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(exportLocation)));
		            						// Perform the export operation
				                        	Export export = new Export();
		            						// The loop stops early once the user cancels; the
		            						// check after monitor.done then turns the cancel into
		            						// an InterruptedException.
		            						for (Integer x = 0; x < expList.size() && !monitor.isCanceled(); x++) {
										      // Update UI - keep session alive
										      LoginTimeOutManager.newInstance().updateLastActivityTime();

				                                ExportData exportData = expList.get(x);

									monitor.setTaskName("Processing " + (x + 1) + " of " + max);
				                                monitor.worked(1);

											TopicExport exportedTopic = export.exportToXML(xmlOutputFile, exportData, x);

										      // Update UI - keep session alive
										      LoginTimeOutManager.newInstance().updateLastActivityTime();

											if (exportedTopic != null)
											{
												ids.add(exportedTopic);
											}
										}
		            						// Used for creating an empty zip file if all assessments fail the export process
		            						if (Export.expFileCount == 0){
		            							Export.addDummyEntry(xmlOutputFile);
		            						}
		            						xmlOutputFile.close();
		                            	} catch (FileNotFoundException e) {
											// File errors are rethrown as InterruptedException so
											// they take the same path as a cancel: the partial
											// file and the record are deleted, and the error text
											// is shown to the user.
											throw new InterruptedException(e.getMessage());
		            					} catch (IOException e) {
											throw new InterruptedException(e.getMessage());
										}
									}

		                            monitor.done();

									if (monitor.isCanceled()) {
										throw new InterruptedException(
											"Export assessment(s) was cancelled.");
									}

									// Each collected topic is marked EXPORTED with the current
									// user and times, saved, announced through AbstractionManager
									// and given an audit row with event U on the assessment table.
									// A failed save is printed for that topic and the rest still
									// run, and a failed audit row does not undo the status change.
									for (TopicExport topicExport : ids) {
					                     try {
					                         TopicExportDAO teDAO = new TopicExportDAO();
					                         topicExport.setStatus("EXPORTED");
					                         topicExport.setUpdateUser(
													Database.getCurrentUser());
					                         topicExport.setUpdateDate(new Date());
					                         topicExport.setExportDate(new Date());
					                         teDAO.save(topicExport);

							AbstractionManager.getInstance().firePropertyChange(topicExport);

							AuditTable auditAssessment = null;
							try {
								// Add an audit trail record for the exported topic
								Date now = new Date();
								auditAssessment = new AuditTable();
								auditAssessment.setAtEvent("U");
								auditAssessment.setAtTable("assessment");
								auditAssessment.setAtTableKey(topicExport.getId());
								auditAssessment.setAtUpdatedDate(now);
								auditAssessment.setAtUpdatedUser(
									AdminUtil.getLoggedInUser().getId());
								AuditTableDAO atd = new AuditTableDAO();
								atd.save(auditAssessment);
							}
							catch (Exception x)
							{
								// audit trail creation failed - log with stack trace
								x.printStackTrace();
							}

					                     }
					                     catch (PersistenceException pe) {
					                    	 pe.printStackTrace();
										 }
					                     catch (HibernateException he) {
					                    	 he.printStackTrace();
										 }
									}
								}
    						});
								

							} catch (InvocationTargetException it) {
								// A failure inside the worker is only printed; the check of the
								// exported count below then decides what the user sees.
								it.printStackTrace();
							} catch (InterruptedException ie) {

								// Cancel or file error: the output file is removed first, then the
								// record saved earlier.
								Export.deleteFile(fileName);

								// Delete the export record
								try {
									erDAO.delete(new ExportRecord[] { exportRecord });
								} catch (PersistenceException e1) {
									e1.printStackTrace();
								}
								// The prepared data points to the deleted record, so the next
								// export prepares it again.
								exportList.clear();

								// Notify the user that export has been cancelled
		                        MessageBox messageBox;
		                        messageBox = new MessageBox(parent.getShell(),
		                        		SWT.ICON_INFORMATION);
		                        messageBox.setText("Export cancelled");
		                      	messageBox.setMessage(ie.getMessage());
		                      	messageBox.open();

		                      	return;
							}

							// Zero exported files means nothing usable was written, so the record
							// is deleted, the previous export list reloaded and the page reset
							// before the failure notice.
							try {
	                        	int exportCount = Export.expFileCount;
	                        	if (exportCount == 0){

	                        		// Remove the export record
	                        		erDAO.delete(new ExportRecord[] { exportRecord });

	                        		//Refresh the previously exported screen
	                        		Database.loadExportRecordList(table_PreviousExport);

	                        		resetPage();
	                        		messageBoxInfo.setText("Export failed");
					messageBoxInfo.setMessage("No assessments have passed export.");
					messageBoxInfo.open();
	                        		return;
	                        	}

	                            String trailMsg = "";
	                            String trailAssessmentCountMsg = " assessments ";

	                            // Prepared assessments that were not counted as exported are
	                            // reported. For example, 5 prepared and 3 exported gives a note
	                            // that 2 assessments didn't pass, and a count of exactly one uses
	                            // the singular.
	                            int finalCount = exportList.size() - exportCount;

	                            if (finalCount == 1)
	                            	trailAssessmentCountMsg = " assessment ";

	                            if (finalCount != 0)
	                            	trailMsg = System.getProperty("line.separator")+"NOTE: "+ Integer.toString(finalCount) + trailAssessmentCountMsg + "didn't pass the export process.";

	                            String exportSubmitType = "";
	                            if (combo_FileExtension.getSelectionIndex() == 0)
	                            	exportSubmitType = "Please submit the file to the national system.";
	                            else if (combo_FileExtension.getSelectionIndex() == 1)
	                            	exportSubmitType = "Please note that flat files do not get submitted to the national database.";

	                            String assessmentsCountLab = "";
	                            if (exportCount == 1)
	                            	assessmentsCountLab = " assessment was ";
	                            else
	                            	assessmentsCountLab = " assessments were ";

	                            // The prepared data and selection are emptied on success;
	                            // resetPage after the message reloads the tables.
	                            exportList.clear();
	                            selectedIDList.clear();

								// Display export process complete message
								final MessageBox msgBox = new MessageBox(parent.getShell(),
										SWT.ICON_INFORMATION);
								msgBox.setText("Export complete");
								msgBox.setMessage("Export process complete - " + exportCount + assessmentsCountLab + "exported.  " +
							   	    			exportSubmitType + " (" + path+export_filename + export_type + ")" + trailMsg);
								msgBox.open();
								resetPage();
							} catch (Exception e2) {

								// Any failure while reporting deletes the export record, writes
								// the stack trace to the log under the EC tag, shows the error and
								// resets the page.
								try
								{
									erDAO.delete(new ExportRecord[] { exportRecord });
								}
								catch(PersistenceException pe)
								{
									pe.printStackTrace();
								}


								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								PrintStream printer = new PrintStream(baos);
		    					e2.printStackTrace(printer);
		
		    					LogUtils.log(baos.toString(), "EC");
		
								messageBox.setMessage("An error occured during export. " + e2.toString());
		                    	messageBox.open();
			                    resetPage();
							}

		                }
					break;
				}
			}

		});
				button_Export.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
				e.result = "Export the currently selected assessments.";
			}
		});

		// After the warning, the first resetPage fills the list for New Export mode; the sort
		// column is set afterwards, and triggerSort depends on it.
		SubmissionWarning.showSubmissionWarning();
		resetPage();

		table_AssessmentList.setSortColumn(table_AssessmentList.getColumn(0));
		table_AssessmentList.setSortDirection(SWT.UP);

		return parent;
	}

	/**
	 * Reloads the list of the current mode. ids holds the assessment IDs to check again and is
	 * used only in New Export mode, where null keeps the current checks; Previous Export mode
	 * keeps whatever rows were checked before the reload.
	 */
	public void refreshPage(ArrayList<String> ids) {
		table_AssessmentList.setFocus();
		try {
			if (getExportType() == 0)
					refreshExportReady(ids);
				else
					refreshPrevExp();
		} catch (Exception e) { e.printStackTrace();}
	}

	/**
	 * Loads the topic export with the given ID, refreshes it from the session
	 * and wraps it together with the export record.
	 */

	private ExportData createExportData(String ID, ExportRecord er) throws SearchException {

		// The topic export is refreshed in its own transaction on the current session, so the data
		// handed to Export reflects the database after the caches were evicted.
		ExportData ed = new ExportData();

		TopicExport topic = new TopicExportDAO().find(ID);
		Session s = null;
		try {
			s = new TopicDAO().getSessionFactory().getCurrentSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction t = s.beginTransaction();
		s.refresh(topic);
		t.commit();


		ed.setTopic(topic);
		ed.setExportRecord(er);

		return ed;
	}

	/**
	 * Validates each listed assessment on a worker thread, then reports on the UI thread. Spec
	 * collections are loaded once; each ID is looked up, turned into a property map by
	 * Export.exportToHM and checked by VUTResults under a label made of the patient name and the
	 * assessment name in parentheses.
	 */
	private static void showErrorsFrom(final String customMsg, final ArrayList<String> asmntList, Shell shell)
	{
    ProgressMonitorDialog dialog =
    	new ProgressMonitorDialog(shell);
    
    // An empty list skips the check and asks the user to pick an EXPORTED or EXPORT_READY
    // assessment.
    if (asmntList.size() > 0) {
    	try {
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException {
                    monitor.beginTask("Loading data specs ...", IProgressMonitor.UNKNOWN);
                    monitor.subTask("Loading data specs...");
                    JHAVENSpecCollections.loadOASISSpecCollections();

					VUTResults vr = new VUTResults();

                    monitor.beginTask("Processing", asmntList.size());
                    int cnt = 0;
                    for (String id : asmntList)
                    {
                      // Cancelling stops the loop; the check after monitor.done turns it into an
                      // InterruptedException, which is handled below with a notice and by clearing
                      // the results.
                      if (monitor.isCanceled())
                        break;

                      monitor.setTaskName(
                          "Processing " + (cnt + 1) + " of " + asmntList.size());

                    	TopicExport te = null;
                		try {
    						te = new TopicExportDAO().find(id);
    					} catch (SearchException e) { e.printStackTrace(); }

	                	// IDs that find no topic export are skipped and do not advance the
	                	// progress bar.
	                	if (te == null)
                    		continue;

                		Export export = new Export();
                		FastProp fp = export.exportToHM(te);

    					String name = te.getPatient().getFullName()+"("+te.getName()+")";

    					// A single-space entry separates the results of consecutive assessments in
    					// the report.
    					vutResults.addAll(vr.validateAssessment(fp.getMap(),name));
    					vutResults.add(" ");

                    	monitor.worked(1);
                    	cnt = cnt + 1;
                    }

                    monitor.done();

                    if (monitor.isCanceled()) {
                      throw new InterruptedException(
                          "Assessment error check was cancelled.");
                    }
				}
			});
    	} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
      MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION);
      messageBox.setText("Error check cancelled");
    	messageBox.setMessage(e.getMessage());
    	messageBox.open();

      vutResults.clear();
      return;
		}

    // With results present, StatusReport lists them; otherwise a pass message is shown.
    if(vutResults.size() == 0)
    {
      MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION);
      messageBox.setText("Check complete");
      messageBox.setMessage("All assessments within the file have passed without error or warning.");
      messageBox.open();
    }
    else
      StatusReport.listVUTErrors(vutResults, shell);
   }
   else {

   	MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION);
   	messageBox.setText("Assessment Export Error");
   	messageBox.setMessage("Please choose an EXPORTED or EXPORT_READY assessment to error check.");
   	messageBox.open();
   }

	}

	/**
	 * Fills the assessment list with the assessments of the export record whose ID is erID; a
	 * failed record search is printed and the null record is still passed on to Database.
	 */
	public void loadPreviousExportItem(String erID) {

	  ExportRecord er = null;
    try {
      er = Database.getExportRecordFromID(erID);
    }
    catch (SearchException e2) {
     e2.printStackTrace();
    }

    try {
      Database.loadPreviouslyExportedAssessmentList(
          table_AssessmentList, er);
    }
    catch (SearchException e1) {
      e1.printStackTrace();
    }

		table_AssessmentList.redraw();
	}

	/**
	 * Returns the page to its starting state for the current mode: clears prepared data, selection
	 * and fields, restores the saved export path, then reloads. Previous Export mode loads the
	 * record list and, if any records exist, selects and loads the first one; New Export mode
	 * loads the export-ready assessments. Errors go to ExceptionHandler.
	 */
	private void resetPage()
	{
	  try {
      exportList.clear();
      selectedIDList.clear();
      table_AssessmentList.removeAll();
      text_Description.setText("");
      text_FilePath.setText("");
      text_FileName.setText("");
      combo_FileExtension.select(0);
      previousExportFileName = "";
      String filePathOption = PropertiesUtil.getProperty(
          "exportPathOption", "");
      text_FilePath.setText(filePathOption);

      table_PreviousExport.removeAll();

      table_AssessmentList.removeAll();
      if(combo_ExportType.getSelectionIndex() == 1) {
        Database.loadExportRecordList(table_PreviousExport);
        if(table_PreviousExport.getItemCount() > 0) {
          table_PreviousExport.select(0);
          TableItem prevExpItem = table_PreviousExport.getItem(0);

            loadAssessmentsFromExportRecord(prevExpItem);
        }
      } else if(combo_ExportType.getSelectionIndex() == 0) {
        Database.loadExportReadyAssessments(table_AssessmentList);
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      ExceptionHandler.handleException(e, false);
    }
	}

	/**
	 * Rebuilds the check state after a reload. Prepared data and the selection are emptied, the
	 * first row whose trimmed ID is in ids is scrolled to the top, and matching rows are checked
	 * and selected only if their status is EXPORTED or EXPORT_READY. For example, with ids A and C
	 * and rows B, A, C where C has another status, the view starts at row 1 and only A is checked.
	 */
	private void resetCheckList(Table table, ArrayList<String> ids){
		// Re-check the exportable rows whose IDs are in the given list
		exportList.clear();
		selectedIDList.clear();
      boolean tiSet = false;
		for (int i = 0; i < table.getItemCount(); i++) {
      TableItem item = table.getItem(i);
      
      if (ids.contains(item.getText(ASMNT_ID_COLUMN_INDEX).trim())) {
        if (!tiSet) {
          tiSet = true;
          table.setTopIndex(i);
        }

        if (table.getItem(i).getText(ASMNT_STATUS_COLUMN_INDEX).equalsIgnoreCase("EXPORTED")
            || table.getItem(i).getText(ASMNT_STATUS_COLUMN_INDEX).equalsIgnoreCase("EXPORT_READY")) {
          table.getItem(i).setChecked(true);
          if (!selectedIDList.contains(table.getItem(i).getText(ASMNT_ID_COLUMN_INDEX)))
            selectedIDList.add(table.getItem(i).getText(ASMNT_ID_COLUMN_INDEX));
        }
			}
		}
	}
	/**
	 * Collects the trimmed IDs of the checked rows in table order, the form resetCheckList
	 * expects.
	 */
	private ArrayList<String> snapshotCheckList(Table table){
    ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < table.getItemCount(); i++) {
      TableItem item = table.getItem(i);
      if (table.getItem(i).getChecked()) {
        ids.add(item.getText(ASMNT_ID_COLUMN_INDEX).trim());
			}
		}
    return ids;
	}
	// Reload the Export Ready list, keeping the checked assessments checked
	public void refreshExportReady(ArrayList<String> ids) throws SearchException{
    // A null ids means keep what is checked now, as the Export handler asks; a list from the
    // caller replaces that snapshot.
    if (ids == null) {
      ids = snapshotCheckList(table_AssessmentList);
    }

    table_AssessmentList.removeAll();
		Database.loadExportReadyAssessments(table_AssessmentList);

    resetCheckList(table_AssessmentList, ids);
	}

	public void refreshPrevExp() throws SearchException{
    // Saves the checked IDs, the selected export row's position and its record ID before both
    // tables are cleared. With no selected row the index is -1, getItem throws, and the printed
    // exception leaves the ID empty.
    ArrayList<String> ids = snapshotCheckList(table_AssessmentList);

    String prevSelID = "";
    int selectedPrev = 0;
    try {
      selectedPrev = table_PreviousExport.getSelectionIndex();
      TableItem ti = table_PreviousExport.getItem(selectedPrev);
      prevSelID = ti.getText(3);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    table_AssessmentList.removeAll();
    table_PreviousExport.removeAll();
    Database.loadExportRecordList(table_PreviousExport);
    try {
      // The reloaded list is selected at the same position, and the assessments shown are those of
      // the saved record ID.
      table_PreviousExport.select(selectedPrev);
      loadPreviousExportItem(prevSelID);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    resetCheckList(table_AssessmentList, ids);
	}

	// Loads the assessments of the export record in the given Previous Export row
	private void loadAssessmentsFromExportRecord(TableItem prevExpItem) {
    // Fills the assessment list for the export record in the given row and copies the record's
    // description, location and file name into the fields, so the form shows the settings of that
    // earlier export.
    table_AssessmentList.removeAll();
    String erID = prevExpItem.getText(3); //3 is ID
    ExportRecord er = null;
    try {
      er = Database.getExportRecordFromID(erID);
    }
    catch (SearchException e2) {
     e2.printStackTrace();
    }

    try {
      Database.loadPreviouslyExportedAssessmentList(table_AssessmentList, er);
    }
    catch (SearchException e1) {
      e1.printStackTrace();
    }

    String prevExpLoc = prevExpItem.getText(1);
    previousExportFileName = prevExpLoc;

    text_Description.setText(er.getDescription());

    // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
    // whole text is compared. A zip extension selects index 0 and a txt extension index 1.
    int dot = prevExpLoc.lastIndexOf(".");
    String fileExt = prevExpLoc.substring(dot+1);

    if (fileExt.toUpperCase().equalsIgnoreCase("ZIP"))
      combo_FileExtension.select(0);
    else if (fileExt.equalsIgnoreCase("TXT"))
      combo_FileExtension.select(1);

    text_FilePath.setText(er.getLocation());
    text_FileName.setText(er.getFileName());


	}
}
