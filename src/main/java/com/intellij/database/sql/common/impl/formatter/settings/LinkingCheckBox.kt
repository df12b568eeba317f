package com.intellij.database.sql.common.impl.formatter.settings

import com.intellij.ui.components.JBCheckBox
import java.awt.Cursor
import java.awt.Rectangle
import java.awt.Shape
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.plaf.basic.BasicHTML
import javax.swing.text.View
import javax.swing.text.html.HTML
import javax.swing.text.html.HTMLDocument
import org.jetbrains.annotations.Nls

/**
 * A checkbox that not only responds to clicks on the checkbox, but also to the clicks on a given link *inside* the checkbox text.
 *
 * Clicks on the link are consumed.
 *
 * @param text checkbox text, in HTML form.
 * @param linkAction action to process clicks on a link
 */
class LinkingCheckBox(
  text: String,
  linkAction: Runnable,
) : JBCheckBox(text) {

  private val myLinkAction = linkAction::run

  private var myOriginalHtmlText: String? = null
  private var myUnderlineHtmlText: String? = null
  private var myUnderlineActive = false

  /**
   * Processes clicks on checkbox html text.
   *
   * If a click is registered on a link inside the text, we call our action.
   * Else, we go with default behavior of JBCheckBox, e.g. select a box etc.
   */
  override fun processMouseEvent(e: MouseEvent) {
    // Presses on a link are consumed as well as clicks, so the checkbox does not toggle when the
    // link is hit. The action itself runs only on a left-button click.
    if ((e.id == MouseEvent.MOUSE_PRESSED || e.id == MouseEvent.MOUSE_CLICKED)
        && isLinkAt(e.x, e.y)) {
        if (e.id == MouseEvent.MOUSE_CLICKED && e.button == MouseEvent.BUTTON1) {
            myLinkAction()
        }
        e.consume()
    } else {
        if (e.id == MouseEvent.MOUSE_EXITED) {
            // Mouse got out of the checkbox completely, so no motion event will reset the underline
            updateUnderline(false)
        }
        super.processMouseEvent(e)
    }
  }

  /**
   * Changes cursor when [isLinkAt] is true
   */
  override fun processMouseMotionEvent(e: MouseEvent) {
    val hoverOnLink = isLinkAt(e.x, e.y)
    // A null cursor makes the component inherit its parent's cursor.
    cursor = if (hoverOnLink) Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) else null
    updateUnderline(hoverOnLink)
    super.processMouseMotionEvent(e)
  }

  private fun updateUnderline(hoverOnLink: Boolean) {
    // Each motion event lands here, so nothing is done unless the hover state flips. This avoids
    // re-parsing the HTML on every move.
    if (hoverOnLink == myUnderlineActive) return

    myUnderlineActive = hoverOnLink

    val orig = myOriginalHtmlText ?: text ?: return
    if (BasicHTML.isHTMLString(orig)) {
      ensureUnderlinedVariantPrepared(orig)
      val adjustedText = if (myUnderlineActive) myUnderlineHtmlText ?: orig else orig
      // Calling super.setText skips the override, so myOriginalHtmlText keeps the plain variant
      // and the cached underline text is not reset.
      super.setText(adjustedText)
    }
    // else nothing to do, a checkbox without HTML text has no links in it anyway
  }

  /**
   * Prepares [myUnderlineHtmlText] for the case [currentText] is used
   */
  private fun ensureUnderlinedVariantPrepared(currentText: String) {
    // Text set on the button by other paths is detected here, and the underlined variant is
    // rebuilt for it.
    if (myOriginalHtmlText == null || myOriginalHtmlText != currentText) {
      myOriginalHtmlText = currentText
      myUnderlineHtmlText = makeLinksUnderlinedVariant(currentText)
    } else if (myUnderlineHtmlText == null) {
      myUnderlineHtmlText = makeLinksUnderlinedVariant(currentText)
    }
  }

  /**
   * @returns [text] in a form that has all links underlined.
   */
  private fun makeLinksUnderlinedVariant(text: String): String {
    // The offset 6 used below is the length of "<html>".
    if (!BasicHTML.isHTMLString(text)) {
      return text
    }

    // <head> has to be the very first element within <html>, so it is safe to insert our stylesheet right after <html>
    return text.replaceRange(6, 6, ourUnderlineStyle).toString()
  }

  override fun setText(text: @Nls String?) {
    if (text != null && BasicHTML.isHTMLString(text)) {
      myOriginalHtmlText = text
      myUnderlineHtmlText = null /* prepared later */
      if (myUnderlineActive) {
        // We need to start with current mouse state
        ensureUnderlinedVariantPrepared(text)
        // This goes through super so the cached original text stays the version without the
        // underline style.
        super.setText(myUnderlineHtmlText)
      } else {
        super.setText(text)
      }
    } else {
      // Plain text cannot contain links, so all underline state is dropped.
      myOriginalHtmlText = null
      myUnderlineHtmlText = null
      myUnderlineActive = false
      super.setText(text)
    }
  }

  /**
   * True iff mouse is over a link inside the checkbox html text.
   */
  private fun isLinkAt(x: Int, y: Int): Boolean {
    val view = this.htmlView() ?: return false

    val textRect = this.computeTextRect()
    if (textRect.width <= 0 || textRect.height <= 0) return false

    val x1 = x - textRect.x
    val y1 = y - textRect.y
    if (x1 < 0 || y1 < 0 || x1 >= textRect.width || y1 >= textRect.height) return false

    // The HTML view is laid out relative to the text rectangle
    val alloc: Shape = Rectangle(0, 0, textRect.width, textRect.height)

    // The coordinates are made relative to textRect, which matches the view allocation rooted at
    // 0,0.
    val pos = view.viewToModel(x1.toFloat(), y1.toFloat(), alloc, arrayOfNulls(1))
    if (pos < 0) return false
    val doc = view.getDocument() as? HTMLDocument ?: return false
    val elem = doc.getCharacterElement(pos)
    // A point counts as a link only if its character run sits inside an <a> element.
    return elem is HTMLDocument.RunElement && elem.getAttribute(HTML.Tag.A) != null
  }

  private fun htmlView(): View? {
    // BasicHTML stores a View under this key only for HTML text. For plain text this returns null,
    // and no point counts as a link.
    return this.getClientProperty(BasicHTML.propertyKey) as? View
  }

  private fun computeTextRect(): Rectangle {
    // Compute text rectangle inside the component

    // Apply insets
    val viewRect = Rectangle(
      this.insets.left,
      this.insets.top,
      this.width - this.insets.left - this.insets.right,
      this.height - this.insets.top - this.insets.bottom)

    val iconRect = Rectangle()
    val textRect = Rectangle()

    // Standard label layout here
    val metrics = this.getFontMetrics(this.font)
    SwingUtilities.layoutCompoundLabel(
      this,
      metrics,
      this.text,
      this.effectiveIcon(),
      this.verticalAlignment,
      this.horizontalAlignment,
      this.getVerticalTextPosition(),
      this.getHorizontalTextPosition(),
      viewRect,
      iconRect,
      textRect,
      this.getIconTextGap())

    return textRect
  }

  private fun effectiveIcon(): Icon? {
    // TODO handle 'disabled' checkbox icons etc?
    return this.icon ?: UIManager.getIcon("CheckBox.icon")
  }

  private companion object {
    /**
     * Underline style.
     * Has to be inserted into an html base document using the look like "<html>${ourUnderlineStyle}...real content...</html>"
     */
    @Deprecated("moved to JBHtmlPane")
    const val ourUnderlineStyle = """<head><style type="text/css">a{ text-decoration: underline; }</style></head>"""
  }
}
