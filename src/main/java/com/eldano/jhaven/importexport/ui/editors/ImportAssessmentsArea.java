/*
 * Form container that holds one ImportAssessmentsForm, created and added in the constructor;
 * getImportAssessmentsForm and getForm return the same form.
 */
package com.eldano.jhaven.importexport.ui.editors;

import org.ifmc.qms.ui.forms.DefaultFormContainer;

public class ImportAssessmentsArea extends DefaultFormContainer
{
    private ImportAssessmentsForm form;
    
    public ImportAssessmentsArea()
    {
        form = new ImportAssessmentsForm();
        addForm( form );
    }
    
    public ImportAssessmentsForm getImportAssessmentsForm()
    {
        return form;
    }

    @Override
    public void dispose()
    {
        // Cleared before the container's own dispose, so both getters return null afterwards.
        form = null;
        super.dispose();
    }

    public ImportAssessmentsForm getForm() {
        return form;
    }

}
