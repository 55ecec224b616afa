// Stand-in for the host's administration helpers: the signed-in user (RCP session attribute USER),
// display names of agencies and branches, and the agency drop-down.
package com.eldano.jhaven.admin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.rcp.session.RCPSessionManager;

import com.eldano.jhaven.admin.ProviderManager;
import com.eldano.jhaven.dao.BaseDAO;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.User;

public class AdminUtil {
	public static User getLoggedInUser() {
		return (User) RCPSessionManager.newInstance().getCurrentSession().get("USER");
	}

	public static boolean isAdmin() {
		return getLoggedInUser() != null && getLoggedInUser().isAdmin();
	}

	/** "Name (agency ID)", or the agency ID alone when the agency has no name. */
	public static String getSingleDisplayProviderName(Provider provider) {
		if (provider == null)
			return "";
		String id = provider.getFacilityId() == null ? "" : provider.getFacilityId();
		return provider.getFacilityName() == null ? id : provider.getFacilityName() + " (" + id + ")";
	}

	/** "Branch ID (state)", or the branch ID alone for the fixed branches N and P. */
	public static String getSingleDisplayBranchName(Branch branch) {
		if (branch == null)
			return "";
		return branch.getStateCode() == null ? branch.getBranchId() : branch.getBranchId() + " (" + branch.getStateCode() + ")";
	}

	public static ProviderManager getProviderManager() {
		return ProviderManager.getInstance();
	}

	public static HashMap<String, String> getAllDisplayProviderNamesForDropdown() {
		HashMap<String, String> names = new HashMap<String, String>();
		for (Provider p : new BaseDAO<Provider>(Provider.class).find(new CriteriaQuery()))
			names.put(getSingleDisplayProviderName(p), p.getId());
		return names;
	}

	public static List<String> createProviderList() {
		List<String> names = new ArrayList<String>(getAllDisplayProviderNamesForDropdown().keySet());
		names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/** What a screen reader says for a row: the table's name, then each column's header and value. */
	public static String getTable508Message(String tableName, Table table, TableItem item) {
		StringBuilder message = new StringBuilder(tableName).append(".  ");
		for (int i = 0; i < table.getColumnCount(); i++)
			if (table.getColumn(i).getWidth() > 0)
				message.append(table.getColumn(i).getText()).append(": ").append(item.getText(i)).append(".  ");
		return message.toString();
	}
}
