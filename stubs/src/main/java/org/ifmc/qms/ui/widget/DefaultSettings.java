// Stand-in for the host framework's default widget settings: the platform's colours, bordered
// text fields and tables.
package org.ifmc.qms.ui.widget;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class DefaultSettings implements IWidgetSettings {
	protected final Map<String, Integer> colors = new HashMap<String, Integer>();
	private final Map<String, Integer> styles = new HashMap<String, Integer>();

	public DefaultSettings() {
		colors.put("Composite.Background", SWT.COLOR_WIDGET_BACKGROUND);
		styles.put("Text.Style", SWT.BORDER);
		styles.put("Table.Style", SWT.BORDER);
	}

	public Color getColor(String key) {
		Integer color = colors.get(key);
		return color == null ? null : Display.getDefault().getSystemColor(color);
	}

	public int getStyle(String key) {
		return styles.getOrDefault(key, -1);
	}
}
