package com.quaranex.logging;

import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model of the standard logging levels, from OFF down to ALL.
 */
public class LevelComboBoxModel extends DefaultComboBoxModel {
  public LevelComboBoxModel() {
    // Ordered from most to least restrictive, so index 0 is OFF and the last entry is ALL.
    super(new Level[] { Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, Level.ALL });
  }
}
