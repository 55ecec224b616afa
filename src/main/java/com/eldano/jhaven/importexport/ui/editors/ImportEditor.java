/*
 * Hosts the import-assessments form as a workbench editor that never saves or becomes dirty.
 * createPartControl reads the enable508features flag from the perspective session and, unless it
 * is exactly "true", removes the entries with a fixed action id from the File menu and toolbar. It
 * then wraps ImportAssessmentsArea in a single-form page and registers a page-wide part listener.
 * That listener keeps the session's openEditors list in step as parts with this editor's id open
 * and close, and toggles a fixed action set through showMenuItems. setFocus relies on
 * createPartControl having built the form.
 */
package com.eldano.jhaven.importexport.ui.editors;

import com.eldano.jhaven.importexport.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.ui.forms.DefaultFormContainer;
import org.ifmc.qms.ui.forms.DefaultFormPage;
import org.ifmc.qms.ui.forms.IForm;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.ui.widget.WhiteSettings;
import org.ifmc.qms.util.PerspectiveUtils;

@SuppressWarnings("restriction")
public class ImportEditor extends EditorPart {
	public static int inst=0;
	protected Image headingImage;
	protected Color headingBackground;
	protected Color headingForeground;
	private PartListener partListener;
	private String enable508;
	/**
	 * Also the entry stored in the session's openEditors list, so add and remove must use this
	 * same string.
	 */
	private String title="Import Assessments";
	private ISession session = null;
	static Image oldImage;
	// actual form
	protected ImportAssessmentsArea importAsmntArea;

