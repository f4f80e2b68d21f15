/*
 * Decorates header cells: the delegate renders each header as usual, and only the header of the
 * model's sort column is wrapped in a panel with an arrow label on its right. The arrow points
 * down when the model is reversed and up otherwise. The first decorated render also sets the table
 * header's preferred height.
 */
package com.quaranex.swing.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer that wraps an existing renderer and adds an up arrow or down arrow
 * to a column header if that column was used to sort the table.
 */
public class SortableTableHeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer delegate;
	private final SortableTableModel sortableTableModel;
	/**
	 * Once true it stays true for this renderer's lifetime, so later font changes do not resize
	 * the header.
	 */
	private boolean headerDimensionsSet;
	
	public SortableTableHeaderRenderer(TableCellRenderer delegate, SortableTableModel sortableTableModel) {
		this.delegate = delegate;
		this.sortableTableModel = sortableTableModel;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component normal = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The header column arrives as a view index; converting it keeps the arrow on the sort
		// column after the user drags columns around.
		column = table.convertColumnIndexToModel(column);
		final boolean sorted = column == sortableTableModel.getSortColumn();
		if (!sorted)
			return normal;
		
		final JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		// The delegate's border moves onto the panel so the arrow sits inside the same border, and
		// the delegate becomes non-opaque along with the panel.
		if (normal instanceof JComponent) {
			JComponent normalJComponent = (JComponent)normal;
			final Border border = normalJComponent.getBorder();
			normalJComponent.setBorder(null);
			normalJComponent.setOpaque(false);
			panel.setBorder(border);
		}
		panel.add(normal, BorderLayout.CENTER);
		final String arrowString = sortableTableModel.isReversed() ? "\u2193" : "\u2191";
		final JLabel arrowLabel = new JLabel(arrowString);
		arrowLabel.setOpaque(false);
		arrowLabel.setBackground(normal.getBackground());
		arrowLabel.setForeground(normal.getForeground());
		final Font font = normal.getFont();
		arrowLabel.setFont(font);
		panel.add(arrowLabel, BorderLayout.EAST);
		
		// Size the header once so it fits the arrow label's font.
		if (!headerDimensionsSet) {
			final JTableHeader header = table.getTableHeader();
			// Height is the font size plus 4, so a 12-point font gives 16; width stays at the
			// header's current width.
			final Dimension size = new Dimension(header.getSize().width, font.getSize() + 4);
			header.setPreferredSize(size);
			headerDimensionsSet = true;
		}
		
		return panel;
	}
}
