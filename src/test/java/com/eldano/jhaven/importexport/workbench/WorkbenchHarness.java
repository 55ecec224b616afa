/*
 * Drives the running workbench from earlyStartup by pressing toolbar items and editor buttons,
 * answering or closing dialogs, and reading widget state. Each result is recorded as a string in a
 * Properties object, which is written to the jhaven.harness.out file in a finally block before the
 * workbench is closed. earlyStartup runs off the UI thread, so every widget access goes through
 * display.syncExec (note, get, ui) or asyncExec (press, click, answer), with fixed sleeps between
 * steps so the UI can settle. Presses that may open a modal dialog are sent with asyncExec, which
 * keeps this thread free to find and close the dialog.
 */
package com.eldano.jhaven.importexport.workbench;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.importexport.util.VUTUtil;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.topic.impl.AbstractionManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.hibernate.Session;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;

/**
 * Test-only: started inside the running program by the harness bundle that WorkbenchIT builds. It
 * presses the program's tool items as a user would, writes what it saw to the file named by
 * jhaven.harness.out, and closes the workbench.
 */
public class WorkbenchHarness implements IStartup {

	/**
	 * Every observation, keyed by step name; written out in earlyStartup's finally block.
	 */
	private final Properties seen = new Properties();
	private Display display;

