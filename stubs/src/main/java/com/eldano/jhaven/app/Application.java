// Stand-in for the host application: signs in a user (setting jhaven.user, an admin unless
// jhaven.admin is false), sets enable508features from the setting jhaven.enable508, stores the
// agencies of agencies.txt on first start, and opens the real workbench with one perspective and a
// File menu, kept in the RCP session as FILE_MENU, that holds the host's accessible item.
package com.eldano.jhaven.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.hibernate.Session;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.User;

public class Application implements IApplication {
	static final String PERSPECTIVE = "com.eldano.jhaven.perspective";
	static final String ACCESSIBLE_ITEM = "org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action";

	public Object start(IApplicationContext context) throws Exception {
		signIn();
		loadAgencies();
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new Advisor()) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
	}

	static void signIn() {
		User user = new User(System.getProperty("jhaven.user", "admin"), !"false".equals(System.getProperty("jhaven.admin")));
		RCPSessionManager.newInstance().getCurrentSession().put("USER", user);
		ISession session = SessionManager.newInstance().getSession(PERSPECTIVE);
		session.setAttribute("USER", user);
		session.setAttribute("enable508features", System.getProperty("jhaven.enable508", "false"));
	}

	/** Lines of agencies.txt: name|agency ID|state|NPI. Stored when the database holds no agency. */
	static void loadAgencies() throws Exception {
		try (Session s = Activator.getDefault().getSessionFactory().openSession()) {
			if (s.createQuery("select count(*) from Provider", Long.class).uniqueResult() > 0)
				return;
			s.beginTransaction();
			BufferedReader in = new BufferedReader(new InputStreamReader(Application.class.getResourceAsStream("/agencies.txt"), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\\|");
				Provider p = new Provider();
				p.setFacilityName(f[0]);
				p.setFacilityId(f[1]);
				p.setFacilityStateCode(f[2]);
				p.setFacilityNationalProviderId(f[3]);
				s.save(p);
			}
			s.getTransaction().commit();
		}
	}

	static class Advisor extends WorkbenchAdvisor {
		@Override
		public void initialize(IWorkbenchConfigurer configurer) {
			configurer.setSaveAndRestore(false);
		}

		@Override
		public String getInitialWindowPerspectiveId() {
			return PERSPECTIVE;
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			configurer.setTitle("JHAVEN");
			configurer.setShowCoolBar(true);
			configurer.setShowStatusLine(false);
			return new WorkbenchWindowAdvisor(configurer) {
				@Override
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
					return new ActionBarAdvisor(actionBars) {
						@Override
						protected void fillMenuBar(IMenuManager menuBar) {
							MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
							IAction accessible = new Action("&Accessible Data Entry") {
								@Override
								public void run() {
									showAccessibleView();
								}
							};
							accessible.setId(ACCESSIBLE_ITEM);
							file.add(accessible);
							file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
							file.add(ActionFactory.QUIT.create(getActionBarConfigurer().getWindowConfigurer().getWindow()));
							menuBar.add(file);
							menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
							RCPSessionManager.newInstance().getCurrentSession().put("FILE_MENU", file);
						}
					};
				}
			};
		}
	}

	static void showAccessibleView() {
		MessageDialog.openInformation(null, "Accessible Data Entry", "The host's accessible data entry is not part of this stand-in.");
	}

	/** The host's one perspective: the editor area alone. */
	public static class Perspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(true);
		}
	}

	/** The host's accessible data entry action, in the action set cart.admin.accessible.actionset. */
	public static class AccessibleAction implements IWorkbenchWindowActionDelegate {
		public void run(IAction action) {
			showAccessibleView();
		}

		public void selectionChanged(IAction action, ISelection selection) {
		}

		public void init(IWorkbenchWindow window) {
		}

		public void dispose() {
		}
	}
}
