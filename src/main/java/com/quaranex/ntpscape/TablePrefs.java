/*
 * Shows one check box per table-model column, ticked when that column currently appears in the
 * table's column model. Toggling any box rebuilds the table's column model from all the boxes'
 * states, keeping the current on-screen order of the columns that stay shown.
 */
package com.quaranex.ntpscape;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TablePrefs extends Box {

	private JTable table;
	/**
	 * Keyed by column name, so columns that share a name share one entry and the later box
	 * replaces the earlier, although both boxes are still added to the panel.
	 */
	private final Map<String, JCheckBox> columns = new HashMap<String, JCheckBox>();
	
	private List buildOrder() {
		final TableColumnModel columnModel = table.getColumnModel();
		int columnCount = columnModel.getColumnCount();
		List list = new ArrayList(columnCount);
		for (int i = 0; i < columnCount; ++i) {
			TableColumn column = columnModel.getColumn(i);
			list.add(column.getIdentifier());
		}
		return list;
	}
	
	public TablePrefs(JTable table) {
		super(BoxLayout.Y_AXIS);
		this.table = table;
		final TableColumnModel tableColumnModel = table.getColumnModel();
		int columnCount = tableColumnModel.getColumnCount();
		// Marks model indices rather than view positions, because the check boxes below are
		// created in model order.
		BitSet visible = new BitSet(columnCount);
		for (int i = 0; i < columnCount; ++i)
			visible.set(tableColumnModel.getColumn(i).getModelIndex());
		final TableModel tableModel = table.getModel();
		columnCount = tableModel.getColumnCount();
		for (int i = 0; i < columnCount; ++i) {
			final String name = tableModel.getColumnName(i);
			final JCheckBox cb = new JCheckBox(name);
			columns.put(name, cb);
			cb.setSelected(visible.get(i));
			cb.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					rebuildTable();
				}
			});
			add(cb);
		}
	}
	
	/**
	 * A newly shown column is not in the current order, so the builder appends it after the
	 * existing ones; a hidden column simply drops out.
	 */
	public void rebuildTable() {
		List order = buildOrder();
		Map<Object, Boolean> visible = new HashMap<Object, Boolean>(columns.size());
		for (Iterator i = columns.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry)i.next();
			JCheckBox cb = (JCheckBox)entry.getValue();
			visible.put(entry.getKey(), cb.isSelected());
		}
		TableColumnModel newModel = TableColumnModelBuilder.buildModel(table.getModel(), visible, order);
		table.setColumnModel(newModel);
	}
	
}
