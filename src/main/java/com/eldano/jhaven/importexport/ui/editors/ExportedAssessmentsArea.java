/*
 * Form container that holds one ExportedAssessmentsForm, created and added in the constructor and
 * returned by the getter.
 */
package com.eldano.jhaven.importexport.ui.editors;

import org.ifmc.qms.ui.forms.DefaultFormContainer;

public class ExportedAssessmentsArea extends DefaultFormContainer
{
    private ExportedAssessmentsForm form;
    
    public ExportedAssessmentsArea()
    {
        form = new ExportedAssessmentsForm();
        addForm( form );
    }

    public ExportedAssessmentsForm getExportedAssessmentsForm()
    {
        return form;
    }

    @Override
    public void dispose()
    {
        // The reference is cleared before the container's own dispose, so the getter returns null
        // afterwards.
        form = null;
        super.dispose();
    }

}
