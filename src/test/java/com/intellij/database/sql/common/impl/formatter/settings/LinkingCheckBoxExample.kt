/*
 * Manual demo that opens a frame holding one LinkingCheckBox, printing link clicks and selection
 * changes.
 */
package com.intellij.database.sql.common.impl.formatter.settings

import javax.swing.JFrame
import javax.swing.SwingUtilities

/** Opens a window with one LinkingCheckBox; needs a display. */
fun main() = SwingUtilities.invokeLater {
  val box = LinkingCheckBox("<html>Format SQL with <a href=''>these settings</a></html>") { println("link clicked") }
  box.addItemListener { println("selected: ${box.isSelected}") }
  JFrame("LinkingCheckBox").apply {
    defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    add(box)
    // pack sizes the frame to the check box's preferred size before it is shown.
    pack()
    isVisible = true
  }
}
