/*
 * Builds and shows a resizable report window owned by a given shell. It lists the caller's
 * messages between two banner lines, followed by a timestamp. listVUTErrors lays out a read-only
 * text area and a button that saves that text to a chosen file. Resize events repaint a gradient
 * background through setBG, and loadImage supplies the window icon. With an empty list only an
 * information box appears and null is returned; otherwise the window opens, the caller's list is
 * cleared and the window is returned.
 */
package com.eldano.jhaven.importexport.ui.editors;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StatusReport {	
		
	/**
	 * Used both in the displayed text and in the saved file, since the area's text is written out
	 * unchanged.
	 */
	private static String NEWLINE = System.getProperty("line.separator");

	/**
	 *  create text box set dialog and add text
	 * @param collection
	 * @param shell
	 */
	public static Shell listVUTErrors(final ArrayList<String> collection, final Shell shell) 
	{			
		// Created for each window and released by the dispose listener below, including on the
		// empty-list path where the window is disposed without being opened.
		final Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL);
		// Create message box in case text window needn't be displayed
		final MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION);
		// Create window
		final Shell parent = new Shell(shell, SWT.BORDER | SWT.MAX | SWT.MIN
												| SWT.CLOSE | SWT.RESIZE);		
		// shell listener for the window
		parent.addListener(SWT.Close, new Listener()
		{
			// When this window closes, re-enables the owner shell if it still exists, so an owner
			// that was disabled while the report was up becomes usable again.
			public void handleEvent(Event event)
			{				
				// handle for enabled (for multi level opens)
				if ((shell != null) && ! shell.isDisposed())
						shell.setEnabled(true);
				// handle for closing the second level dialog
				else if ((shell != null) && ! shell.isDisposed())
							shell.setFocus();
			}
		});
		
		// Keeps the user from shrinking the window below 500x400; the 750x550 starting size is
		// also what the centring below measures.
		parent.setMinimumSize(new Point(500, 400));				
		parent.setSize(new Point(750, 550));
		parent.setText("Status Report");
	
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginTop = 7;
		gridLayout.marginBottom = 7;
		gridLayout.marginWidth = 7;
		
		parent.setLayout(gridLayout);		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);		
		
		final Text text_Report = new Text(parent, SWT.BORDER | SWT.MULTI 
								| SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);				
		text_Report.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		text_Report.setLayoutData(gridData);
		
		Button button_Save = new Button(parent, SWT.PUSH);
		button_Save.setSize(new Point(70, 28));						
		button_Save.setText("&Save to File");				
		button_Save.setFont(font_normal);			
		
		////////////////////////////////////
		// Add Listeners
		///////////////////////////////////	
			button_Save.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event e) 
				{
					try 
					{
						// Only Selection is registered on this button, so the switch has a single
						// case.
						switch(e.type) 
						{
							case SWT.Selection:
												{
													FileDialog dlg = new FileDialog (parent, SWT.SAVE);
													dlg.setFileName("jHAVEN Status Report.txt");																		
													String fileName = dlg.open ();											
													
													// A null name means the dialog was cancelled and
													// nothing is written. A write error is shown.
													if (fileName != null) {											
														// try-with-resources closes and flushes the writer
														// even when write fails; FileWriter overwrites an
														// existing file and uses the platform default
														// encoding.
														try (Writer output = new BufferedWriter(new FileWriter(fileName))) {
															output.write(text_Report.getText());    
														}
													}													
													break;
												}				
						}
					}
					catch(IOException exception){
						// The error box is owned by the report window, which stays open so the
						// user can try another file.
						MessageBox saveFailed = new MessageBox(parent, SWT.ICON_ERROR);
						saveFailed.setText("Save to File");
						saveFailed.setMessage("The report could not be saved: " + exception.getMessage());
						saveFailed.open();
					}
				}
			});

		// GridData for grouping in GridLayout
		gridData = new GridData (GridData.END, GridData.END, false, false);		
		button_Save.setLayoutData(gridData);
		// Gives screen readers a spoken name for the button in place of its visible label.
		button_Save.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent event) {
				event.result = "To save the list of files to a text file, press space bar.  The dialog that appears will be a standard microsoft save file dialog."; //$NON-NLS-1$
			}
		});
				
		StringBuilder sb = new StringBuilder();		
		// The same banner line opens and closes the report; each list entry gets its own line,
		// followed by the current time.
		sb.append("FOR OFFICIAL USE ONLY \u0096 PRIVACY ACT INFORMATION CONTAINED HEREIN.");
		sb.append(NEWLINE + NEWLINE);
		
		for (int i = 0; i < collection.size(); i++)
		{				
			sb.append(collection.get(i) + NEWLINE);			
		}
			sb.append((Calendar.getInstance()).getTime().toString());
			// Reads the clock a second time for the log, so the logged time can differ slightly
			// from the one in the text.
			System.out.println("Status report printed: " + (Calendar.getInstance()).getTime().toString());
			sb.append(NEWLINE);
			sb.append(NEWLINE + "FOR OFFICIAL USE ONLY \u0096 PRIVACY ACT INFORMATION CONTAINED HEREIN." );
		text_Report.setText(sb.toString());
		
		// Center window
		Monitor primary = parent.getDisplay().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = parent.getBounds();
		// Centres on the primary monitor: for a 1920x1080 monitor at 0,0 and the 750x550 window, x
		// = (1920 - 750) / 2 = 585 and y = (1080 - 550) / 2 = 265.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
			
		final Display display = parent.getShell().getDisplay();
			
		// INHERIT_DEFAULT lets children that use a default background show the window's image, and
		// the listener rebuilds that image on each resize so the gradient spans the new width.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);		
		parent.addListener(SWT.Resize, new Listener () 
		{
			public void handleEvent (Event event) 
			 {
				setBG(display, parent);
			 }
		});		
		//Make Background
		setBG(display, parent);		
		
		// loadImage returns null when loading throws SWTException, so the window may get no icon,
		// which is why the dispose listener checks icon for null.
		final Image icon = loadImage("icons/notepad_icon.gif",true);		
		parent.setImage(  icon  );
		// The font and the icon are released with the window.
		parent.addListener(SWT.Dispose, event -> { font_normal.dispose(); if (icon != null) icon.dispose(); });
		
		// Move to correct location
		parent.setLocation( x , y );		
		
        // Process case of no errors found due to test criteria
        if(collection.size() == 0)
        {
            // With nothing to report only this box appears. Disposing the unopened window fires
            // its dispose listener, which frees the font and icon, and the null return tells the
            // caller no window exists.
            messageBox.setText("Check complete");
            messageBox.setMessage("All assessments within the file have passed without error or warning.");        
            messageBox.open();
            parent.dispose();
            return null;
        }

        parent.open();
		shell.setEnabled(true);			
		parent.getShell().setEnabled(true);			
		// The entries are already copied into the text area, so emptying the caller's list here
		// loses nothing shown; callers get the list back empty.
		collection.clear();		
		return parent;
	}
    
    	/**
		 * Set widget Background paint
		 * 
		 */
	private static void setBG(Display display, Shell shell)
			{			
				
				// Builds a one-pixel-high strip as wide as the client area, with a left-to-right
				// gradient from a pale tint to white; set as the background image, it repeats down
				// the window. Math.max(1, ...) keeps the width positive, because an Image of zero
				// width cannot be created, for example while the client area is 0 wide.
				Rectangle rect = shell.getClientArea ();
				Image newImage = new Image (display, Math.max(1, rect.width), 1);
				GC gc = new GC (newImage);
				gc.setForeground(new Color(display, 225, 226, 242));
				gc.setBackground( display.getSystemColor ( SWT.COLOR_WHITE ) );
				gc.fillGradientRectangle (rect.x, rect.y, rect.width, 1, false);						
				gc.dispose ();
				// Only this window's previous image is released; another report keeps its own.
				Image oldImage = shell.getBackgroundImage();
				shell.setBackgroundImage (newImage);	
				if ( oldImage != null ) oldImage.dispose ();
		    }
			
			/**
			 * 
			 * @param path of the image to load
			 * @param inJar boolean to load from jar or not
			 * @return Image with loaded file
			 */
			
			public static Image loadImage(String path,boolean inJar) {
				// With inJar the path is resolved by the class loader from the classpath root;
				// otherwise it is read as a file path. An SWTException is logged and null is
				// returned instead of being thrown.
				Image newImage = null;
				
				try {
					if (inJar){
						newImage = new Image(null, StatusReport.class.getClassLoader().getResourceAsStream(path));
				
					} else { 
						newImage = new Image(null, path);
					}
				} catch (SWTException ex) {
					System.out.println("Couldn't find " + path);
					ex.printStackTrace();
				}
				return newImage;
				
			}
}
