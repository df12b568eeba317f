/*
 * Drives LinkingCheckBox by dispatching synthetic mouse events straight to it, with no visible
 * window. The link is found by scanning the middle row for the hand cursor instead of measuring
 * the text. The tests cover clicks on the link, clicks elsewhere, hover underlining and text
 * restoring.
 */
package com.intellij.database.sql.common.impl.formatter.settings

import java.awt.Cursor
import java.awt.event.MouseEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LinkingCheckBoxTest {
  private val originalText = "<html>Use <a href=''>these settings</a> here</html>"
  private var linkClicks = 0
  /**
   * Setting size to preferredSize gives the component real bounds; otherwise width stays zero and
   * hoverLink would scan nothing.
   */
  private val box = LinkingCheckBox(originalText) { linkClicks++ }.apply { size = preferredSize }
  /**
   * Declared after box so that height is already set; every event uses this middle row.
   */
  private val y = box.height / 2

  private fun send(id: Int, x: Int, button: Int = MouseEvent.NOBUTTON) =
    box.dispatchEvent(MouseEvent(box, id, 0L, 0, x, y, 1, button == MouseEvent.BUTTON3, button))

  private fun click(x: Int, button: Int = MouseEvent.BUTTON1) =
    listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED).forEach { send(it, x, button) }

  private fun isHand() = box.cursor.type == Cursor.HAND_CURSOR

  /** Moves the mouse across the box and stops at the first point that shows the hand cursor. */
  private fun hoverLink(): Int? = (0 until box.width).firstOrNull { send(MouseEvent.MOUSE_MOVED, it); isHand() }

  @Test
  fun linkClickRunsActionWithoutToggling() {
    val x = hoverLink()!!
    click(x)
    assertEquals(1, linkClicks)
    assertFalse(box.isSelected)
    click(x, MouseEvent.BUTTON3)
    assertEquals(1, linkClicks)
    assertFalse(box.isSelected)
  }

  @Test
  fun clickOnBoxTogglesWithoutAction() {
    click(1)
    assertTrue(box.isSelected)
    assertEquals(0, linkClicks)
  }

  @Test
  fun hoverUnderlinesLinkAndLeavingRestoresText() {
    hoverLink()!!
    assertTrue(box.text.contains("text-decoration: underline"))
    // x = 1 lies on the box icon, as the toggle test shows, so the mouse leaves the link.
    send(MouseEvent.MOUSE_MOVED, 1)
    assertFalse(isHand())
    assertEquals(originalText, box.text)
    hoverLink()!!
    send(MouseEvent.MOUSE_EXITED, box.width)
    assertEquals(originalText, box.text)

    // An uppercase HTML tag must be recognized as well.
    box.text = originalText.replace("<html>", "<HTML>")
    hoverLink()!!
    assertTrue(box.text.contains("text-decoration: underline"))
  }

  @Test
  fun setTextKeepsHoverState() {
    hoverLink()!!
    box.text = "<html>Other <a href=''>link</a></html>"
    assertTrue(box.text.startsWith("<html><head><style"))
    assertTrue(box.text.endsWith("Other <a href=''>link</a></html>"))
    box.text = "plain text"
    assertEquals("plain text", box.text)
    assertNull(hoverLink())
  }
}
