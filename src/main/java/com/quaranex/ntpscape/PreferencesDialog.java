/*
 * A modal dialog that edits the stored NTP server list and two query options, and embeds the
 * column preferences for the servers table. The list on screen is always rebuilt from preferences,
 * sorted with reverseDNSComparator. Adding a name writes it into preferences and then rebuilds the
 * list; removing writes the remaining list model back. As the user types, the add button is
 * enabled only for a well-formed name that is not already listed, and every listed entry
 * containing the typed text is selected. The check boxes write through to the application as soon
 * as they change.
 */
package com.quaranex.ntpscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PreferencesDialog extends JDialog
{
    private static final boolean onMac = System.getProperty("mrj.version") != null;

    private final JTextField serverName = new JTextField(15);
    /**
     * Dot-separated labels of lowercase letters, digits, underscores and hyphens, each starting
     * with a letter or digit. matches() needs the whole text to fit, so "pool.ntp.org" passes,
     * while "Pool.org", "a..b", a trailing dot and empty text all fail.
     */
    private final String hostnameFormat = "[a-z0-9][a-z0-9_-]*(\\.[a-z0-9][a-z0-9_-]*)*";
    private final JButton add = new JButton("+");
    private final DefaultListModel listModel =  new DefaultListModel();
    private final JList list = new JList(listModel);

    public PreferencesDialog(final NTPScape app)
    {
        super(app.getMainFrame(), app.getResources().getString("prefsDialogTitle"), true);
        setResizable(false);
        Box pref = new Box(BoxLayout.Y_AXIS);
        JPanel options = new JPanel();
        final JCheckBox sendQueryBroadcast = new JCheckBox(app.getResources().getString("prefsBroadcast"));
        sendQueryBroadcast.setMnemonic(app.getKeyCode(app.getResources().getString("prefsBroadcastMnemonic")));
        sendQueryBroadcast.setSelected(app.getQueryBroadcast());
        sendQueryBroadcast.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                app.setQueryBroadcast(sendQueryBroadcast.isSelected());
            }
        });
        final JCheckBox sendQueryMulticast = new JCheckBox(app.getResources().getString("prefsMulticast"));
        sendQueryMulticast.setMnemonic(app.getKeyCode(app.getResources().getString("prefsMulticastMnemonic")));
        sendQueryMulticast.setSelected(app.getQueryMulticast());
        sendQueryMulticast.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                app.setQueryMulticast(sendQueryMulticast.isSelected());
            }
        });
        options.add(sendQueryBroadcast);
        options.add(sendQueryMulticast);
        JPanel serverPanel = new JPanel();
        // Fills the list model before the list is shown. reverseDNSSort only appends, so it
        // depends on the model being empty here.
        reverseDNSSort(app);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane listScrollPane = new JScrollPane(list);
        add.setToolTipText(app.getResources().getString("addToolTip"));
        add.setEnabled(false);
        // All three document callbacks recheck the text, so the add button and the highlighted
        // matches follow every insert, removal or attribute change.
        serverName.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent evt)
            {
                checkHostname(serverName.getText());
            }

            public void insertUpdate(DocumentEvent evt)
            {
                checkHostname(serverName.getText());
            }

            public void removeUpdate(DocumentEvent evt)
            {
                checkHostname(serverName.getText());
            }
        });
        // Shared by Enter in the text field and by the add button, so both paths go through the
        // same validation and duplicate checks.
        ActionListener fieldListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Enter in the field fires even while the add button is disabled, so the name is
                // validated again here.
                if (!validHostname(serverName.getText()))
                    return;
                String name = serverName.getText();
                // A duplicate is not added again; the existing entry is selected and scrolled into
                // view instead.
                if (alreadyInList()) {
                    list.setSelectedValue(name, true);
                    return;
                }
                // The name is appended to the stored list, then the model is cleared and rebuilt,
                // so the new name lands in its sorted position. Its index is looked up only after
                // the rebuild.
                List<String> newList = app.getServersFromPrefs();
                newList.add(name);
                app.putServersInPrefs(newList);
                listModel.clear();
                reverseDNSSort(app);
                serverName.requestFocusInWindow();
                // Clearing the text fires the document listener, and filter then clears the
                // selection. That is why the new entry is selected only after this line.
                serverName.setText("");
                int index = listModel.indexOf(name);
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
            }
        };
        serverName.addActionListener(fieldListener);
        serverPanel.add(new JLabel(app.getResources().getString("addLabel")));
        serverPanel.add(serverName);
        add.addActionListener(fieldListener);
        serverPanel.add(add);
        final JButton remove = new JButton("-");
        remove.setToolTipText(app.getResources().getString("removeToolTip"));
        list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                remove.setEnabled(!list.isSelectionEmpty());
            }
        });
        remove.setEnabled(false);
        remove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The indices come back in increasing order and are removed from last to first, so
                // the earlier indices stay valid. For a selection of [1, 3], index 3 goes first,
                // then 1; going forward, removing 1 would shift the old index 3 down to 2.
                int[] indices = list.getSelectedIndices();
                for (int i = 0; i < indices.length; i++)
                    listModel.remove(indices[indices.length - 1 - i]);
                // Writes the list model back in its displayed, sorted order, replacing the stored
                // server list.
                app.putServersInPrefs(listToList(listModel));
            }
        });
        serverPanel.add(remove);
        pref.add(serverPanel);
        pref.add(listScrollPane);
        pref.add(options);
        JPanel tablePanel = new JPanel();
        tablePanel.add(new JLabel(app.getResources().getString("showColumnsText")));
        TablePrefs tablePrefs = new TablePrefs(app.getServersTable());
        tablePanel.add(tablePrefs);
        pref.add(tablePanel);
        // An empty border of 5 pixels on every side of the whole panel.
        int bSize = 5;
        pref.setBorder(BorderFactory.createEmptyBorder(bSize, bSize, bSize, bSize));
        getContentPane().add(pref);
        pack();
    }

    /**
     * Only appends, so callers must clear listModel first or the entries appear twice.
     */
    private void reverseDNSSort(NTPScape app)
    {
        List<String> servers = app.getServersFromPrefs();
        Collections.sort(servers, NTPScape.reverseDNSComparator);
        for (String server : servers)
            listModel.addElement(server);
    }

    private boolean validHostname(String hostname)
    {
        return hostname.matches(hostnameFormat);
    }

    /**
     * filter runs after the enable, so an exact match found in filter can turn the add button off
     * again even though the name is well formed.
     */
    private void checkHostname(String hostname)
    {
        add.setEnabled(validHostname(hostname));
        filter();
    }

    private boolean alreadyInList()
    {
        String name = serverName.getText();
        return listModel.contains(name);
    }

    /**
     * Selects every entry that contains the typed text anywhere. For example, "ntp" selects
     * "a.ntp.org" but not "time.example". Empty text leaves nothing selected.
     */
    private void filter()
    {
        // Clear the current selections
        list.clearSelection();
        String name = serverName.getText();
        // If there is nothing typed then just return
        if (name.length() == 0)
            return;
        List<Integer> listItems = new ArrayList<Integer>();
        // Loop through each item in the list
        for (int i = 0; i < listModel.size(); i++) {
            String element = (String) listModel.getElementAt(i);
            // If the user input matches a value partially
            if (element.contains(name)) {
                // If the value matches 100% then disable the "Add" button
                if (element.equals(name)) {
                    add.setEnabled(false);
                }
                // Add to the list of indices to be selected
                listItems.add(i);
            }
        }
        int[] items = new int[listItems.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = listItems.get(i);
        list.setSelectedIndices(items);
    }

    /**
     * Copies the model's elements into a new list in model order, casting each element to String.
     */
    private static final List<String> listToList(ListModel listModel)
    {
        final int size = listModel.getSize();
        List<String> list = new ArrayList<String>(size);
        for (int i = 0; i < size; i++)
            list.add((String)listModel.getElementAt(i));
        return list;
    }
}
