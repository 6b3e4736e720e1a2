/*
 * Drives GARDERO the way a user would, through the fixture's helpers, and checks both the dialog
 * and the disks. The tests cover entering folders by double click and by a typed path, refresh,
 * the open-descriptor count over repeated refreshes, and making, renaming and deleting items on
 * both sides. They also check the message for each action started with nothing selected. Expected
 * outcomes, such as the exact message texts, come from the assertions.
 */
package gardero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Browsing and changing folders on both sides through GARDERO's lists, fields and buttons.
 */
public class GarderoListTest extends GarderoFixture {

    private void typePath(String label, String path) throws Exception {
        JTextField field = pathField(label);
        EventQueue.invokeAndWait(() -> {
            // Only the field's KeyListeners are called, directly, with a KEY_TYPED newline, so the
            // path is taken from whatever the listener reads out of the field.
            field.setText(path);
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyTyped(enter);
            }
        });
    }

    @Test
    public void entersFoldersByDoubleClickAndPath() throws Exception {
        Files.createDirectories(home.resolve("ldir/inner"));
        Files.createDirectories(remoteRoot.resolve("rdir/inner"));
        openWithPassword();
        // toRealPath resolves symbolic links in the temporary folder's path, since the field is
        // expected to show the resolved path.
        String homePath = home.toRealPath().toString();

        doubleClick("Local:", "ldir");
        assertEquals(homePath + "/ldir", pathField("Local:").getText());
        assertEquals(Arrays.asList("..", "inner"), names("Local:"));
        doubleClick("Local:", "..");
        assertEquals(homePath, pathField("Local:").getText());
        typePath("Local:", homePath + "/ldir/inner");
        assertEquals(homePath + "/ldir/inner", pathField("Local:").getText());
        // A cd to a missing folder must leave the field on the last good path and log a failure
        // message.
        typePath("Local:", homePath + "/missing");
        assertEquals(homePath + "/ldir/inner", pathField("Local:").getText());
        assertTrue(messageText().contains("Local cd command failure: "));

        doubleClick("Remote:", "rdir");
        assertEquals("/rdir", pathField("Remote:").getText());
        assertEquals(Arrays.asList("..", "inner"), names("Remote:"));
        doubleClick("Remote:", "..");
        assertEquals("/", pathField("Remote:").getText());
        typePath("Remote:", "/rdir/inner");
        assertEquals("/rdir/inner", pathField("Remote:").getText());
        typePath("Remote:", "/missing");
        assertEquals("/rdir/inner", pathField("Remote:").getText());
        assertTrue(messageText().contains("Remote cd command failure: "));

        // Files written outside GARDERO must only appear after Refresh, and the ".." entry stays
        // first.
        Files.write(remoteRoot.resolve("rdir/inner/new.txt"), new byte[5]);
        click("Remote:", "Refresh");
        assertEquals(Arrays.asList("..", "new.txt"), names("Remote:"));
        Files.write(home.resolve("ldir/inner/new.txt"), new byte[5]);
        click("Local:", "Refresh");
        assertEquals(Arrays.asList("..", "new.txt"), names("Local:"));
    }

    @Test
    public void refreshingLocalListLeavesNoFolderOpen() throws Exception {
        openWithPassword();
        // /proc/self/fd lists this process's open descriptors on Linux. Fifty refreshes may add
        // fewer than 25, so leaking one folder handle per refresh fails, while a few unrelated
        // descriptors are tolerated.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            click("Local:", "Refresh");
        }
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 25);
    }

    @Test
    public void makesFoldersInTheFolderShown() throws Exception {
        Files.createDirectories(home.resolve("ldir"));
        Files.createDirectories(remoteRoot.resolve("rdir"));
        openWithPassword();
        doubleClick("Local:", "ldir");
        doubleClick("Remote:", "rdir");

        click("Local:", "MkDir");
        answer("made");
        // Waits for the folder on disk before checking that the list shows ".." and "made".
        waitFor("local folder", () -> Files.isDirectory(home.resolve("ldir/made")));
        assertEquals(Arrays.asList("..", "made"), names("Local:"));
        click("Remote:", "MkDir");
        answer("made");
        waitFor("remote folder", () -> Files.isDirectory(remoteRoot.resolve("rdir/made")));
        assertEquals(Arrays.asList("..", "made"), names("Remote:"));

        // The empty name and the cancelled prompt must each leave a message, and each folder still
        // holds only "made", hence a count of 1.
        click("Local:", "MkDir");
        answer("");
        click("Remote:", "MkDir");
        answer(null);
        waitForMessage("Remote directory could not be created");
        assertTrue(messageText().contains("Mkdir error: empty filename string!"));
        assertTrue(messageText().contains("Local directory could not be created"));
        assertEquals(1, home.resolve("ldir").toFile().list().length);
        assertEquals(1, remoteRoot.resolve("rdir").toFile().list().length);
    }

    @Test
    public void renamesEachSelectedItemAndSkipsCancelled() throws Exception {
        // The same steps run for the local side, then the remote side. The dialog is opened on the
        // first pass, and the second side's files are only seen after Refresh.
        for (String side : new String[] { "Local:", "Remote:" }) {
            java.nio.file.Path root = side.equals("Local:") ? home : remoteRoot;
            Files.write(root.resolve("a.txt"), new byte[1]);
            Files.write(root.resolve("b.txt"), new byte[1]);
            Files.createDirectory(root.resolve("c"));
            if (gardero == null) {
                openWithPassword();
            }
            click(side, "Refresh");
            select(side, "a.txt", "b.txt", "c");
            // One prompt is expected per selected item, in list order: a.txt gets a2.txt, b.txt is
            // cancelled and stays, and c becomes c2.
            click(side, "Rename");
            answer("a2.txt");
            answer(null);
            answer("c2");
            // c2 is the last rename, so once it exists the earlier ones are done.
            waitFor(side + " rename", () -> Files.isDirectory(root.resolve("c2")));
            assertTrue(Files.exists(root.resolve("a2.txt")));
            assertTrue(Files.exists(root.resolve("b.txt")));
            assertFalse(Files.exists(root.resolve("a.txt")));
            assertTrue(names(side).containsAll(Arrays.asList("a2.txt", "b.txt", "c2")));
        }
        assertTrue(messageText().contains("Local file b.txt could not be renamed"));
        assertTrue(messageText().contains("Remote file b.txt could not be renamed"));
    }

    @Test
    public void deletesEachSelectedItem() throws Exception {
        for (java.nio.file.Path root : new java.nio.file.Path[] { home, remoteRoot }) {
            Files.write(root.resolve("a.txt"), new byte[1]);
            Files.write(root.resolve("b.txt"), new byte[1]);
            Files.createDirectories(root.resolve("full/x"));
            Files.createDirectory(root.resolve("sub"));
            Files.createDirectories(root.resolve("sub/empty"));
        }
        openWithPassword();
        doubleClick("Local:", "sub");
        doubleClick("Remote:", "sub");
        // ".." is selected together with "empty". The later listing of sub in the parent shows
        // that ".." does not delete the folder the list is in.
        select("Local:", "..", "empty");
        click("Local:", "Delete");
        select("Remote:", "..", "empty");
        click("Remote:", "Delete");
        waitFor("remote delete", () -> !Files.exists(remoteRoot.resolve("sub/empty")));
        assertFalse(Files.exists(home.resolve("sub/empty")));
        doubleClick("Local:", "..");
        doubleClick("Remote:", "..");

        // A.txt must go, but the non-empty folder full must stay and be reported.
        select("Local:", "a.txt", "full");
        click("Local:", "Delete");
        select("Remote:", "b.txt");
        click("Remote:", "Delete");
        waitFor("remote delete", () -> !Files.exists(remoteRoot.resolve("b.txt")));
        assertFalse(Files.exists(home.resolve("a.txt")));
        assertTrue(Files.exists(home.resolve("full")));
        assertTrue(messageText().contains("Local file full could not be deleted"));
        // The local list at home shows "..", while the remote list at the server root "/" has
        // none.
        assertEquals(Arrays.asList("..", "b.txt", "full", "sub"), names("Local:"));
        assertEquals(Arrays.asList("a.txt", "full", "sub"), names("Remote:"));
    }

    @Test
    public void emptySelectionIsReportedForEveryAction() throws Exception {
        openWithPassword();
        for (String side : new String[] { "Local:", "Remote:" }) {
            EventQueue.invokeAndWait(() -> list(side).clearSelection());
            click(side, "Delete");
            click(side, "Rename");
        }
        // Each transfer direction uses the selection of the side it reads from, so only that list
        // is cleared before its arrow is clicked.
        EventQueue.invokeAndWait(() -> list("Remote:").clearSelection());
        click(null, "<-");
        EventQueue.invokeAndWait(() -> list("Local:").clearSelection());
        click(null, "->");
        for (String msg : new String[] { "local file to delete", "local file to rename", "remote file to delete",
                "remote file to rename", "remote file to download", "local file to upload" }) {
            waitForMessage("Please select a " + msg + "!");
        }
    }
}
