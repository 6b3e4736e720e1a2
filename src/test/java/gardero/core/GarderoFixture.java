/*
 * Shared base for the GARDERO tests. The first test's setup builds temporary remote and home
 * folders, points user.home at the home folder, feeds stdin one "Always" line, starts a local SFTP
 * server on a free port and creates the message window. Every later setup only empties those
 * folders and the messages. The helpers walk component trees to reach lists, fields, labels and
 * buttons, and they read or change Swing state through EventQueue so that each check sees the work
 * queued before it. After each test, the dialog is disconnected and progress windows and owned
 * dialogs are disposed.
 */
package gardero.core;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

import gardero.stubs.SftpStubServer;
import zallavan.core.MessageDisplayer;

/**
 * Starts the stand-in SFTP server once per test JVM, with a test-only user.home (the local side,
 * and the known_hosts that j2ssh writes after the console prompt is answered "Always"), and finds
 * GARDERO's widgets the way a user sees them.
 */
public abstract class GarderoFixture {

    static final String USER = "tester";
    static final String PASSWORD = "secret";
    static final String MESSAGES_TITLE = "GARDERO test messages";

    /**
     * Static, so every test class in the JVM shares one server, one pair of folders and one
     * message window.
     */
    static int port;
    static Path remoteRoot;
    static Path home;
    static MessageDisplayer messages;

    /**
     * Set by openWithPassword or by a test that finds the dialog itself. It is disconnected after
     * each test.
     */
    protected GARDERO gardero;

    @Before
    public void startServer() throws IOException {
        // Holding the class lock with the null check on messages makes the one-time setup run
        // once. Because messages is assigned last, a setup that throws earlier is tried again by
        // the next test.
        synchronized (GarderoFixture.class) {
            if (messages == null) {
                Path base = Files.createTempDirectory("gardero-test");
                remoteRoot = Files.createDirectories(base.resolve("remote"));
                home = Files.createDirectories(base.resolve("home"));
                System.setProperty("user.home", home.toString());
                // Replaces stdin for the whole JVM with a single line. Once that line is read,
                // further reads hit end of stream.
                System.setIn(new ByteArrayInputStream("Always\n".getBytes()));
                // Port 0 lets the OS pick a free port. The socket is closed at the end of the try,
                // so the server can bind that port.
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                new SftpStubServer(port, USER, PASSWORD, remoteRoot, Paths.get(key("authorized_keys"))).start();
                messages = new MessageDisplayer();
                messages.setTitle(MESSAGES_TITLE);
            }
        }
        // Each test starts from an empty remote root and an empty home, except .ssh. Keeping .ssh
        // means files written there survive between tests, while stdin holds only one answer.
        FileUtils.cleanDirectory(remoteRoot.toFile());
        for (File f : home.toFile().listFiles()) {
            if (!f.getName().equals(".ssh")) {
                FileUtils.forceDelete(f);
            }
        }
        messages.clear();
    }

