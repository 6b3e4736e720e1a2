/*
 * Shows a message window, then opens a non-modal GARDERO dialog with either a password or a key
 * file and optional passphrase taken from the command line. If the dialog is not displayable after
 * construction, the program stays alive until the message window is closed and then exits with
 * status 1. Otherwise closing the dialog disconnects it and exits with status 0.
 */
package gardero.test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import gardero.core.GARDERO;
import zallavan.core.MessageDisplayer;

/**
 * Opens GARDERO non-modal.
 * Arguments: host port user password, or host port user -i keyfile [passphrase]
 */
public class Example {
    private static MessageDisplayer msgD;
    public static void main(String[] args) throws InterruptedException {
        msgD = new MessageDisplayer();
        msgD.setTitle("Messages");
        msgD.show();
        GARDERO gardero;
        // The key form needs at least five arguments. For example "h 22 u -i k" gives key file k
        // and a null passphrase, and a sixth argument becomes the passphrase.
        if (args.length >= 5 && args[3].equals("-i")) {
            gardero = new GARDERO(null, false, args[0], Integer.parseInt(args[1]), args[2],
                    args[4], args.length > 5 ? args[5] : null, msgD);
        } else if (args.length == 4) {
            gardero = new GARDERO(null, false, args[0], Integer.parseInt(args[1]), args[2], args[3], msgD);
        } else {
            System.err.println("Usage: Example host port user password | host port user -i keyfile [passphrase]");
            System.exit(2);
            // The compiler does not know that System.exit never returns, so this return keeps
            // gardero definitely assigned below.
            return;
        }
        if (!gardero.isDisplayable()) {
            // could not open: the error stays readable until the message window is closed
            while (msgD.isVisible()) {
                // Polls the message window every 200 ms.
                Thread.sleep(200);
            }
            System.exit(1);
        }
        gardero.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                gardero.disconnect();
                System.exit(0);
            }
        });
    }
}
