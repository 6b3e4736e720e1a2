package gardero.DnD;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

/**
 * Makes a component accept files dropped on it from the desktop and hands them to a listener.
 */
public class FileDrop {

    /**
     * Receives the files dropped on the component.
     */
    public interface Listener {
        void filesDropped(File[] files);
    }

    /**
     * @param out log stream for drop messages, or null for none
     * @param c component that accepts the drop
     * @param dragBorder border shown on the component while files are dragged over it, or null
     * @param listener receives the dropped files
     */
    public FileDrop(PrintStream out, JComponent c, Border dragBorder, Listener listener) {
        c.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                try {
                    List<File> files = (List<File>) support.getTransferable()
                            .getTransferData(DataFlavor.javaFileListFlavor);
                    log(out, "FileDrop: " + files.size() + " file(s) dropped");
                    listener.filesDropped(files.toArray(new File[0]));
                    return true;
                } catch (UnsupportedFlavorException | IOException ex) {
                    log(out, "FileDrop: " + ex.getMessage());
                    return false;
                }
            }
        });
        if (dragBorder != null) {
            try {
                c.getDropTarget().addDropTargetListener(new DropTargetAdapter() {
                    private Border normalBorder;

                    @Override
                    public void dragEnter(DropTargetDragEvent evt) {
                        normalBorder = c.getBorder();
                        c.setBorder(dragBorder);
                    }

                    @Override
                    public void dragExit(DropTargetEvent evt) {
                        c.setBorder(normalBorder);
                    }

                    @Override
                    public void drop(DropTargetDropEvent evt) {
                        c.setBorder(normalBorder);
                    }
                });
            } catch (TooManyListenersException ex) {
                log(out, "FileDrop: " + ex.getMessage());
            }
        }
    }

    private static void log(PrintStream out, String msg) {
        if (out != null) {
            out.println(msg);
        }
    }
}
