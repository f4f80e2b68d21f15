package com.quaranex.swing.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Sorts a table by its various columns.  Column sources can provide a Comparator to sort their
 * columns or the elements are assumed to implement Comparable.
 */
public class SortableTableModel extends AbstractTableModel {

	private final TableModel delegate;
	private final Map<Integer, Comparator<?>> comparators = new HashMap<Integer, Comparator<?>>();
	/**
	 * Maps view row to delegate row. It starts empty and is filled by the constructor's
	 * setSortColumn(0).
	 */
	private List<Integer> sortedIndices = Collections.emptyList();
	private int sortColumn;
	/**
	 * Inverse of sortedIndices: maps delegate row to view row.
	 */
	private int[] reverseIndices;
	private boolean reversed;
	
	public SortableTableModel(TableModel tm) {
		this.delegate = tm;
		delegate.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent evt) {
				int column = evt.getColumn();
				int type = evt.getType();
				// Updates touching the sort column or all columns, inserts and deletes can change the
				// order or the row count, so they trigger a resort. All other events are forwarded
				// row by row.
				if (type == TableModelEvent.UPDATE && (column == TableModelEvent.ALL_COLUMNS || column == sortColumn) || type == TableModelEvent.INSERT || type == TableModelEvent.DELETE)
					resort(evt);
				else
					forwardEvent(evt);
			}
		});
		// The table sorts by column 0 from the start.
		setSortColumn(0);
	}
	
	private void forwardEvent(TableModelEvent evt) {
		int firstRow = evt.getFirstRow();
		int lastRow = evt.getLastRow();
		// A range from row 0 past the last row is sent as one event; ALL rows has lastRow
		// Integer.MAX_VALUE. Other ranges are split into single-row events at their view rows.
		if (firstRow == 0 && lastRow > getRowCount() - 1)
			this.fireTableChanged(new TableModelEvent(this, firstRow, lastRow, evt.getColumn(), evt.getType()));
		else
			for (int i = firstRow; i <= lastRow; ++i)
				this.fireTableChanged(new TableModelEvent(this, reverseIndices[i], reverseIndices[i], evt.getColumn(), evt.getType()));
	}
	
	public Class<?> getColumnClass(int columnIndex) {
		return delegate.getColumnClass(columnIndex);
	}

	public int getColumnCount() {
		return delegate.getColumnCount();
	}

	public String getColumnName(int index) {
		return delegate.getColumnName(index);
	}

	public int getRowCount() {
		return delegate.getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// The view row is mapped through sortedIndices before reaching the delegate.
		return delegate.getValueAt(sortedIndices.get(rowIndex), columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return delegate.isCellEditable(sortedIndices.get(rowIndex), columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		delegate.setValueAt(aValue, sortedIndices.get(rowIndex), columnIndex);
	}
	
	public void setComparatorForColumn(Comparator<?> comparator, int columnIndex) {
		comparators.put(columnIndex, comparator);
	}
	
	public Comparator<?> getComparatorForColumn(int columnIndex) {
		return comparators.get(columnIndex);
	}
	
	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
		resort(new TableModelEvent(this));
	}
	
	public int getSortColumn() {
		return sortColumn;
	}
	
	public boolean isReversed() {
		return reversed;
	}
	
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
		resort(new TableModelEvent(this));
		// A HEADER_ROW event makes the header repaint so the arrow direction updates.
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}
	
	protected void resort(TableModelEvent evt) {
		int rows = getRowCount();
		final List<Integer> newSortedIndices;
		// When the row count is unchanged, sorting starts from the current order. Because the sort
		// is stable, equal rows then keep their present relative order. Otherwise the order is
		// rebuilt as 0..rows-1.
		if (sortedIndices.size() == rows)
			newSortedIndices = new ArrayList<Integer>(sortedIndices);
		else {
			newSortedIndices = new ArrayList<Integer>(rows);
			for (int i = 0; i < rows; ++i)
				newSortedIndices.add(new Integer(i));
		}
		Comparator<Integer> c = new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				// The comparator and column are read on every comparison, so the current
				// sortColumn always applies.
				Comparator comparator = getComparatorForColumn(sortColumn);
				Object v1 = delegate.getValueAt(o1, sortColumn);
				Object v2 = delegate.getValueAt(o2, sortColumn);
				if (comparator != null)
					return comparator.compare(v1, v2);
				// Empty (null) cells sort before all others.
				if (v1 == null || v2 == null)
					return v1 == v2 ? 0 : v1 == null ? -1 : 1;
					
				// With no comparator set for the column, its values must implement Comparable, or
				// sorting throws IllegalArgumentException.
				if (!(v1 instanceof Comparable))
					throw new IllegalArgumentException("Can't compare " + v1.getClass().getName() + " and " + v2.getClass().getName() + " for sorting");
				
				return ((Comparable)v1).compareTo(v2);
			}
		};
		// Reversal flips the comparator. Ties still keep their current order because the sort
		// stays stable.
		if (reversed)
			c = Collections.reverseOrder(c);
		Collections.sort(newSortedIndices, c);
		// If the order is unchanged, only the triggering event is passed on. If it changed, the
		// order is replaced and a whole-table change is fired.
		if (sortedIndices.equals(newSortedIndices))
			forwardEvent(evt);
		else {
			sortedIndices = newSortedIndices;
			reverseIndices = new int[sortedIndices.size()];
			for (int i = 0; i < reverseIndices.length; ++i)
				reverseIndices[sortedIndices.get(i)] = i;
			this.fireTableChanged(new TableModelEvent(this));
		}
	}
}