	/**
	 * Unregisters the listener added at the end of createPartControl; the page outlives this
	 * editor, so otherwise it would keep getting part events for a disposed editor.
	 */
	@Override
	public void dispose() {
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	/**
	 * Only records site and input; the input is not inspected, and session lookup and UI building
	 * wait for createPartControl.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		setSite(site);
		setInput(editorInput);

	}

	public void createPartControl(Composite parent) {
		partListener = new PartListener();
		// The session is looked up by the current perspective id and kept in the field, so
		// addToOpenArray, substractFromOpenArray and getOpenCounter all read and write this same
		// session.
		session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());

		final String enable508Value = (String) session
				.getAttribute("enable508features");

		setEnable508(enable508Value);
		// StringUtils.equals is null-safe and case-sensitive, so a missing attribute or any value
		// but exactly "true" removes the entries; showMenuItems compares ignoring case instead.
		if(!StringUtils.equals(enable508,Boolean.TRUE.toString())){
			removeAccessible();
		}

		IWidgetSettings settings = new WhiteSettings();
		parent.setBackground(settings.getColor("Composite.Background"));
		// Create master from that contains only 1 form (this one)
		DefaultFormContainer parentContainer = new DefaultFormContainer();
		parentContainer.addForm(createImportAssessmentsForm());
		
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(title);
		formPage.createControl(parent);
		// Registered only after the page is built; from here on, partOpened for this editor adds
		// the title to the open list and hides the action set.
		getSite().getPage().addPartListener(partListener);
	}
	
	/**
	 * Creates the import assessments form.
	 */
	private IForm createImportAssessmentsForm() {

		importAsmntArea = new ImportAssessmentsArea();
		
		return importAsmntArea;
	}

	/**
	 * Nothing here is edited, so saving does nothing, and isDirty always being false means the
	 * workbench never asks to save on close.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Focuses the file name field, then re-selects in the agency combo the first item whose
	 * provider-map value equals, ignoring case, the value mapped from the combo's current text.
	 * Example: if the current text maps to "abc" and item 2 maps to "ABC", item 2 is selected and
	 * the loop stops. A SearchException is only printed, leaving focus on the field.
	 */
	@Override
	public void setFocus() {		
			importAsmntArea.getImportAssessmentsForm().text_FileName.setFocus();	
			try {
				Combo formCombo=importAsmntArea.getForm().getAgencyCombo();
				if(formCombo!=null){
				String selectedAgency=importAsmntArea.getForm().getProviderMap().get(formCombo.getText());
				importAsmntArea.getForm().getProviderList();
				for(int i=0;i<formCombo.getItemCount();i++){
					if(importAsmntArea.getForm().getProviderMap().get(
							formCombo.getItem(i)).equalsIgnoreCase(selectedAgency)){
						formCombo.select(i);
						break;
					}
				}
				}
			} catch (SearchException e) {
				e.printStackTrace();
			}
		
	}

	/**
	 * Strips matching contributions from the File menu held in the RCP session under FILE_MENU and
	 * from this editor's toolbar; each is hidden and updated before it is removed, and mm.update()
	 * refreshes the menu afterwards.
	 */
	public void removeAccessible(){		
		Map<String, Object> session = RCPSessionManager.newInstance().getCurrentSession();
		
		MenuManager mm = (MenuManager) session.get("FILE_MENU");
		IContributionItem[] items = mm.getItems();
		// store the items in a separate list before looping through them
		// to remove them to avoid ConcurrentModificationExceptions
		List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
		for (IContributionItem item : items) {
			if( item.getId() != null && item.getId().equals(  "org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action") ) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}
		for( IContributionItem item : itemsToRemove ) {
			mm.remove(item);
		}
		mm.update();
		// Now the tool bar manager
		IActionBars actionBars = getEditorSite().getActionBars();
		IToolBarManager mgr = actionBars.getToolBarManager();
		IContributionItem[] toolItems = mgr.getItems();
		for (IContributionItem item : toolItems) {
			if( item.getId() != null && item.getId().equals(  "org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action") ) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}
		for( IContributionItem item : itemsToRemove ) {
			mgr.remove(item);
		}
	}
	/**
	 * Shows the screen description from the message bundle in an OK box over the editor's shell;
	 * open blocks until the user dismisses it.
	 */
	public void accessiblelPopup(){		
		String screenText = Messages.getString("ImportEditor.508ScreenDescription"); 
		MessageBox mb = new MessageBox(getSite().getShell(), SWT.OK | SWT.ICON_QUESTION);
        mb.setMessage(screenText);
        mb.setText("Import Screen");
	    mb.open();
	}
		
	/**
	 * Registered on the whole page, so it hears about every part; each handler acts only when the
	 * part id is this editor's id.
	 */
	private class PartListener implements IPartListener2 {		
		public void partActivated(IWorkbenchPartReference partRef) {

		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		public void partClosed(IWorkbenchPartReference partRef) {
 
				// The title is removed before showMenuItems runs, so getOpenCounter already sees
				// the list without it.
				if (partRef.getId().equals(
						"com.eldano.jhaven.importexport.ui.editors.importEditor")) {
					substractFromOpenArray();
					showMenuItems(true, partRef);
				}
		
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		public void partOpened(IWorkbenchPartReference partRef) {

			if (partRef.getId().equals(
					"com.eldano.jhaven.importexport.ui.editors.importEditor")) {
				// Adding before hiding keeps the open list in step with the hidden action set for
				// the later close.
				addToOpenArray();
				showMenuItems(false, partRef);
			}
		}

		public void partHidden(IWorkbenchPartReference partRef) {
		}

		public void partVisible(IWorkbenchPartReference partRef) {
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
		}

		public void dispose() {
		}
	}
	

	/**
	 * shows or hides menu items depending show,
	 * 
	 * @param show
	 *            flag to show or hide menu items 
	 * 
	 * @param partRef
	 *            the part reference to hide the menu in
	 */
	public void showMenuItems(boolean show, IWorkbenchPartReference partRef) {
		// With the flag off the action set is always hidden, whatever show is. With it on,
		// show=false hides it and show=true shows it only when getOpenCounter returns 0.
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());

		boolean enable508 = StringUtils.equalsIgnoreCase((String) session
				.getAttribute("enable508features"), Boolean.TRUE
				.toString());

		// check if the 508 compliant screen is set
		if (enable508 == false)
		{
			partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
			return;
		}

		if (!show) {
			partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
		} else {
			if(getOpenCounter() == 0){
				partRef.getPage().showActionSet("cart.admin.accessible.actionset");
			}			
		}		
	}

	public String getEnable508() {
		return enable508;
	}

	public void setEnable508(String enable508) {
		this.enable508 = enable508;
	}
	
	/**
	 * Add item to openEditor list
	 */
	private void addToOpenArray() {
		// Creates the list on first use and stores each title at most once, so opening a second
		// import editor adds no duplicate.
		if (session.getAttribute("openEditors") != null) {
			ArrayList<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if (!list.contains(title)) {
				list.add(title);
				session.setAttribute("openEditors", list);
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
				list.add(title);
				session.setAttribute("openEditors", list);		
		}
	}

	/**
	 * Remove item from openEditor list
	 */
	private void substractFromOpenArray() {
		// Removes the title if present; with no list yet it stores an empty one, so later reads
		// find a list.
		if (session.getAttribute("openEditors") != null) {
			ArrayList<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if (list.contains(title)) {
				list.remove(title);
				session.setAttribute("openEditors", list);		
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
			session.setAttribute("openEditors", list);	
		}
	}
	
	/**
	 * Returns 1 if any editor is open, otherwise 0
	 */
	private int getOpenCounter() {
		// Only emptiness counts: a list with three titles still gives 1, and an empty or missing
		// list gives 0.
		if (session.getAttribute("openEditors") != null) {
			ArrayList<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if (list.size()>0) {
				return 1;
			} 
			else
				return 0;
		} else {
			return 0;
		
		}
	}
	
	private void printEditors(ArrayList<String> list) {
		for (String s : list) {

		}
		
	}	
}
