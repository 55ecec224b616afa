/*
 * Editor part that shows the exported-assessments form and keeps it in step with export data.
 * createPartControl reads the session's enable508features flag, strips one menu and toolbar item
 * when the flag is not "true", builds the form page around an ExportedAssessmentsArea and
 * registers a part listener. setFocus registers the form's tableUpdater with three managers, and
 * dispose unregisters it. The part listener records this editor's title in the session's
 * "openEditors" list on open and close, hides or shows an action set, and on visibility compares
 * the table's row count with a database count to decide whether to refresh. createPartControl must
 * run before setFocus, dispose or any listener callback, because they all use the area and session
 * it stores.
 */
package com.eldano.jhaven.importexport.ui.editors;

import com.eldano.jhaven.admin.AdminManager;
import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.util.ExportsManager;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.ui.forms.DefaultFormContainer;
import org.ifmc.qms.ui.forms.DefaultFormPage;
import org.ifmc.qms.ui.forms.IForm;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.ui.widget.WhiteSettings;
import org.ifmc.qms.util.PerspectiveUtils;

public class ExportEditor extends EditorPart
{
    public static int inst = 0;
    
    protected Image headingImage;
    protected Color headingBackground;
    protected Color headingForeground;
    
    private PartListener partListener;
    /**
     * Copy of the session flag taken in createPartControl; it is not read from the session again
     * later.
     */
    private String enable508;
    /**
     * Shown as the form page title and also used as this editor's entry in the session's
     * openEditors list.
     */
    private String title="Export Assessments";
    /**
     * Perspective session captured in createPartControl and used by the open-list helpers.
     */
    private ISession session = null;
    /**
     * Set in dispose and checked first in partVisible, which then returns without touching the
     * form.
     */
    private boolean partHidden = false;
    
    protected ExportedAssessmentsArea exportAsmntArea;
    
    @Override
	public void dispose() {
    	// The listeners added in setFocus and the part listener are removed here. This relies on
    	// createPartControl having created exportAsmntArea.
    	ExportsManager.getInstance().removeListener(
				exportAsmntArea.getExportedAssessmentsForm().tableUpdater);
		AdminUtil.getProviderManager().removeListener(exportAsmntArea.getExportedAssessmentsForm().tableUpdater);
		AdminManager.getInstance().removeListener(exportAsmntArea.getExportedAssessmentsForm().tableUpdater);
		getSite().getPage().removePartListener(partListener);
		super.dispose();
		partHidden = true;
	}

	public ExportEditor()
    {
    }
    
    @Override
    public void init( IEditorSite site, IEditorInput input ) throws PartInitException
    {
        // Only the site and input are stored; the input's type is not checked.
        setSite( site );
        setInput( input );
    }

    @Override
    public void createPartControl( Composite parent )
    {
        // The listener is created here but added to the page only at the end of this method, after
        // the form that partVisible reads exists.
        partListener = new PartListener();
        // Stored in the field for the open-list helpers; the local enable508 below shadows the
        // field, which is set through setEnable508.
        session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );

        String enable508 = (String) session.getAttribute("enable508features");
        setEnable508(enable508);
        // Any value other than exactly "true", null included, removes the item before the form is
        // built.
        if(!StringUtils.equals(enable508, Boolean.TRUE.toString()))
        	removeAccessible();
        
        IWidgetSettings settings = new WhiteSettings();
        parent.setBackground(settings.getColor("Composite.Background"));
        DefaultFormContainer parentContainer = new DefaultFormContainer();
        // createExportedAssessmentsForm also stores the area in exportAsmntArea, which the
        // listeners and focus handling read later.
        parentContainer.addForm(createExportedAssessmentsForm());