	public void earlyStartup() {
		// The display is taken first, since every later call and the finally block depend on it.
		display = PlatformUI.getWorkbench().getDisplay();
		try {
			pause();
			note("start.accessibleTool", () -> tool("Accessible Data Entry") != null);
			press("Import Assessments");
			// Each look records the open editors, the session's openEditors attribute, and whether
			// the accessible tool and menu item are present after the presses before it.
			look("import");
			press("Export Assessments");
			look("both");
			press("Close Export");
			look("importOnly");
			press("Close Import");
			look("closed");

			// Turns on the session attribute before opening Import again; the results are recorded
			// as import508 and closed508.
			session().setAttribute("enable508features", "true");
			press("Import Assessments");
			look("import508");
			press("Close Import");
			look("closed508");

			// Replaces the session's USER with one made with false before pressing both tools; the
			// result is recorded as notAdmin.
			RCPSessionManager.newInstance().getCurrentSession().put("USER", new User("clerk", false));
			press("Import Assessments");
			press("Export Assessments");
			look("notAdmin");

			note("command", () -> {
				try {
					// Records what the command returns, or the exception's text.
					return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.eldano.jhaven.importexport.importCommand", null);
				} catch (Exception e) {
					return e.toString();
				}
			});
			// Puts back a User made with true before the forms are used.
			RCPSessionManager.newInstance().getCurrentSession().put("USER", new User("admin", true));
			forms(System.getProperty("jhaven.harness.dir") + "/");
		} catch (Throwable t) {
			// Throwable is caught so the properties file is still written; the error key is what
			// WorkbenchIT checks.
			seen.setProperty("error", t.toString());
		} finally {
			try (OutputStream out = new FileOutputStream(System.getProperty("jhaven.harness.out"))) {
				seen.store(out, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closed asynchronously on the UI thread, so the program exits and run.sh returns.
			display.asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	/** The Import and Export editors' forms used as a user would, with the files WorkbenchIT made. */
	private void forms(String dir) throws Exception {
		press("Import Assessments");
		ui(() -> text("Location").setText(dir + "check.zip"));
		click("Error Check File");
		await("errorCheckZip", () -> report());
		ui(() -> text("Location").setText(dir + "bad.zip"));
		// The counter is reset so the timer's count covers only this box.
		nativeDialogs = 0;
		clickThroughNativeDialog("Error Check File");
		// Gives the timer time to close and count any further box.
		Thread.sleep(3000);
		seen.setProperty("badZipBoxes", String.valueOf(nativeDialogs));
		ui(() -> text("Location").setText(dir + "import.zip"));
		click("Import");
		// Answers the dialog about a new patient so the import goes on.
		answer("New Patient", "Yes");
		await("importZip", () -> message("Import Complete"));
		await("importZip.report", () -> report());
		ui(() -> text("Location").setText(dir + "flat.txt"));
		click("Error Check File");
		await("errorCheckTxt", () -> report());
		click("Import");
		answer("New Patient", "Yes");
		await("importTxt", () -> message("Import Complete"));
		await("importTxt.report", () -> report());
		ui(() -> text("Location").setText(dir + "missing.zip"));
		// missing.zip was never written, so Import should raise a native box.
		seen.setProperty("missingRejected", String.valueOf(clickThroughNativeDialog("Import")));
		click("Select All Options");
		note("options.all", () -> checks("Patient Data Options") + "" + checks("Miscellaneous Data Options") + button("Deselect Options").isVisible());
		click("Deselect Options");
		note("options.none", () -> checks("Patient Data Options") + "" + checks("Miscellaneous Data Options"));
		ui(() -> text("Location").setText(dir + "import.zip"));
		// Flips the agency association checkbox, after which WorkbenchIT expects Import to raise a
		// native box.
		ui(() -> press(find(window(), Button.class, b -> b.getText().replace("&", "").startsWith("Associate assessments"))));
		seen.setProperty("agencyRefused", String.valueOf(clickThroughNativeDialog("Import")));

		press("Export Assessments");
		Table list = table("Assessments to be Included in the Export");
		note("exportList", () -> column(list, 0));
		click("Select All");
		note("selectAll", () -> checked(list));
		click("Clear Selection");
		note("clear", () -> checked(list));
		// Sends Selection to the first column header, as a click on it would.
		ui(() -> list.getColumn(0).notifyListeners(SWT.Selection, null));
		note("sorted", () -> column(list, 0));
		ui(() -> check(list, "HARNESSONE"));
		click("Error Check");
		await("errorCheckChecked", () -> report());
		ui(() -> {
			text("Export Name").setText("harness");
			text("Export Description").setText("Harness batch");
			// A path to a folder that does not exist; WorkbenchIT expects a native box here.
			text("Export Path").setText(dir + "missing/");
		});
		seen.setProperty("exportCancelled", String.valueOf(clickThroughNativeDialog("Export")));
		ui(() -> text("Export Path").setText(dir + "exports/"));
		clickThroughNativeDialog("Export");
		note("exported", () -> {
			// The zip's entry count, followed by the list's names after the export.
			try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir + "exports/harness.zip")) {
				return zip.size() + " " + column(list, 0);
			} catch (java.io.IOException e) {
				return e.toString();
			}
		});

		// Stores the status, then fires the change so the export list can add the record.
		TopicExport one = setStatus("HARNESSONE", "EXPORT_READY");
		AbstractionManager.getInstance().firePropertyChange(one);
		pause();
		note("eventAdded", () -> column(list, 0));
		// Stored without an event; activating the first editor and then the second is what should
		// refresh the list.
		setStatus("HARNESSONE", "EXPORTED");
		ui(() -> page().activate(page().getEditorReferences()[0].getEditor(false)));
		ui(() -> page().activate(page().getEditorReferences()[1].getEditor(false)));
		note("staleRefreshed", () -> column(list, 0));

		ui(() -> {
			// The only combo with two items whose second is "Previous Export".
			Combo type = find(window(), Combo.class, c -> c.getItemCount() == 2 && c.getItem(1).equals("Previous Export"));
			type.select(1);
			type.notifyListeners(SWT.Selection, null);
		});
		pause();
		Table records = table("Previous Exports");
		note("previousExports", () -> column(records, 0));
		ui(() -> {
			records.select(0);
			// The event carries the row, as a user's click on it would.
			Event e = new Event();
			e.item = records.getItem(0);
			records.notifyListeners(SWT.Selection, e);
		});
		pause();
		note("previousExport.assessments", () -> column(table("Previously Exported Assessments"), 0));

		Topic flat;
		try (Session s = Activator.getDefault().getSessionFactory().openSession()) {
			// Expects at most one stored topic with that last name.
			flat = s.createQuery("from Topic where patient.lastName = 'HARNESSFLAT'", Topic.class).uniqueResult();
		}
		String[] vut = new String[1];
		// callTheVUT runs on the UI thread while this thread polls up to 20 times at 500 ms, ten
		// seconds in all, for its result.
		display.asyncExec(() -> vut[0] = VUTUtil.callTheVUT(flat, dir + "vut.xml", false));
		for (int i = 0; i < 20 && vut[0] == null; i++) {
			Thread.sleep(500);
		}
		seen.setProperty("callTheVUT", vut[0].contains("<M0040_PAT_LNAME>HARNESSFLAT</M0040_PAT_LNAME>") + " "
				+ new java.io.File("vut.xml.txt").exists());
	}

	/** Stores a status for the patient's assessment without telling the export list, and returns it. */
	private static TopicExport setStatus(String lastName, String status) {
		// Commits in its own session; uniqueResult expects one assessment for that last name.
		try (Session s = Activator.getDefault().getSessionFactory().openSession()) {
			s.beginTransaction();
			TopicExport topic = s.createQuery("from TopicExport where patient.lastName = :name", TopicExport.class).setParameter("name", lastName)
					.uniqueResult();
			topic.setStatus(status);
			s.getTransaction().commit();
			return topic;
		}
	}

	/**
	 * Lets the lambdas given to ui throw checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step on the UI thread and waits for it. Checked exceptions are wrapped unchecked so
	 * that syncExec passes them back to this thread, where they reach earlyStartup's catch. A
	 * pause follows every step.
	 */
	private void ui(Step step) throws InterruptedException {
		display.syncExec(() -> {
			try {
				step.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		pause();
	}

	/**
	 * The active window's shell, the root of every widget search.
	 */
	private Control window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Presses a button of the open editor; what it opens runs while this thread waits. */
	private void click(String text) throws InterruptedException {
		System.out.println("harness: " + text);
		// Sent with asyncExec so a modal dialog the button opens does not block this thread; the
		// two pauses give it three seconds.
		display.asyncExec(() -> press(button(text)));
		pause();
		pause();
	}

	/**
	 * notifyListeners does not change a check or radio button's state, so it is flipped first, as
	 * a user's click would.
	 */
	private static void press(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private Button button(String text) {
		// Ampersands are removed so mnemonic markers do not affect the match; the first match in
		// the window wins.
		return find(window(), Button.class, b -> b.getText().replace("&", "").equals(text));
	}

	/** Presses the button of the dialog with that title, when it opens. */
	private void answer(String title, String button) throws InterruptedException {
		// Up to 20 tries, each followed by a 1.5-second pause, about 30 seconds in all; if no such
		// dialog appears, it returns without error.
		for (int i = 0; i < 20; i++) {
			Boolean pressed = get(() -> {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText())) {
						// Pressed later with asyncExec, so this syncExec call can return before
						// the press runs.
						display.asyncExec(() -> press(find(shell, Button.class, b -> b.getText().replace("&", "").equals(button))));
						return true;
					}
				}
				return false;
			});
			pause();
			if (pressed) {
				return;
			}
		}
	}

	/** The message of the dialog with that title, which is then closed with its OK button. */
	private Object message(String title) {
		for (Shell shell : display.getShells()) {
			if (title.equals(shell.getText())) {
				// The first label longer than ten characters is taken as the message.
				Label label = find(shell, Label.class, l -> l.getText().length() > 10);
				String text = label.getText();
				display.asyncExec(() -> press(find(shell, Button.class, b -> b.getText().equals("OK"))));
				return text;
			}
		}
		// Null while no such dialog is open, which await treats as a reason to keep waiting.
		return null;
	}

	/** The text of the open Status Report, which is then closed. */
	private Object report() {
		for (Shell shell : display.getShells()) {
			if (shell.isVisible() && "Status Report".equals(shell.getText())) {
				String text = find(shell, Text.class, t -> true).getText();
				shell.close();
				// Newlines become '|', which WorkbenchIT's expected texts rely on.
				return text.replace('\n', '|');
			}
		}
		return null;
	}

	/**
	 * Presses a button that opens a native GTK message box (an SWT MessageBox) and closes the box
	 * by hiding it, which ends its modal loop as OK would. A timer does it, since the UI thread runs
	 * timers but not always other work while the box is open; the timer goes on closing boxes for
	 * ten seconds and counts them. Returns whether a box was closed.
	 */
	private boolean clickThroughNativeDialog(String text) throws InterruptedException {
		// The flag is reset, then the timer is scheduled before the press in the same UI task,
		// because the press blocks in the box's modal loop until the box is hidden.
		nativeDialogClosed = false;
		display.asyncExec(() -> {
			closeNativeDialogLater(20);
			press(button(text));
		});
		// Waits up to 30 × 500 ms, 15 seconds, for the first box to be closed.
		for (int i = 0; i < 30 && !nativeDialogClosed; i++) {
			Thread.sleep(500);
		}
		pause();
		return nativeDialogClosed;
	}

	/**
	 * Written by the timer on the UI thread and read by this thread, hence volatile.
	 */
	private volatile boolean nativeDialogClosed;
	private volatile int nativeDialogs;

	private void closeNativeDialogLater(int tries) {
		// Every 500 ms it lists GTK's toplevel windows, hides each visible GtkMessageDialog, and
		// then frees the list; with 20 tries, that is ten seconds.
		display.timerExec(500, () -> {
			long list = GTK.gtk_window_list_toplevels();
			for (long l = list; l != 0; l = OS.g_list_next(l)) {
				long window = OS.g_list_data(l);
				if (GTK.gtk_widget_get_visible(window)
						&& "GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))) {
					GTK.gtk_widget_hide(window);
					nativeDialogClosed = true;
					nativeDialogs++;
				}
			}
			OS.g_list_free(list);
			// Reschedules itself until the tries run out, whether or not a box was found.
			if (tries > 1) {
				closeNativeDialogLater(tries - 1);
			}
		});
	}

	/**
	 * Evaluates the supplier on the UI thread and hands the value back through a one-element
	 * array.
	 */
	private <T> T get(Supplier<T> value) {
		Object[] result = new Object[1];
		display.syncExec(() -> result[0] = value.get());
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private Text text(String group) {
		// Only a visible group with that title counts; the first Text found inside it is returned.
		return find(find(window(), Group.class, g -> g.getText().equals(group) && g.isVisible()), Text.class, t -> true);
	}

	private Table table(String group) {
		return get(() -> find(find(window(), Group.class, g -> g.getText().equals(group) && g.isVisible()), Table.class, t -> true));
	}

	/**
	 * One 'x' or '-' per checkbox directly in the group, in child order.
	 */
	private String checks(String group) {
		StringBuilder states = new StringBuilder();
		Group options = find(window(), Group.class, g -> g.getText().equals(group));
		for (Control c : options.getChildren()) {
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) {
				states.append(((Button) c).getSelection() ? 'x' : '-');
			}
		}
		return states.toString();
	}

	private static List<String> column(Table table, int index) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			texts.add(item.getText(index));
		}
		return texts;
	}

	/**
	 * One 'x' or '-' per row, in row order.
	 */
	private static String checked(Table table) {
		StringBuilder states = new StringBuilder();
		for (TableItem item : table.getItems()) {
			states.append(item.getChecked() ? 'x' : '-');
		}
		return states.toString();
	}

	/**
	 * Checks each row whose first cell starts with the last name and a comma, and sends the
	 * Selection event with detail CHECK that a click on the box would.
	 */
	private static void check(Table table, String lastName) {
		for (TableItem item : table.getItems()) {
			if (item.getText(0).startsWith(lastName + ",")) {
				item.setChecked(true);
				Event e = new Event();
				e.item = item;
				e.detail = SWT.CHECK;
				table.notifyListeners(SWT.Selection, e);
			}
		}
	}

	/**
	 * Depth-first search that tests the widget itself before its children and returns the first
	 * match, or null.
	 */
	private static <T extends Widget> T find(Widget widget, Class<T> type, java.util.function.Predicate<T> test) {
		if (type.isInstance(widget) && test.test(type.cast(widget))) {
			return type.cast(widget);
		}
		if (widget instanceof Composite) {
			for (Control child : ((Composite) widget).getChildren()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ISession session() {
		// The perspective's session, which holds openEditors and enable508features.
		return SessionManager.newInstance().getSession("com.eldano.jhaven.perspective");
	}

	private void look(String step) {
		note(step + ".editors", () -> {
			List<String> ids = new ArrayList<String>();
			for (org.eclipse.ui.IEditorReference ref : page().getEditorReferences()) {
				// The package prefix is stripped, leaving IDs such as importEditor.
				ids.add(ref.getId().replace("com.eldano.jhaven.importexport.ui.editors.", ""));
			}
			return ids;
		});
		note(step + ".openEditors", () -> session().getAttribute("openEditors"));
		note(step + ".accessibleTool", () -> tool("Accessible Data Entry") != null);
		note(step + ".accessibleMenuItem",
				() -> ((MenuManager) RCPSessionManager.newInstance().getCurrentSession().get("FILE_MENU"))
						.find("org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action") != null);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Presses the tool item, then closes the warning dialog an editor may open. */
	private void press(String text) throws InterruptedException {
		display.asyncExec(() -> {
			ToolItem item = tool(text);
			if (item != null) {
				item.notifyListeners(SWT.Selection, null);
			}
		});
		pause();
		display.syncExec(() -> {
			for (Shell shell : display.getShells()) {
				if ("Warning".equals(shell.getText())) {
					shell.close();
				}
			}
		});
		pause();
	}

	private void pause() throws InterruptedException {
		// A fixed 1.5-second wait for the UI to settle between steps.
		Thread.sleep(1500);
	}

	private void note(String key, Supplier<Object> value) {
		// The supplier runs on the UI thread, and its value is stored with String.valueOf, so null
		// becomes "null".
		display.syncExec(() -> seen.setProperty(key, String.valueOf(value.get())));
	}

	/** Notes the value once there is one, waiting for the dialog or report it comes from. */
	private void await(String key, Supplier<Object> value) throws InterruptedException {
		Object found = null;
		// Polls up to 30 times at 500 ms, 15 seconds in all; if nothing appears, the key is stored
		// as "null".
		for (int i = 0; i < 30 && (found = get(value)) == null; i++) {
			Thread.sleep(500);
		}
		seen.setProperty(key, String.valueOf(found));
		pause();
	}

	private ToolItem tool(String text) {
		return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), text);
	}

	private static ToolItem find(Control control, String text) {
		if (control instanceof ToolBar) {
			for (ToolItem item : ((ToolBar) control).getItems()) {
				// Matches only enabled items, with ampersands removed.
				if (text.equals(item.getText().replace("&", "")) && item.isEnabled()) {
					return item;
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				// Invisible children are skipped, so their tool bars are not searched.
				ToolItem found = child.isVisible() ? find(child, text) : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
