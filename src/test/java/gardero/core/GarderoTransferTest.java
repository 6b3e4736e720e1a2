/*
 * Runs uploads, downloads, cancelled and failing transfers, and drops through GARDERO against the
 * local SFTP server, comparing file bytes on both sides. Test data comes from seeded random bytes,
 * and folder trees hold one top-level file and one nested file. Progress windows are found among
 * all AWT windows. Drops call the remote list's TransferHandler directly with a Transferable built
 * here.
 */
package gardero.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.TransferHandler;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * Uploads, downloads and drops through GARDERO, compared byte for byte on both disks.
 */
public class GarderoTransferTest extends GarderoFixture {

    private static byte[] data(int size) {
        byte[] bytes = new byte[size];
        // The Random is seeded with the size, so the same size always gives the same bytes, and
        // files of different sizes differ.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** A folder with a file and a subfolder holding another file. */
    private static void tree(Path dir) throws Exception {
        Files.createDirectories(dir.resolve("deep"));
        Files.write(dir.resolve("one.bin"), data(70000));
        Files.write(dir.resolve("deep/two.bin"), data(1234));
    }

    private static void assertSameTree(Path expected, Path actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.resolve("one.bin")), Files.readAllBytes(actual.resolve("one.bin")));
        assertArrayEquals(Files.readAllBytes(expected.resolve("deep/two.bin")),
                Files.readAllBytes(actual.resolve("deep/two.bin")));
    }

    private static List<SftpProgressBarDialog> progressWindows() {
        List<SftpProgressBarDialog> windows = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            // isDisplayable leaves out windows that are disposed but still returned by
            // Window.getWindows.
            if (w instanceof SftpProgressBarDialog && w.isDisplayable()) {
                windows.add((SftpProgressBarDialog) w);
            }
        }
        return windows;
    }

    @Test
    public void uploadsFileAndFolderTree() throws Exception {
        Files.write(home.resolve("file.bin"), data(300000));
        tree(home.resolve("folder"));
        openWithPassword();

        select("Local:", "file.bin", "folder");
        click(null, "->");
        waitForMessage("Local folder folder has been uploaded");
        assertTrue(messageText().contains("Local file file.bin has been uploaded"));
        assertArrayEquals(Files.readAllBytes(home.resolve("file.bin")), Files.readAllBytes(remoteRoot.resolve("file.bin")));
        assertSameTree(home.resolve("folder"), remoteRoot.resolve("folder"));
        // The remote list is refreshed after the uploads, so the check is polled until it shows
        // both items.
        waitFor("remote list refreshed", () -> names("Remote:").equals(Arrays.asList("file.bin", "folder")));

        List<SftpProgressBarDialog> windows = progressWindows();
        // Each selected item gets its own progress window, so two here. After finishing, each one
        // shows a Close button, a "File: " label and a time-and-speed label.
        assertEquals(2, windows.size());
        for (SftpProgressBarDialog window : windows) {
            assertEquals("Close", find(window, JButton.class).get(0).getText());
            assertTrue(find(window, JLabel.class).get(0).getText().startsWith("File: "));
            assertTrue(find(window, JLabel.class).get(1).getText().matches("Elapsed time .* \\| Speed .*/s \\(.*%\\)"));
        }
        find(windows.get(0), JButton.class).get(0).doClick(0);
        assertFalse(windows.get(0).isDisplayable());
    }

    @Test
    public void downloadsFileAndFolderTree() throws Exception {
        Files.write(remoteRoot.resolve("file.bin"), data(300000));
        tree(remoteRoot.resolve("folder"));
        Files.createDirectory(home.resolve("target"));
        openWithPassword();
        doubleClick("Local:", "target");

        select("Remote:", "file.bin", "folder");
        click(null, "<-");
        waitForMessage("Remote folder folder has been downloaded");
        assertTrue(messageText().contains("Remote file file.bin has been downloaded"));
        assertArrayEquals(Files.readAllBytes(remoteRoot.resolve("file.bin")),
                Files.readAllBytes(home.resolve("target/file.bin")));
        assertSameTree(remoteRoot.resolve("folder"), home.resolve("target/folder"));
        waitFor("local list refreshed", () -> names("Local:").equals(Arrays.asList("..", "file.bin", "folder")));
    }

    @Test
    public void cancelStopsTransferAndDeletesPartialFile() throws Exception {
        // 16 × 1024 × 1024 = 16,777,216 bytes each, large enough for progress to be reported
        // before the transfer ends.
        Files.write(home.resolve("up.bin"), data(16 * 1024 * 1024));
        Files.write(remoteRoot.resolve("down.bin"), data(16 * 1024 * 1024));
        Files.createDirectory(home.resolve("down"));
        openWithPassword();
        // Cancel is pressed from the first progress step of each transfer on, from the moment
        // its progress window is made, before it is shown.
        List<Window> seen = new ArrayList<>(Arrays.asList(Window.getWindows()));
        // The canceller stops once two new progress windows join the windows that already existed,
        // one for the upload and one for the download.
        int transfers = seen.size() + 2;
        Thread canceller = new Thread(() -> {
            while (seen.size() < transfers) {
                for (Window window : Window.getWindows()) {
                    List<JButton> cancel = find(window, JButton.class);
                    List<JProgressBar> bar = find(window, JProgressBar.class);
                    if (window instanceof SftpProgressBarDialog && !seen.contains(window)
                            && !cancel.isEmpty() && !bar.isEmpty()) {
                        seen.add(window);
                        // Every progress change presses Cancel again, so the first reported step
                        // already cancels. The thread yields between scans.
                        bar.get(0).addChangeListener(e -> cancel.get(0).doClick(0));
                    }
                }
                Thread.yield();
            }
        });
        // As a daemon thread it cannot keep the JVM alive if fewer than two progress windows ever
        // appear.
        canceller.setDaemon(true);
        canceller.start();

        select("Local:", "up.bin");
        click(null, "->");
        waitForMessage("Local file up.bin upload has been cancelled");
        waitForMessage("Remote partial part of local file up.bin was deleted!");
        assertFalse(Files.exists(remoteRoot.resolve("up.bin")));

        // Entering the local "down" folder makes it the download target.
        doubleClick("Local:", "down");
        select("Remote:", "down.bin");
        click(null, "<-");
        waitForMessage("Remote file down.bin download has been cancelled");
        assertTrue(messageText().contains("Local partial part of remote file down.bin was deleted!"));
        assertFalse(Files.exists(home.resolve("down/down.bin")));
    }

    @Test
    public void failedTransferIsReportedAndCleanedUp() throws Exception {
        Files.write(remoteRoot.resolve("gone.bin"), data(10));
        openWithPassword();
        // The file is deleted after the remote list was read, so the list still offers it, but the
        // download must fail, close its progress window and leave no local file.
        Files.delete(remoteRoot.resolve("gone.bin"));

        select("Remote:", "gone.bin");
        click(null, "<-");
        waitForMessage("File download failure: ");
        waitFor("progress window closed", () -> progressWindows().isEmpty());
        assertFalse(Files.exists(home.resolve("gone.bin")));
    }

    @Test
    public void dropOnRemoteListUploadsFilesFromAnywhere() throws Exception {
        // The dropped files come from a separate temporary folder, outside both sides' folders.
        // Four files of 5001 to 5004 bytes plus a folder tree are dropped.
        Path elsewhere = Files.createTempDirectory("gardero-drop");
        List<File> dropped = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            dropped.add(Files.write(elsewhere.resolve("d" + i + ".bin"), data(5000 + i)).toFile());
        }
        tree(elsewhere.resolve("dfolder"));
        dropped.add(elsewhere.resolve("dfolder").toFile());
        Files.createDirectory(remoteRoot.resolve("into"));
        openWithPassword();
        doubleClick("Remote:", "into");

        // Slow list updates widen the window in which listings from uploads that end together could mix.
        list("Remote:").getModel().addListDataListener(new ListDataListener() {
            // Sleeping 20 ms on every insertion event slows each list update.
            public void intervalAdded(ListDataEvent e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
        // Threads present before the drop are recorded, so that only threads started afterwards
        // are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(drop(dropped.toArray(new File[0])));

        waitForMessage("Local folder dfolder has been uploaded");
        Path into = remoteRoot.resolve("into");
        for (int i = 1; i <= 4; i++) {
            waitForMessage("Local file d" + i + ".bin has been uploaded");
            assertArrayEquals(Files.readAllBytes(elsewhere.resolve("d" + i + ".bin")), Files.readAllBytes(into.resolve("d" + i + ".bin")));
        }
        assertSameTree(elsewhere.resolve("dfolder"), into.resolve("dfolder"));
        // Once the upload threads have ended and the Swing thread is idle, each item is listed once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Unnamed threads get default names starting with "Thread-". Each new one is joined
            // for up to 30 s.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(30000);
            }
        }
        // An empty task on the Swing thread returns only after the tasks queued before it have
        // run.
        EventQueue.invokeAndWait(() -> { });
        // Each dropped item must appear exactly once, in sorted order after "..".
        assertEquals(Arrays.asList("..", "d1.bin", "d2.bin", "d3.bin", "d4.bin", "dfolder"), names("Remote:"));
    }

    @Test
    public void dropUploadsWhileModalDialogIsOpen() throws Exception {
        Path elsewhere = Files.createTempDirectory("gardero-drop");
        Files.write(elsewhere.resolve("m.bin"), data(5000));
        // The modal dialog is built on its own thread so the test thread can keep polling. The
        // poll stores the showing dialog in gardero, so the cleanup after the test disconnects it.
        new Thread(() -> new GARDERO(null, true, "127.0.0.1", port, USER, PASSWORD, messages)).start();
        waitFor("modal dialog shown", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof GARDERO && w.isShowing()) {
                    gardero = (GARDERO) w;
                }
            }
            return gardero != null;
        });

        // The drop runs while the modal dialog is showing.
        assertTrue(drop(elsewhere.resolve("m.bin").toFile()));
        waitForMessage("Local file m.bin has been uploaded");
        assertArrayEquals(Files.readAllBytes(elsewhere.resolve("m.bin")), Files.readAllBytes(remoteRoot.resolve("m.bin")));
    }

    /** Drops files on the remote list through the handler registered there, as a desktop drag does. */
    private boolean drop(File... files) {
        Transferable dropped = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            // Returns the files whatever flavor is asked for, because only the file-list flavor is
            // offered.
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                return Arrays.asList(files);
            }
        };
        // This TransferSupport constructor builds a non-drop support for the component and the
        // Transferable, and importData's boolean result is returned as is.
        return list("Remote:").getTransferHandler().importData(new TransferHandler.TransferSupport(list("Remote:"), dropped));
    }
}
