/*
 * Builds Swing column models for a table model, matching each requested column to a model column
 * by its name. Widths come from per-user preferences under the key "column.<name>.width",
 * defaulting to 75; nothing here writes them. One builder keeps the given order and skips names
 * the model lacks. The other filters by a name-to-visibility map and then appends visible columns
 * that the order does not mention.
 */
package com.quaranex.ntpscape;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableColumnModelBuilder {

	private TableColumnModelBuilder() {
	}
	
	private static final Preferences prefs = Preferences.userNodeForPackage(TableColumnModelBuilder.class);
	
	/**
	 * Linear scan by exact header name; when names repeat the first match wins, and -1 means no
	 * column has that name.
	 */
	private static int getModelIndex(TableModel tableModel, String name) {
		int columnCount = tableModel.getColumnCount();
		for (int i = 0; i < columnCount; ++i)
			if (tableModel.getColumnName(i).equals(name))
				return i;
		return -1;
	}
	
	/**
	 * The name serves as both identifier and header, so reading identifiers back later (as
	 * TablePrefs.buildOrder does) yields the same names used here.
	 */
	private static TableColumn makeColumn(int index, String name) {
		int width = prefs.getInt("column." + name + ".width", 75);
		final TableColumn column  = new TableColumn(index, width);
		column.setIdentifier(name);
		column.setHeaderValue(name);
		return column;
	}
	
	/**
	 * @param order A list of columns in the order they are to be created
	 */
	public static TableColumnModel buildModel(TableModel tableModel, List order) {
		final TableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.setColumnSelectionAllowed(true);
		for (final Iterator i = order.iterator(); i.hasNext(); ) {
			final String name = (String)i.next();
			final int index = getModelIndex(tableModel, name);
			if (index == -1)
				continue;
			columnModel.addColumn(makeColumn(index, name));
		}
		return columnModel;
	}
	
	/**
	 * @param visible map names to visibility
	 * @param order A list of columns in the order they are to be created
	 */
	public static TableColumnModel buildModel(TableModel tableModel, Map visible, List order) {
		final TableColumnModel columnModel = new DefaultTableColumnModel();
		for (final Iterator i = order.iterator(); i.hasNext(); ) {
			final String name = (String)i.next();
			// remove consumes the caller's map, so after this loop only names absent from the
			// order remain for the second loop; a name in the order with no map entry makes the
			// unboxing throw NullPointerException.
			final boolean isVisible = ((Boolean)visible.remove(name)).booleanValue();
			if (isVisible)
				columnModel.addColumn(makeColumn(getModelIndex(tableModel, name), name));
		}
		for (final Iterator i = visible.entrySet().iterator(); i.hasNext(); ) {
			final Map.Entry entry = (Map.Entry)i.next();
			final String name = (String)entry.getKey();
			final boolean isVisible = ((Boolean)entry.getValue()).booleanValue();
			if (isVisible)
				columnModel.addColumn(makeColumn(getModelIndex(tableModel, name), name));
		}
		return columnModel;
	}
	
}
