package com.eldano.jhaven.importexport.workbench;

import com.eldano.jhaven.dao.dt.User;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;

/**
 * Test-only: started inside the running program by the harness bundle that WorkbenchIT builds. It
 * presses the program's tool items as a user would, writes what it saw to the file named by
 * jhaven.harness.out, and closes the workbench.
 */
public class WorkbenchHarness implements IStartup {

	private final Properties seen = new Properties();
	private Display display;

	public void earlyStartup() {
		display = PlatformUI.getWorkbench().getDisplay();
		try {
			pause();
			note("start.accessibleTool", () -> tool("Accessible Data Entry") != null);
			press("Import Assessments");
			look("import");
			press("Export Assessments");
			look("both");
			press("Close Export");
			look("importOnly");
			press("Close Import");
			look("closed");

			session().setAttribute("enable508features", "true");
			press("Import Assessments");
			look("import508");
			press("Close Import");
			look("closed508");

			RCPSessionManager.newInstance().getCurrentSession().put("USER", new User("clerk", false));
			press("Import Assessments");
			press("Export Assessments");
			look("notAdmin");

			note("command", () -> {
				try {
					return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.eldano.jhaven.importexport.importCommand", null);
				} catch (Exception e) {
					return e.toString();
				}
			});
		} catch (Throwable t) {
			seen.setProperty("error", t.toString());
		} finally {
			try (OutputStream out = new FileOutputStream(System.getProperty("jhaven.harness.out"))) {
				seen.store(out, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			display.asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	private static ISession session() {
		return SessionManager.newInstance().getSession("com.eldano.jhaven.perspective");
	}

	private void look(String step) {
		note(step + ".editors", () -> {
			List<String> ids = new ArrayList<String>();
			for (org.eclipse.ui.IEditorReference ref : page().getEditorReferences()) {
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
		Thread.sleep(1500);
	}

	private void note(String key, Supplier<Object> value) {
		display.syncExec(() -> seen.setProperty(key, String.valueOf(value.get())));
	}

	private ToolItem tool(String text) {
		return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), text);
	}

	private static ToolItem find(Control control, String text) {
		if (control instanceof ToolBar) {
			for (ToolItem item : ((ToolBar) control).getItems()) {
				if (text.equals(item.getText().replace("&", "")) && item.isEnabled()) {
					return item;
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				ToolItem found = child.isVisible() ? find(child, text) : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
