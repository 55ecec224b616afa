/*
 * Editor action that opens the import editor's description popup, but only when the current
 * perspective's session holds "true" under enable508features. setActiveEditor caches the editor,
 * and run reads the session on every call, so a change to the attribute takes effect on the next
 * run.
 */
package com.eldano.jhaven.importexport.ui.actions;

import com.eldano.jhaven.importexport.ui.editors.ImportEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * Shows the accessibility description of the Import Editor
 */
public class ImportAccessibleAction implements IEditorActionDelegate
{
    /**
     * Import Editor
     */
    private ImportEditor importEditor;
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    @Override
    public void setActiveEditor( IAction action, IEditorPart targetEditor )
    {
        // A null target keeps the editor cached earlier; a non-ImportEditor target fails the cast.
        if( targetEditor != null )
            this.importEditor = (ImportEditor) targetEditor;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run( IAction action )
    {
        // The session is looked up by perspective id, so the flag that is checked belongs to
        // whichever perspective is current when the action runs.
        ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
        String enable508 = (String) session.getAttribute("enable508features");
        // StringUtils.equals is null-safe and case-sensitive, so a missing attribute or "TRUE"
        // leaves the popup closed.
        if(StringUtils.equals(enable508, Boolean.TRUE.toString()))
        	importEditor.accessiblelPopup();   
     
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
   
    }
}
