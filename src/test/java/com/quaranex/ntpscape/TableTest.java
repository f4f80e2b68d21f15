/*
 * Checks that a sorting view over a plain table model follows its data through comparators,
 * reversal, added and removed rows, empty cells and change events. Values are always read back
 * through the view. The last test checks which columns a column-model builder keeps, and in what
 * order, given names and a visibility map.
 */
package com.quaranex.ntpscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quaranex.swing.table.SortableTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * The rules beneath the servers table: sorting and the column model.
 */
public class TableTest
{
    /**
     * Reads cells in the model's own row order, so on a sorted view the list comes out sorted.
     */
    private static List<Object> column(TableModel model, int column)
    {
        List<Object> values = new ArrayList<Object>();
        for (int row = 0; row < model.getRowCount(); row++)
            values.add(model.getValueAt(row, column));
        return values;
    }

    private static List<Object> identifiers(TableColumnModel columns)
    {
        List<Object> identifiers = new ArrayList<Object>();
        for (int i = 0; i < columns.getColumnCount(); i++)
            identifiers.add(columns.getColumn(i).getIdentifier());
        return identifiers;
    }

    @Test
    public void sortsByComparatorReversedAndOnInsert()
    {
        Object other = new Object();
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b", other }, { "c", other }, { "a", other } },
                                                       new Object[] { "name", "other" });
        SortableTableModel model = new SortableTableModel(data);
        // No sort column has been set, yet column 0 already shows ascending.
        assertEquals(Arrays.asList("a", "b", "c"), column(model, 0));
        model.setComparatorForColumn(Collections.reverseOrder(), 0);
        model.setSortColumn(0);
        assertEquals(Arrays.asList("c", "b", "a"), column(model, 0));
        // Reversing a reverse-order comparator gives ascending order, and the row added afterwards
        // lands at its sorted place, last.
        model.setReversed(true);
        data.addRow(new Object[] { "d", other });
        assertEquals(Arrays.asList("a", "b", "c", "d"), column(model, 0));
        try {
            // Column 1 holds plain Object values and has no comparator, and choosing it must throw
            // IllegalArgumentException.
            model.setSortColumn(1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void emptyCellsSortFirstAndDeletedRowsLeaveTheView()
    {
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b" }, { null }, { "a" } }, new Object[] { "name" });
        SortableTableModel model = new SortableTableModel(data);
        // The null cell must come before every string.
        assertEquals(Arrays.asList(null, "a", "b"), column(model, 0));
        // Model row 2 holds "a", so the view drops its first non-null row.
        data.removeRow(2);
        assertEquals(Arrays.asList(null, "b"), column(model, 0));
    }

    @Test
    public void changeOfOtherColumnIsForwardedAtItsViewRow()
    {
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b", 1 }, { "a", 2 } }, new Object[] { "name", "n" });
        SortableTableModel model = new SortableTableModel(data);
        final List<Integer> rows = new ArrayList<Integer>();
        model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent evt)
            {
                rows.add(evt.getFirstRow());
            }
        });
        // Model row 0 holds "b", which sorts to view row 1, so the single forwarded event must
        // name row 1.
        data.setValueAt(3, 0, 1);
        assertEquals(Arrays.asList(1), rows);
    }

    @Test
    public void buildModelSkipsUnknownNamesAndAppendsVisibleOnesNotInOrder()
    {
        TableModel model = new DefaultTableModel(new Object[] { "A", "B", "C" }, 0);
        // "X" names no model column and is dropped, and "C" keeps model index 2.
        TableColumnModel columns = TableColumnModelBuilder.buildModel(model, Arrays.asList("C", "X", "A"));
        assertEquals(Arrays.asList("C", "A"), identifiers(columns));
        assertEquals(2, columns.getColumn(0).getModelIndex());
        Map<String, Boolean> visible = new HashMap<String, Boolean>();
        visible.put("A", true);
        visible.put("B", true);
        visible.put("C", false);
        // "C" is listed but hidden, "A" follows the list, and "B", visible but unlisted, is
        // appended last.
        assertEquals(Arrays.asList("A", "B"), identifiers(TableColumnModelBuilder.buildModel(model, visible, Arrays.asList("C", "A"))));
    }
}
