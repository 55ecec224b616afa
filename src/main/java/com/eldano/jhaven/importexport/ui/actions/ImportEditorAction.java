/*
 * Workbench window action that opens the import editor for administrators only. init stores the
 * window it is attached to, and each run opens one ImportEditorInput, created in the constructor,
 * on that workbench's active page under the import editor id.
 */
package com.eldano.jhaven.importexport.ui.actions;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.importexport.ui.editors.ImportEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.ifmc.qms.exception.ExceptionHandler;

/**
 * Action to open the Import Editor
 */
public class ImportEditorAction extends Action implements IWorkbenchWindowActionDelegate
{
    /**
     * Window
     */
    private IWorkbenchWindow window;
    
    /**
     * Import Editor input
     */
    private ImportEditorInput input = null;
    
    /**
     * Constructor
     */
    public ImportEditorAction()
    {
        // The input is created once per action instance, so every run passes the same input object
        // to the page.
        input = new ImportEditorInput();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    @Override
    public void dispose()
    {
       
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    public void init( IWorkbenchWindow window )
    {
        // The stored window is only a route to its workbench; run opens the editor in whatever
        // window is active at that moment.
        this.window = window;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run( IAction action )
    {
        // For users who are not administrators the action returns without opening anything and
        // without any message.
        if (AdminUtil.isAdmin())
        {
            try
            {
                // openEditor is given the input together with the fixed editor id that the plug-in
                // registers for the import editor.
                window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor( input,
                    "com.eldano.jhaven.importexport.ui.editors.importEditor" );
            }
            catch( PartInitException e )
            {
                // A failure to initialize the editor goes to the shared exception handler instead
                // of propagating to the workbench.
                ExceptionHandler.handleException( e, false );
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
    }
}
