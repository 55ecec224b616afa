/*
 * Builds an SWT panel for importing assessment files: a read-only path field filled by a Browse
 * dialog, option checkboxes, an agency dropdown, and buttons that either error check or import the
 * chosen file. Both action handlers check the path and its .zip or .txt extension, then load
 * specs. For a file not ending in .zip, they convert it with ConvertToXML inside a cancellable
 * progress dialog, and the converted path comes back through the perspective's ISession attribute
 * "fileLocation". The result then goes to ImportZip.errorCheck or ImportZip.importXMLFile, and the
 * converted file is deleted afterwards. The dropdown items and the name-to-id map come from
 * getProviderList, which needs combo_Agency to exist already, and getSelectedProvider resolves the
 * chosen name back into a Provider.
 */
package com.eldano.jhaven.importexport.ui.editors;

import com.eldano.jhaven.admin.AdminManager;
import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.importexport.code.ConvertToXML;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.code.ImportZip;
import com.eldano.jhaven.importexport.util.JHAVENSpecCollections;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.ui.forms.ExpandableForm;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.PropertiesUtil;

/**
 * Form whose widgets all exist only after createControl has run, so every getter and helper that
 * touches a widget depends on that call.
 */
public class ImportAssessmentsForm extends ExpandableForm {

	// Form fields
	public Text text_FileName;

	// Panels
	private Group group_importFile;
	private Group group_patOptions;
	private Group group_miscOptions;

	private Button button_Browse;

	// Layout Components
	private GridData gridData;
	/**
	 * Reused scratch layout objects: each panel assigns a fresh GridLayout and GridData here
	 * before applying them, so afterwards these fields hold only the last values set.
	 */
	private GridLayout gridLayout;

	// Fonts
	private Font font_big = new Font(null, "Tahoma", 9,
			SWT.BOLD);

	/**
	 * Read-only agency dropdown, disabled until the blank-Agency-ID checkbox is checked; its
	 * visible text is the key looked up in providerMap.
	 */
	private Combo combo_Agency;

	
	private Map<String, String> specMap = new HashMap<String, String>();

	/**
	 * Display names from AdminUtil.createProviderList, copied into the dropdown as its items.
	 */
	private List<String> providerList;
	/**
	 * Maps each dropdown display name to a provider id; replaced by getProviderList, and until
	 * then empty, so lookups return null.
	 */
	private HashMap<String, String> providerMap = new HashMap<String, String>();

	static Image oldImage;

	/**
	 * Returns null if createControl has not yet run.
	 */
	public Combo getAgencyCombo() {
		return combo_Agency;
	}

