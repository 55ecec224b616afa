/*
 * Workbench window action that opens the export editor for administrators only. init stores the
 * window, and each run opens one ExportEditorInput, created in the constructor, on that
 * workbench's active page under the export editor id.
 */
package com.eldano.jhaven.importexport.ui.actions;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.importexport.ui.editors.ExportEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.ifmc.qms.exception.ExceptionHandler;

public class ExportEditorAction extends Action implements IWorkbenchWindowActionDelegate
{
    private IWorkbenchWindow window;
    private ExportEditorInput input = null;
    
    public ExportEditorAction()
    {
        // The input is created once per action instance and reused on every run.
        input = new ExportEditorInput();
    }
    
    @Override
    public void dispose()
    {
       
    }

    @Override
    public void init( IWorkbenchWindow window )
    {
        this.window = window;
    }

    @Override
    public void run( IAction action )
    {
        // For users who are not administrators the action returns without opening anything and
        // without any message.
        if (AdminUtil.isAdmin())
        {
            try
            {
                window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor( input,
                    "com.eldano.jhaven.importexport.ui.editors.exportEditor" );
            }
            catch( PartInitException e )
            {
                // A failure to initialize the editor goes to the shared exception handler instead
                // of propagating to the workbench.
                ExceptionHandler.handleException( e, false );
            }
        }
    }

    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
    }
}
