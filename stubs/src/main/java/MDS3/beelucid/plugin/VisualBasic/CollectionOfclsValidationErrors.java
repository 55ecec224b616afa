// Stand-in for the outside validation library's collection of findings, numbered from 1.
package MDS3.beelucid.plugin.VisualBasic;

import java.util.ArrayList;
import java.util.List;

public class CollectionOfclsValidationErrors {
	private final List<clsValidationError> items = new ArrayList<clsValidationError>();

	public void Add(clsValidationError error) {
		items.add(error);
	}

	public int Count() {
		return items.size();
	}

	public clsValidationError get_Item(int index) {
		return items.get(index - 1);
	}
}