	/**
	 * Builds every panel directly into parent, wires the listeners and returns parent itself
	 * rather than a new composite.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings) {

		// Shared by the Import handler, which sets title and message before each open; the
		// error-check handler creates its own box instead.
		final MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR);

		// --------------------- global form definition ----------------------//

		gridLayout = new GridLayout();
		// One column, so the Location, option groups and button row stack vertically.
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		parent.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);
		// The form's font is released with it.
		parent.addListener(SWT.Dispose, disposed -> font_big.dispose());

		// ------------------ Location panel definition ------------------//

		group_importFile = new Group(parent, SWT.CENTER);
		group_importFile
				.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_importFile
				.setText("Location");
		group_importFile.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 10;
		// Two columns put the path field and the Browse button side by side.
		gridLayout.numColumns = 2;
		group_importFile.setLayout(gridLayout);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// The same 590 width hint is given to all three groups so their edges line up.
		gridData.widthHint = 590;
		gridData.horizontalSpan = 1;
		group_importFile.setLayoutData(gridData);

		// Read-only, so the path can only change through Browse, a failed Browse, or a successful
		// import.
		text_FileName = new Text(group_importFile, SWT.SINGLE | SWT.BORDER
				| SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.grabExcessVerticalSpace = false;
		gridData.heightHint = 18;
		gridData.widthHint = 500;
		text_FileName.setLayoutData(gridData);
		text_FileName.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Text (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Path of file to be imported. Only files with extensions of Z I P and T X T can be used.";
					}
				});

		button_Browse = new Button(group_importFile, SWT.PUSH);
		button_Browse.setSize(new Point(70, 28));
		button_Browse.setText("&Browse");

		button_Browse.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				// The listener is registered only for SWT.Selection, so this switch has a single
				// case.
				switch (e.type) {
				case SWT.Selection:

					Display display = Display.getDefault();
					// A throwaway Shell parents the FileDialog and is disposed as soon as open
					// returns.
					Shell shell = new Shell(display);

					FileDialog dialog = new FileDialog(shell);
					dialog.setText("Select a file to import");
					// Starts in the folder saved by setImportPath, or gets null when that folder
					// is missing.
					dialog
							.setFilterPath(ImportAssessmentsForm.this
									.getImportPath());
					dialog.setFilterNames(FILTER_NAMES);
					dialog.setFilterExtensions(FILTER_EXTS);
					// Blocks until the user picks a file or cancels; cancel gives null.
					String selected = dialog.open();
					shell.dispose();
					// Dialog was cancelled
					if (selected == null) {
						return;
					}

					File file = new File(selected);
					// A missing file also clears the field, so the action buttons reject it on
					// their next click.
					if (!file.exists()) {
						showDialog("Invalid file", "Invalid file", MessageDialog.ERROR);
						text_FileName.setText("");
						return;
					}
					if (selected != null) {
						text_FileName.setText(selected);
					}
					text_FileName.setFocus();
					// Saves the folder the dialog ended in, so the next Browse opens there.
					ImportAssessmentsForm.this.setImportPath(dialog
							.getFilterPath());
					break;
				}
			}
		});

		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		button_Browse.setLayoutData(gridData);
		button_Browse.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Press space bar to browse for a file to import.";
					}
				});

		// ------------------ Patient Options panel definition ------------------//

		group_patOptions = new Group(parent, SWT.SHADOW_IN);
		group_patOptions
				.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_patOptions
				.setText("Patient Data Options");
		group_patOptions.setFont(font_big);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 10;
		group_patOptions.setLayout(gridLayout);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 590;
		gridData.horizontalSpan = 1;
		group_patOptions.setLayoutData(gridData);

		// Its state becomes newPatWarning for ImportZip.importXMLFile.
		final Button addPatWarn_chk = new Button(group_patOptions, SWT.CHECK);
		addPatWarn_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		addPatWarn_chk
				.setText("Do not give warning when new &patient is added during import");
		addPatWarn_chk.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Do not give warning when new patient is added during import";
					}
				});
		
		group_miscOptions = new Group(parent, SWT.SHADOW_IN);
		group_miscOptions
				.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_miscOptions
				.setText("Miscellaneous Data Options");
		group_miscOptions.setFont(font_big);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 10;
		group_miscOptions.setLayout(gridLayout);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.horizontalSpan = 1;
		gridData.widthHint = 590;
		group_miscOptions.setLayoutData(gridData);

		// Its state becomes doNotDisplayWarnings for both error check and import.
		final Button dispWarn_chk = new Button(group_miscOptions, SWT.CHECK);
		dispWarn_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		dispWarn_chk
				.setText("Do not display &warnings in error check results.");
		dispWarn_chk.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Do not display warnings in error check results.";
					}
				});
		
		// Its state becomes markExported for the import.
		final Button expStatus_chk = new Button(group_miscOptions, SWT.CHECK);
		expStatus_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		expStatus_chk
				.setText("Assign E&xported status to assessments without errors (instead of Export Ready)");
		expStatus_chk.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Assign Exported status to assessments without errors. If this option is unchecked, assessments without errors will be marked as Export Ready.";
					}
				});
		
		// Its state becomes useUserFacID for the import and enables or disables the agency
		// dropdown.
		final Button userFacID_chk = new Button(group_miscOptions, SWT.CHECK);
		userFacID_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		userFacID_chk
				.setText("Associate assessmen&ts with a blank Agency ID field to the selected Agency below\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0");
		userFacID_chk.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Associate assessments with a blank agency ID field to the selected agency below.";
					}
				});

		// Starts disabled; only the checkbox listener and Select All turn it on.
		combo_Agency = new Combo(group_miscOptions, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		combo_Agency.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.NONE, false, true);
		gridData.grabExcessVerticalSpace = false;
		gridData.heightHint = 18;
		gridData.widthHint = 480;
		combo_Agency.setLayoutData(gridData);
		
		// Keeps the dropdown's enabled state equal to the checkbox after each click.
		userFacID_chk.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (userFacID_chk.getSelection()) {
						combo_Agency.setEnabled(true);
					} else {
						combo_Agency.setEnabled(false);
					}
					break;
				}
			}
		});		
		

		try {
			// Must come after combo_Agency is created because it fills the dropdown; a
			// SearchException is only printed, leaving the dropdown without items.
			getProviderList();
		} catch (SearchException searchEx) {
			searchEx.printStackTrace();
		}

		// ----------------------------- Button composite definition
		// ----------------------------//

		Composite composite_buttons = new Composite(parent, SWT.SHADOW_IN);
		composite_buttons.setBackground(new Color(parent.getDisplay(), 255,
				255, 255));

		gridLayout = new GridLayout();
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 3;
		composite_buttons.setLayout(gridLayout);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		composite_buttons.setLayoutData(gridData);

		// RowLayout replaces the GridLayout set above, so the three buttons are laid out in a
		// single row.
		composite_buttons.setLayout(new RowLayout());

		// The button's own label records its state: the handler compares it with "&Select All
		// Options" to choose which way to toggle.
		final Button selAllBtn = new Button(composite_buttons, SWT.PUSH);
		selAllBtn.setText("&Select All Options");
		selAllBtn.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						String result = "Select all import options.";
						// The accessible name follows the current label so screen readers announce
						// the action a press will take.
						if (selAllBtn.getText().equalsIgnoreCase("De&select Options")) {
							result = "Deselect all import options.";
						}
						event.result = result;
					}
				});
		selAllBtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// First press checks all four boxes, enables the dropdown and relabels to
					// "De&select Options"; the next press clears them, disables it and restores
					// the label.
					if (selAllBtn.getText().equalsIgnoreCase(
							"&Select All Options")) {
						addPatWarn_chk.setSelection(true);
						dispWarn_chk.setSelection(true);
						expStatus_chk.setSelection(true);
						userFacID_chk.setSelection(true);
						combo_Agency.setEnabled(true);
						selAllBtn.setText("De&select Options");
					} else {
						addPatWarn_chk.setSelection(false);
						dispWarn_chk.setSelection(false);
						expStatus_chk.setSelection(false);
						userFacID_chk.setSelection(false);
						combo_Agency.setEnabled(false);
						selAllBtn.setText("&Select All Options");
					}
					break;
				}
			}
		});

		// ------------------------ Button definitions ---------------------//
		final Button errorCheck_btn = new Button(composite_buttons, SWT.PUSH);
		errorCheck_btn.setText("&Error Check File");
		errorCheck_btn.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Check the selected file for errors.";
					}
				});
		// Error check: validate path, convert a .txt file to XML if needed, run
		// ImportZip.errorCheck, then delete any converted file.
		errorCheck_btn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// A new box for each click, separate from the one shared by Import.
					MessageBox messageBox = new MessageBox(parent.getShell(),
							SWT.ICON_ERROR);

					String fileLocation = text_FileName.getText();
					
					if (!new File(fileLocation).exists()) {
						messageBox.setText("Select a File");
						messageBox.setMessage("Selected file no longer exists at the location specified.  Please select a file to error check.");
						messageBox.open();
						return;
					}

					if (fileLocation.length() == 0) {
						messageBox.setText("Select a File");
						messageBox.setMessage("Please select a file to error check.");
						messageBox.open();
						return;
					}

					// Extension is the text after the last dot: "C:\data\batch.TXT" gives "TXT",
					// accepted case-insensitively; with no dot, lastIndexOf is -1 and substring(0)
					// yields the whole path, which fails the check.
					int dot = fileLocation.lastIndexOf(".");
					String fileExt = fileLocation.substring(dot + 1);

					if (!fileExt.toUpperCase().equalsIgnoreCase("ZIP")
							&& !fileExt.equalsIgnoreCase("TXT")) {
						messageBox.setText("Invalid File Error");
						messageBox
								.setMessage("Please choose files ending in .zip or .txt");
						messageBox.open();
						return;
					}

					
			      	// Specs are loaded before any conversion or check reads the file.
			      	JHAVENSpecCollections.loadSpecsWithProgress();

			        // The perspective's session carries the converted path from the progress
			        // runnable back to this UI thread.
			        final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			        boolean cleanUp = false;
				    // Collects messages from conversion, listed by StatusReport.listVUTErrors when
				    // the check throws.
				    final ArrayList<String> vutResults = new ArrayList<String>();
				    
				    // Only files not ending in .zip go through ConvertToXML; a .zip path is used
				    // as selected and never deleted.
				    if (!fileLocation.toLowerCase().endsWith(".zip")){
				        cleanUp = true;
				        final String fileLoc = text_FileName.getText();
				        
				        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				        final Shell shell = window.getShell();
				        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
				        
				        try {
					        // fork=true runs the work off the UI thread, cancelable=true shows a
					        // Cancel button, and run returns only when the work is done.
					        dialog.run(true, true, new IRunnableWithProgress() {
					        	public void run(final IProgressMonitor monitor) throws InterruptedException {
					        		monitor.beginTask("Analyzing flat file data...", IProgressMonitor.UNKNOWN);
					        		// The returned string is the path of the converted file, later
					        		// handed to errorCheck and deleted; no provider is passed when
					        		// only checking.
					        		session.setAttribute("fileLocation", ConvertToXML.toXML(fileLoc, true, false, null, vutResults, monitor));
					        		// TODO: Graceful interruption, instead of stopping right away?
					        		if (monitor.isCanceled()){
					        			session.setAttribute("fileLocation", "canceled");
					        		}
					        		monitor.done();
					        	}
					        });
				        
				        } catch (final InvocationTargetException invocationEx) {
				        	invocationEx.printStackTrace();
				        
				        } catch (final InterruptedException interruptedEx) {
				        	interruptedEx.printStackTrace();
				        }
				        // Removing the attribute after reading it keeps a value from this run out
				        // of the next click.
				        fileLocation = (String) session.getAttribute("fileLocation");
				        session.removeAttribute("fileLocation");
				        
				        cleanUp = true;
				        // An empty result, or none when the conversion failed, is treated as a file
				        // that could not be converted. "canceled" is the marker set by the runnable.
				        if (fileLocation == null || fileLocation.equalsIgnoreCase("")){
					        messageBox.setText("Invalid File Error");
					        messageBox.setMessage("The selected file contains errors and is not a valid JHAVEN import file.");
							messageBox.open();
					        return;
				        } else if (fileLocation.equalsIgnoreCase("canceled")){
				        	messageBox.setText("Error Check");
					        messageBox.setMessage("Error check was canceled.");
							messageBox.open();
					        return;
				        }
				    }	
					// Read after conversion, so the box's state at this moment is what errorCheck
					// receives.
					boolean doNotDisplayWarnings = dispWarn_chk.getSelection();
			        try {
						ImportZip.errorCheck("Processing file...", parent, fileLocation,
								doNotDisplayWarnings, vutResults);
					} catch (Exception checkEx) {
						// Conversion messages, if any, are shown before the exception text.
						if (vutResults.size() > 0){
				        	StatusReport.listVUTErrors(vutResults, parent.getShell());
				        }
						messageBox.setText("Error");
				        messageBox.setMessage(checkEx.toString());
						messageBox.open();
					} finally {
						// Runs whether the check succeeded or threw, but only for a converted
						// file, so the user's .zip is untouched.
						if (cleanUp){
							Export.deleteFile(fileLocation);
						}
					}

					break;
				}
			}
		});

		final Button impBtn = new Button(composite_buttons, SWT.PUSH);
		impBtn.setText("Imp&ort");
		impBtn.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					/**
					 * Returns the name of the Button (JAWS accessibility)
					 * 
					 * @param event
					 */
					public void getName(AccessibleEvent event) {
						event.result = "Import the selected file.";
					}
				});
		// Import: same validation and conversion as error check, plus an agency check, then
		// ImportZip.importXMLFile with the option flags.
		impBtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					String fileLocation = text_FileName.getText();

					if (!new File(fileLocation).exists()) {
						messageBox.setText("Select a File");
						messageBox.setMessage("Selected file no longer exists at the location specified.  Please select a file to import.");
						messageBox.open();
						return;
					}

					if (fileLocation.length() == 0) {
						messageBox.setText("Select a File");
						messageBox.setMessage("Please select a file to import.");
						messageBox.open();
						return;
					}

					int dot = fileLocation.lastIndexOf(".");
					String fileExt = fileLocation.substring(dot + 1);

					if (!fileExt.toUpperCase().equalsIgnoreCase("ZIP")
							&& !fileExt.equalsIgnoreCase("TXT")) {
						messageBox.setText("Invalid File Error");
						messageBox
								.setMessage("Please choose files ending in .zip or .txt");
						messageBox.open();
						return;
					}

					boolean useUserFacID = userFacID_chk.getSelection();
					Provider selectedProvider = null;
					if (useUserFacID){
						// The dropdown is consulted only when the checkbox is on, which is the
						// only case in which a missing agency blocks the import.
						selectedProvider = getSelectedProvider();
					}

					// selectedProvider is null when the dropdown is empty, its name has no id, or
					// the lookup failed.
					if (useUserFacID && selectedProvider == null) {
						messageBox.setText("Select an Agency");
						messageBox.setMessage("Please select an Agency to associate assessments with blank Agency IDs to.");
						messageBox.open();
						return;
					}

					
			      	JHAVENSpecCollections.loadSpecsWithProgress();
			        final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				    final ArrayList<String> vutResults = new ArrayList<String>();
				    
				    boolean cleanUp = false;
				    if (!fileLocation.toLowerCase().endsWith(".zip")){
				        final String fileLoc = text_FileName.getText();
				        // Final copy so the anonymous runnable can pass the provider into the
				        // conversion.
				        final Provider selProv = selectedProvider;
				        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				        final Shell shell = window.getShell();
				        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
				        
				        try {
					        dialog.run(true, true, new IRunnableWithProgress() {
					        	public void run(final IProgressMonitor monitor) throws InterruptedException {
					        		monitor.beginTask("Analyzing Data...", IProgressMonitor.UNKNOWN);
					        		monitor.subTask("Analyzing data for import...");
					        		session.setAttribute("fileLocation", ConvertToXML.toXML(fileLoc, true, false, selProv, vutResults, monitor));
					        		// TODO: Graceful interruption, instead of stopping right away?
					        		if (monitor.isCanceled()){
					        			session.setAttribute("fileLocation", "canceled");
					        		}
					        		monitor.done();
					        	}
					        });
					        
				        } catch (final InvocationTargetException invocationEx) {
				        	invocationEx.printStackTrace();
				        
				        } catch (final InterruptedException interruptedEx) {
				        	interruptedEx.printStackTrace();
				        }
				        fileLocation = (String) session.getAttribute("fileLocation");
				        session.removeAttribute("fileLocation");
				        
				        // Marks the converted file for deletion in the finally block below; the
				        // early returns that follow come before that try and skip it.
				        cleanUp = true;
				        if (fileLocation == null || fileLocation.equalsIgnoreCase("")){
					        messageBox.setText("Invalid File Error");
					        messageBox.setMessage("The selected file contains errors and is not a valid JHAVEN import file.");
							messageBox.open();
					        return;
				        } else if (fileLocation.equalsIgnoreCase("canceled")){
				        	messageBox.setText("Import");
					        messageBox.setMessage("Import was canceled.");
							messageBox.open();
					        return;
				        }
				    }
					// Flags are read after conversion, so checkbox changes made while the progress
					// dialog ran still apply.
					boolean markExported = expStatus_chk.getSelection();
					boolean newPatWarning = addPatWarn_chk.getSelection();
					boolean doNotDisplayWarnings = dispWarn_chk.getSelection();
					try {
						// The provider is looked up again here even when the checkbox is off;
						// useUserFacID is passed alongside it.
						Shell shell = ImportZip.importXMLFile(parent,
									fileLocation,
									getSelectedProvider(),
									useUserFacID, markExported, newPatWarning, doNotDisplayWarnings, vutResults);
						// On success the field is cleared and the returned shell, if any, gets
						// focus.
						text_FileName.setText("");

						if (shell != null)
							shell.setFocus();

						// Clears the current Hibernate session inside a short transaction,
						// evicting cached entities so later reads see the imported rows.
						TopicDAO tDAO = new TopicDAO();
						Session s = tDAO.getSessionFactory().getCurrentSession();
						Transaction t = s.beginTransaction();
						s.clear();
						t.commit();

					}catch (Exception importEx) {
						// Error text and stack trace are written to the log with the "EC" tag
						// before the dialog shows the error.
						ByteArrayOutputStream baos = DataModelUtil.printStackTrace(importEx);
						LogUtils.log("ERROR IN IMPORT WINDOW: "
								+ importEx.toString() + "\n" + baos.toString(), "EC");
						// On failure the error and stack trace are logged and shown, and the path
						// stays in the field, so the same file can be imported again.
						messageBox.setText("Import Failed");
						messageBox.setMessage(importEx.toString());
						messageBox.open();
						return;
					} finally {
						// A file converted from a .txt is deleted whether or not the import worked.
						if (cleanUp){
							Export.deleteFile(fileLocation);
						}
					}
					break;
				}
			}
		});

		// ------------------------------------- END
		// ---------------//

		return parent;
	}

	/**
	 * Paired by index with FILTER_EXTS: first name with "*.zip", second with "*.txt".
	 */
	private static final String[] FILTER_NAMES = { "Zipped XML Format (*.zip)",
			"Flat-File Format (*.txt)" };

	private static final String[] FILTER_EXTS = { "*.zip", "*.txt" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	// Import path handling
	public String getImportPath() {
		// Returns the saved folder only if it still exists and is a directory; otherwise null.
		String path = PropertiesUtil.getProperty(
				"importPathOption", "");

		if (path != null) {
			File p = new File(path);
			if (p.exists() && p.isDirectory()) {
				return path;
			}
		}

		return null;
	}

	/**
	 * Stores the path as given, with no check that it exists; getImportPath checks on read.
	 */
	public void setImportPath(String path) {
		PropertiesUtil.setProperty("importPathOption",
				path);
	}
	
	/**
	 * Replaces providerMap and providerList and resets the dropdown items; combo_Agency must
	 * already exist.
	 */
	public void getProviderList() throws SearchException {

		providerMap = AdminUtil.getAllDisplayProviderNamesForDropdown();

		providerList = AdminUtil.createProviderList();

		String[] strarray = providerList.toArray(new String[0]);
		combo_Agency.setItems(strarray);
	}

	public HashMap<String, String> getProviderMap() {
		return providerMap;
	}
	
	/**
	 * Turns the dropdown text into an id via providerMap, asks AdminManager for matching providers
	 * and returns the first; a HibernateException is logged and an empty result gives null.
	 */
	private Provider getSelectedProvider(){
		Collection<Provider> providers = new ArrayList<Provider>();
		try {
			providers = AdminManager.getInstance().getProvidersWithId(
					providerMap.get(combo_Agency.getText()));
		} catch (HibernateException e) {
			LogUtils.log("HibernateException:" + e.getMessage(), "KH", e);
		}
		Provider p = null;
		if (!providers.isEmpty()) {
			p = providers.iterator().next();
		}
		return p;
	}
	
	/**
	 * Static, so it is shared by every instance of the form.
	 */
	private static boolean msgOpen = false;
	
	/**
	 * Shows a dialog.
	 * 
	 * @param msg -
	 *            message to display
	 * @param title
	 *            - the title
	 * @param type
	 *            - the MessageDialog kind
	 */
	public static void showDialog(String msg, String title, int type) {
		// Parented to the active workbench window's shell, with a single OK button that is the
		// default.
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		MessageDialog md = new MessageDialog(activeShell,
				title, null, msg, type,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		// The flag is set before open and cleared after it returns; a call made while it is set
		// skips opening and still clears it.
		if (!msgOpen) {
			msgOpen = true;
			md.open();
		}
		msgOpen = false;
	}
	

}
