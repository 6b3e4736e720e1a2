/*
 * Wraps a DisplayerJDialog and passes calls for the title, text, visibility and editability to it.
 * It also appends messages by kind. printERR also shows a hidden dialog, so errors appear even
 * when other kinds are written unseen.
 */
package zallavan.core;

import java.awt.Color;
import java.awt.Frame;

public class MessageDisplayer {
    private DisplayerJDialog dialog;

    public MessageDisplayer() {
        this(null, false);
    }

    public MessageDisplayer(Frame parent, boolean modal) {
        dialog = new DisplayerJDialog(parent, modal);
    }

    public void setTitle(String title) { dialog.setTitle(title); }

    public void setText(String txt) {
        dialog.setText(txt);
    }
    
    public void clear() {
        // Clearing replaces the whole text with an empty string.
        dialog.setText("");
    }
    
    public void show() {
        dialog.setVisible(true);
    }
    
    public void hide() {
        dialog.setVisible(false);
    }

    public boolean isVisible() { return dialog.isVisible(); }

    public void setEditable(boolean bool) { dialog.setEditable(bool); }

    public void printOUT(String msg) {
        dialog.appendOUT(msg);
    }

    public void printERR(String msg) {
        dialog.appendERR(msg);
        // Only errors force the dialog to show.
        if(!isVisible()) {
            this.show();
        }
    }

    public void printDEB(String msg) {
        dialog.appendDEB(msg);
    }

    public void printGEN(String msg) {
        // General messages always go to appendGEN with a fixed black colour.
        dialog.appendGEN(msg, Color.BLACK, false, false);
    }
}
