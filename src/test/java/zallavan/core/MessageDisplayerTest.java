/*
 * Tests the message window two ways: by running zallavan.test.Test's main and by driving a
 * MessageDisplayer directly. Each test finds the showing DisplayerJDialog among all open windows,
 * then checks its text pane's text, each line's colour, the title, editability and visibility.
 * Empty tasks run through EventQueue.invokeAndWait before the pane is read, so updates already
 * queued on the event thread land first. Each test disposes its window at the end, so the next
 * test's lookup finds no showing dialog from this one.
 */
package zallavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/**
 * The message window, through MessageDisplayer and through zallavan.test.Test's main.
 */
public class MessageDisplayerTest {

    /**
     * The dialog's first content-pane component must be a JScrollPane whose viewport view is the
     * JTextPane, or a ClassCastException fails the test.
     */
    private static JTextPane textPane(Window window) {
        JScrollPane scroll = (JScrollPane) ((DisplayerJDialog) window).getContentPane().getComponent(0);
        return (JTextPane) scroll.getViewport().getView();
    }

    /**
     * Reads the foreground of the character where the first occurrence of line starts.
     */
    private static Color colourOf(JTextPane pane, String line) {
        StyledDocument doc = pane.getStyledDocument();
        int at = pane.getText().indexOf(line);
        return StyleConstants.getForeground(doc.getCharacterElement(at).getAttributes());
    }

    /**
     * Returns the first showing DisplayerJDialog in Window.getWindows() order.
     */
    private static Window shownWindow() {
        for (Window w : Window.getWindows()) {
            if (w instanceof DisplayerJDialog && w.isShowing()) {
                return w;
            }
        }
        throw new AssertionError("no message window shown");
    }

    @Test
    public void testMainShowsItsFourLinesWithErrInRed() throws Exception {
        zallavan.test.Test.main(new String[0]);
        AtomicReference<Window> window = new AtomicReference<>();
        // The lookup runs on the event thread, after the tasks that main has already queued there.
        EventQueue.invokeAndWait(() -> window.set(shownWindow()));
        JTextPane pane = textPane(window.get());
        assertEquals("Test OUT\nTest ERR\nTest DEB\nTest GEN\n", pane.getText());
        assertEquals(Color.RED, colourOf(pane, "Test ERR"));
        assertFalse(colourOf(pane, "Test OUT").equals(Color.RED));
        assertFalse(colourOf(pane, "Test DEB").equals(colourOf(pane, "Test OUT")));
        assertEquals(Color.BLACK, colourOf(pane, "Test GEN"));
        EventQueue.invokeAndWait(() -> window.get().dispose());
    }

    @Test
    public void callsDoWhatTheySay() throws Exception {
        MessageDisplayer md = new MessageDisplayer();
        md.setTitle("Transfers");
        assertFalse(md.isVisible());
        md.printOUT("first");
        // A printOUT line alone leaves the window hidden, but the printERR below shows it.
        assertFalse(md.isVisible());
        md.printERR("broken");
        assertTrue(md.isVisible());
        Window window = shownWindow();
        assertEquals("Transfers", ((DisplayerJDialog) window).getTitle());
        JTextPane pane = textPane(window);
        // This empty task flushes queued text updates before the pane is read.
        EventQueue.invokeAndWait(() -> { });
        assertEquals("first\nbroken\n", pane.getText());

        md.clear();
        md.setText("replaced");
        md.setEditable(true);
        EventQueue.invokeAndWait(() -> { });
        assertEquals("replaced", pane.getText());
        assertTrue(pane.isEditable());

        md.hide();
        assertFalse(md.isVisible());
        md.show();
        assertTrue(md.isVisible());
        EventQueue.invokeAndWait(() -> window.dispose());
    }
}
