package zallavan.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Message window: a scrollable styled text area, one message per line. Messages may come from any
 * thread, so the text is always changed on the Swing thread, in the order the calls were made.
 */
public class DisplayerJDialog extends JDialog {

    private static final Color OUT_COLOR = new Color(0, 120, 0);
    private static final Color ERR_COLOR = Color.RED;
    private static final Color DEB_COLOR = Color.GRAY;

    private JTextPane textPane;

    public DisplayerJDialog(Frame parent, boolean modal) {
        super(parent, modal);
        textPane = new JTextPane();
        textPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textPane);
        scrollPane.setPreferredSize(new Dimension(500, 250));
        getContentPane().add(scrollPane);
        pack();
    }

    /** Shown and hidden on the Swing thread too; the caller waits, so isVisible answers at once. */
    @Override
    public void setVisible(boolean visible) {
        if (EventQueue.isDispatchThread()) {
            super.setVisible(visible);
        } else {
            try {
                EventQueue.invokeAndWait(() -> super.setVisible(visible));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                throw new IllegalStateException(ex.getCause());
            }
        }
    }

    public void setText(String txt) {
        EventQueue.invokeLater(() -> textPane.setText(txt));
    }

    public void setEditable(boolean bool) {
        EventQueue.invokeLater(() -> textPane.setEditable(bool));
    }

    public void appendOUT(String msg) {
        appendGEN(msg, OUT_COLOR, false, false);
    }

    public void appendERR(String msg) {
        appendGEN(msg, ERR_COLOR, false, false);
    }

    public void appendDEB(String msg) {
        appendGEN(msg, DEB_COLOR, false, false);
    }

    public void appendGEN(String msg, Color color, boolean bold, boolean italic) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, color);
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        EventQueue.invokeLater(() -> {
            Document doc = textPane.getDocument();
            try {
                doc.insertString(doc.getLength(), msg + "\n", style);
            } catch (BadLocationException ex) {
                // the end of the document is always a valid place
            }
            textPane.setCaretPosition(doc.getLength());
        });
    }
}
