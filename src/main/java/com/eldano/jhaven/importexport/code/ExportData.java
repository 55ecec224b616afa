package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.dao.dt.ExportRecord;
import com.eldano.jhaven.dao.dt.TopicExport;

import java.util.Properties;

/**
 * ExportData
 * 
 * Represents the data needed to export the ExportRecord.
 * 
 */
public class ExportData
{
	//To know whether job will be aborted
	private boolean failed = false;
	//Export Record
	private ExportRecord exportRecord;
	//Facility header properties
	private Properties facHeaderObj;
	//Topic to export
	private TopicExport topic;
	
	/**
	 * The ExportRecord that was defined during export.
	 * @return
	 */
	public ExportRecord getExportRecord() {
		return exportRecord;
	}
	/**
	 * This is a plain holder with no checks. Any reference may be null until set, and each setter
	 * replaces the previous value.
	 */
	public void setExportRecord(ExportRecord exportRecord) {
		this.exportRecord = exportRecord;
	}
	
	public TopicExport getTopic() {
		return topic;
	}
	
	public void setTopic(TopicExport topic) {
		this.topic = topic;
	}
	
	/**
	 * The Facility Header Object
	 * @return
	 */
	public Properties getFacHeaderObj() {
		return facHeaderObj;
	}
	public void setFacHeaderObj(Properties fHObj) {
		this.facHeaderObj = fHObj;
	}
	/**
	 * Has this export job been failed?
	 * @return
	 */
	public boolean isFailed() {
		// Starts false and changes only through setFailed.
		return failed;
	}
	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	
}
