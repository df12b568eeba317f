// Stand-in for the host platform's JBCheckBox, which no registry here serves: a plain JCheckBox
// holding only the constructor that LinkingCheckBox calls.
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String?) : JCheckBox(text)
