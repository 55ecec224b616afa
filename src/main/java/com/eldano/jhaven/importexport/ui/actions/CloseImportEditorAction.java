/*
 * Editor action that closes the import editor it was last bound to: setActiveEditor caches the
 * editor the workbench reports as active, and run later asks the active page to close that cached
 * editor.
 */
package com.eldano.jhaven.importexport.ui.actions;

import com.eldano.jhaven.importexport.ui.editors.ImportEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Closes the Import Editor Action
 */
public class CloseImportEditorAction implements IEditorActionDelegate
{
    /**
     * Importer Editor Part
     */
    private ImportEditor importEditor;
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    @Override
    public void setActiveEditor( IAction action, IEditorPart targetEditor )
    {
        // A null target keeps the editor cached earlier; a non-null editor that is not an
        // ImportEditor fails the cast with a ClassCastException.
        if( targetEditor != null )
            this.importEditor = (ImportEditor) targetEditor;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run( IAction action )
    {
        // The true argument asks the page to offer saving when the editor reports unsaved changes.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor( importEditor, true );
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
   
    }
}