        DefaultFormPage formPage = new DefaultFormPage(parentContainer);
        formPage.setTitle(title);
        formPage.createControl( parent );
        // From here on the listener receives events for every part on this page.
        getSite().getPage().addPartListener( partListener );
    }
    
    private IForm createExportedAssessmentsForm()
    {
         exportAsmntArea = new ExportedAssessmentsArea();
        return exportAsmntArea;
    }
    
    /**
     * Saving does nothing and isDirty is always false, so the workbench never marks this editor as
     * having unsaved changes.
     */
    @Override
    public void doSave( IProgressMonitor monitor )
    {
    }

    @Override
    public void doSaveAs()
    {
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }
    
    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }
    
    @Override
    public void setFocus()
    {
        // Runs on every focus gain: the export manager is reset first, and then the form's
        // tableUpdater is registered with it and with the provider and admin managers; dispose
        // unregisters it.
        ExportsManager.reset();
        ExportsManager.getInstance().addListener(
        		exportAsmntArea.getExportedAssessmentsForm().tableUpdater);
		AdminUtil.getProviderManager().addListener(exportAsmntArea.getExportedAssessmentsForm().tableUpdater);
		AdminManager.getInstance().addListener(exportAsmntArea.getExportedAssessmentsForm().tableUpdater);
    }


    public void removeAccessible()
    {
		// The file menu is taken from the current RCP session map under FILE_MENU and is cast to
		// MenuManager.
		Map<String,Object> session = RCPSessionManager.newInstance().getCurrentSession();        
        MenuManager mm = (MenuManager)session.get("FILE_MENU");
        IContributionItem[] items = mm.getItems();
        List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();        
        for(IContributionItem item: items){
        	// Only items whose id equals this action id exactly are hidden, refreshed and
        	// collected; items with a null id are skipped.
        	if( (item.getId() != null) && (item.getId().equals("org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action") ) ){
        		item.setVisible(false);
        		item.update();  
        		itemsToRemove.add(item); 
        	}
        }
        // Matches are removed in a second pass, after all of them have been hidden.
        for(IContributionItem itemToRemove: itemsToRemove){
            mm.remove(itemToRemove);                
        }
        mm.update();  
        
        // The editor site's toolbar is searched for the same id, and matching items are hidden and
        // removed the same way.
        IActionBars actionBars =  getEditorSite().getActionBars();
        IToolBarManager mgr =  actionBars.getToolBarManager();
        IContributionItem[] items2 = mgr.getItems();
        for(IContributionItem item: items2){
        	if( (item.getId() != null) && (item.getId().equals("org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action") ) ){
        		item.setVisible(false);
        		item.update();   
        		itemsToRemove.add(item);
        	}
        }
        for(IContributionItem item2ToRemove: itemsToRemove){
            mgr.remove(item2ToRemove);                
        }
    }
    
    
    public void accessiblelPopup()
    {
    	// A missing key shows as the key between exclamation marks; the dialog title is fixed
    	// text.
    	String screenText = Messages.getString("ExportEditor.508ScreenDescription");
        // OK-only box with a question icon; open blocks until the user closes it.
        MessageBox mb = new MessageBox(getSite().getShell(), SWT.OK | SWT.ICON_QUESTION);
        mb.setMessage(screenText);
        mb.setText("Export Screen");
        mb.open();
    }
    
    public String getEnable508()
	{
		return enable508;
	}

	public void setEnable508(String enable508)
	{
		this.enable508 = enable508;
	}

	/**
	 * Registered on the whole page, so it hears events from every part and acts only for parts
	 * whose id is the export editor id.
	 */
	private class PartListener implements IPartListener2
	{
	    // Listens to parts coming into focus or going out of focus
	    @Override
	    public void partActivated( IWorkbenchPartReference partRef )
	    {
	    }

	    @Override
	    public void partBroughtToTop( IWorkbenchPartReference partRef )
	    {
	    }

	    @Override
	    public void partClosed( IWorkbenchPartReference partRef )
	    {
	    	// The title leaves openEditors before showMenuItems(true) runs, so the show check sees
	    	// the updated list.
	    	if (partRef.getId().equals("com.eldano.jhaven.importexport.ui.editors.exportEditor")){
	    		substractFromOpenArray();
	    		showMenuItems(true, partRef);
	    	}
	    }

	    @Override
	    public void partDeactivated( IWorkbenchPartReference partRef )
	    {
	    }

	    @Override
	    public void partOpened( IWorkbenchPartReference partRef )
	    {
	    	// The title is added first; showMenuItems(false) then hides the action set whatever
	    	// the list holds.
	    	if (partRef.getId().equals("com.eldano.jhaven.importexport.ui.editors.exportEditor")){
	    		addToOpenArray();

	    		showMenuItems(false, partRef);	    		
	    	}
	    }

	    @Override
	    public void partHidden( IWorkbenchPartReference partRef )
	    {
	    }

	    @Override
	    public void partVisible( IWorkbenchPartReference partRef )
	    {	 
	    	if(partHidden)
	    		return;
	    	try{
		    	// The database comparison runs only when the form's export type is 0; for other
		    	// types the table is left as it is.
		    	if(exportAsmntArea.getExportedAssessmentsForm().getExportType() == 0){
		    		Integer exportListSize = exportAsmntArea.getExportedAssessmentsForm().table_AssessmentList.getItems().length;
		            // -1 marks that no count was read, and a count left at -1 never triggers a
		            // refresh.
		            Long rowCount = Long.valueOf("-1");
		            // Uses the DAO's current Hibernate session and opens a transaction around one
		            // count query on TopicExport rows with status EXPORT_READY.
		            Session s = new TopicDAO().getSessionFactory().getCurrentSession();
		            Transaction t = s.beginTransaction();
		            Criteria criteria = s.createCriteria(TopicExport.class);
		            criteria.add(Restrictions.eq("status", "EXPORT_READY"));
		            criteria.setProjection(Projections.rowCount());
		            List exportReadyList = criteria.list();
		            if(exportReadyList != null){
		            	// A row-count projection returns a single Long, which replaces the -1
		            	// marker.
		            	rowCount = (Long)exportReadyList.get(0);
		            }            
		            t.commit();
		            // Example: 5 export-ready rows in the database against 4 table rows triggers a
		            // refresh; 5 against 5, or a count still at -1, does nothing.
		            if(rowCount.longValue() != -1 && rowCount.longValue() != exportListSize.longValue()){
		            	System.out.println("Mismatch in export list size, refreshing");
		            	ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
		            	@SuppressWarnings("unchecked")
						ArrayList<String> ids = (ArrayList<String>) session.getAttribute("exportIds");
		            	exportAsmntArea.getExportedAssessmentsForm().refreshPage(ids);
		            	session.removeAttribute("exportIds");
		            }
		    	}
	    	}catch(Exception e){
	    		// Any failure, including a database error, is only printed and its transaction rolled
	    		// back, and the editor stays as it is.
	    		e.printStackTrace();
	    		Transaction t = new TopicDAO().getSessionFactory().getCurrentSession().getTransaction();
	    		if (t.isActive()) t.rollback();
	    	}
	    }

	    @Override
	    public void partInputChanged( IWorkbenchPartReference partRef )
	    {
	    }

		public void dispose() {
		}
	}

	/**
	 * This method is used for hiding and displaying the accessible action set depending
	 * upon the whether the current user's session has a true value for <code>enable508features</code>.
	 */
	public void showMenuItems(boolean show, IWorkbenchPartReference partRef) {
		
		// Unlike createPartControl, this check ignores case, so "TRUE" also counts as enabled.
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString());
		
		//hide the accessible action set in this editor
		// if 508 is false.
		if(!enable508)
			partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
		else{
			//when 508 is true, show/hide
			if(!show)
				partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
			else{//show
				// The set is shown only when getOpenCounter finds openEditors empty; while any
				// other title is still listed it stays hidden.
				if(getOpenCounter() == 0)
				partRef.getPage().showActionSet("cart.admin.accessible.actionset");
			}
			
		}


	}
	
	
	/**
	 * Keeps at most one copy of this title in openEditors, creating the list on first use and
	 * writing it back after each change.
	 */
	private void addToOpenArray(){
		//add this editor to the "openEditors" session variable
		if(session.getAttribute("openEditors") != null){
			ArrayList<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if(!list.contains(title)){
				list.add(title);
				session.setAttribute("openEditors", list);
			}
		}else{
			ArrayList<String> list = new ArrayList<String>();
			list.add(title);
			session.setAttribute("openEditors", list);
		}	
	}
	
	/**
	 * Removes this editor's title if it is present; when no list exists yet, an empty one is
	 * stored instead.
	 */
	private void substractFromOpenArray(){

	//remove this editor from the "openEditors" session variable
		if(session.getAttribute("openEditors") != null){
			ArrayList<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if(list.contains(title)){
				list.remove(title);
				session.setAttribute("openEditors", list);
			}
		}else{
			ArrayList<String> list = new ArrayList<String>();
			session.setAttribute("openEditors", list);
		}		
	}
	
	/**
	 * Returns 1 for any non-empty openEditors list and 0 for an absent or empty one, not the
	 * number of entries; for example, three titles still give 1.
	 */
	private int getOpenCounter(){
		
		if(session.getAttribute("openEditors") != null){
			ArrayList<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			int counter = list.size();
			if(counter > 0 )
				return 1;
			
		}
		
		return 0;
		
	}
	
	private void printEditors(ArrayList<String> list){
		for (String string : list) {
		}
	}
}