    @After
    public void closeWindows() throws Exception {
        // Null when the test never opened a dialog.
        if (gardero != null) {
            gardero.disconnect();
        }
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // && binds tighter than ||, so this disposes every progress window plus any
                // JDialog that has an owner.
                if (w instanceof SftpProgressBarDialog || w instanceof JDialog && w.getOwner() != null) {
                    w.dispose();
                }
            }
        });
    }

    static String key(String name) {
        // Relative to the working directory, so the tests must run from the project root.
        return Paths.get("src", "test", "resources", "keys", name).toAbsolutePath().toString();
    }

    GARDERO openWithPassword() {
        gardero = new GARDERO(null, false, "127.0.0.1", port, USER, PASSWORD, messages);
        return gardero;
    }

    /** Text of the message window, once the messages sent so far have reached it. */
    static String messageText() throws Exception {
        AtomicReference<String> text = new AtomicReference<>();
        // When more than one window has the title, the last one found wins. The result is null
        // when none has it.
        Runnable read = () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && MESSAGES_TITLE.equals(((JDialog) w).getTitle())) {
                    text.set(find(w, JTextPane.class).get(0).getText());
                }
            }
        };
        // invokeAndWait throws an Error when called on the Swing thread, so the read runs directly
        // there. Elsewhere it is queued behind all Swing tasks posted before it.
        if (EventQueue.isDispatchThread()) {
            read.run();
        } else {
            EventQueue.invokeAndWait(read);
        }
        return text.get();
    }

    /** Waits until condition holds, checked on the Swing thread, where the lists change. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        AtomicBoolean met = new AtomicBoolean();
        // 600 checks with 50 ms sleeps between them give a timeout of about 30 s, plus the time
        // the checks take.
        for (int i = 0; i < 600; i++) {
            EventQueue.invokeAndWait(() -> met.set(condition.getAsBoolean()));
            if (met.get()) {
                return;
            }
            Thread.sleep(50);
        }
        // The failure message carries the message window's text, which usually shows why the
        // condition never held.
        fail("timed out waiting for " + what + "; messages:\n" + messageText());
    }

    static void waitForMessage(String text) throws Exception {
        waitFor("message \"" + text + "\"", () -> {
            try {
                return messageText().contains(text);
            } catch (Exception ex) {
                return false;
            }
        });
    }

    static <T extends Component> List<T> find(Component root, Class<T> type) {
        // Depth-first, root before children, children in container order. This is why get(0)
        // elsewhere means the first match in that order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(find(c, type));
            }
        }
        return found;
    }

    /** The local or the remote half of the dialog, found by its path label "Local:" or "Remote:". */
    JPanel side(String label) {
        // Only direct children are checked for the label. An outer panel is visited before its
        // nested panels, so it wins when it holds the label itself.
        for (JPanel panel : find(gardero, JPanel.class)) {
            for (Component c : panel.getComponents()) {
                if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                    return panel;
                }
            }
        }
        throw new AssertionError("no panel " + label);
    }

    JList list(String label) {
        return find(side(label), JList.class).get(0);
    }

    JTextField pathField(String label) {
        return find(side(label), JTextField.class).get(0);
    }

    /** The label under the list that shows the total size. */
    String totalSize(String label) {
        for (Component c : side(label).getComponents()) {
            // Takes the first direct JLabel child of the side whose text is not the path label.
            // This depends on that panel holding no other label before it.
            if (c instanceof JLabel && !((JLabel) c).getText().equals(label)) {
                return ((JLabel) c).getText();
            }
        }
        throw new AssertionError("no size label");
    }

    static String name(Object item) {
        // Any item that is not a MyLocalFile is cast to MyRemoteFile, so any other type throws
        // ClassCastException.
        return item instanceof MyLocalFile ? ((MyLocalFile) item).getFileName() : ((MyRemoteFile) item).getFileName();
    }

    /** The file names of a list's items. */
    List<String> names(String label) {
        return items(label, GarderoFixture::name);
    }

    /** A list's items as they are shown. */
    List<String> shown(String label) {
        return items(label, Object::toString);
    }

    private List<String> items(String label, Function<Object, String> as) {
        JList list = list(label);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(as.apply(list.getModel().getElementAt(i)));
        }
        return items;
    }

    void select(String label, String... names) throws Exception {
        JList list = list(label);
        List<String> all = names(label);
        int[] indices = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // A name that is not in the list gives index -1.
            indices[i] = all.indexOf(names[i]);
        }
        EventQueue.invokeAndWait(() -> list.setSelectedIndices(indices));
    }

    /** Clicks a button of the local or remote half ("MkDir", ...), or of the middle ("->", "<-") when label is null. */
    void click(String label, String text) throws Exception {
        for (AbstractButton b : find(label == null ? gardero : side(label), AbstractButton.class)) {
            if (b.getText().equals(text)) {
                // The click is posted with invokeLater rather than run inside invokeAndWait. If it
                // opens a modal prompt, the Swing thread keeps pumping events, so the empty task
                // below still completes and this method returns while the prompt waits for
                // answer().
                EventQueue.invokeLater(() -> b.doClick(0));
                EventQueue.invokeAndWait(() -> { });
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    void doubleClick(String label, String name) throws Exception {
        select(label, name);
        JList list = list(label);
        // Sends a MOUSE_CLICKED event with a click count of 2 at (5, 5) straight to the list.
        // select has just made the named item the selection, so the list's double-click handling
        // sees that item.
        EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
    }

    /** Answers the next input prompt with text, or cancels it when text is null. */
    static void answer(String text) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor("an input prompt", () -> {
            for (Window w : Window.getWindows()) {
                // The first showing window that contains a JOptionPane is taken as the prompt. The
                // text goes into its first text field, and then the button labelled OK, or Cancel
                // when text is null, is clicked.
                if (w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
                    pane.set(find(w, JOptionPane.class).get(0));
                    return true;
                }
            }
            return false;
        });
        EventQueue.invokeAndWait(() -> {
            if (text != null) {
                find(pane.get(), JTextField.class).get(0).setText(text);
            }
            for (AbstractButton b : find(pane.get(), AbstractButton.class)) {
                if (b.getText().equals(text == null ? "Cancel" : "OK")) {
                    b.doClick(0);
                }
            }
        });
    }
}
