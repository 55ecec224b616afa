// Stand-in for the host application: signs in a user (setting jhaven.user, an admin unless
// jhaven.admin is false), sets enable508features from the setting jhaven.enable508, stores the
// agencies of agencies.txt on first start, and opens the real workbench with one perspective and a
// File menu, kept in the RCP session as FILE_MENU, that holds the host's accessible item.
package com.eldano.jhaven.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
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
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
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
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.core.runtime.Platform;
import org.hibernate.Session;
import org.osgi.framework.FrameworkUtil;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.User;

public class Application implements IApplication {
	static final String PERSPECTIVE = "com.eldano.jhaven.perspective";
	static final String ACCESSIBLE_ACTION_SET = "cart.admin.accessible.actionset";
	static final String ACCESSIBLE_ITEM = "org.ifmc.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action";

	public Object start(IApplicationContext context) throws Exception {
		signIn();
		loadAgencies();
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new Advisor()) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
			// Started with java -jar, Equinox keeps the framework running after the application
			// ends; the host stops it, so that the program exits.
			FrameworkUtil.getBundle(Platform.class).getBundleContext().getBundle(0).stop();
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
		try (Session s = Activator.getDefault().getSessionFactory().openSession();
				BufferedReader in = new BufferedReader(new InputStreamReader(Application.class.getResourceAsStream("/agencies.txt"), StandardCharsets.UTF_8))) {
			if (s.createQuery("select count(*) from Provider", Long.class).uniqueResult() > 0)
				return;
			s.beginTransaction();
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
				public void postWindowOpen() {
					getWindowConfigurer().getWindow().addPerspectiveListener(new PerspectiveAdapter() {
						@Override
						public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
							if (IWorkbenchPage.CHANGE_ACTION_SET_HIDE.equals(changeId))
								keepShowable((WorkbenchPage) page);
						}
					});
				}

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

	/**
	 * This workbench puts an action set that hideActionSet hides on the perspective's always-off
	 * list, and its showActionSet then ignores it. The host's accessible action set is taken off
	 * that list when it is hidden, so that the plug-in can show it again.
	 */
	static void keepShowable(WorkbenchPage page) {
		try {
			Method active = WorkbenchPage.class.getDeclaredMethod("getActivePerspective");
			active.setAccessible(true);
			org.eclipse.ui.internal.Perspective perspective = (org.eclipse.ui.internal.Perspective) active.invoke(page);
			Method removeAlwaysOff = org.eclipse.ui.internal.Perspective.class.getDeclaredMethod("removeAlwaysOff", IActionSetDescriptor.class);
			removeAlwaysOff.setAccessible(true);
			for (IActionSetDescriptor set : perspective.getAlwaysOffActionSets().toArray(new IActionSetDescriptor[0]))
				if (set.getId().equals(ACCESSIBLE_ACTION_SET))
					removeAlwaysOff.invoke(perspective, set);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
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
