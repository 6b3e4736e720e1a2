/*
 * A Swing dialog that shows the file name, a progress bar, a details line and one button. The
 * linked GuiFileTransferProgress updates it through the setters. The same object decides what a
 * button press does: while a transfer runs, the press cancels it; once the transfer is finished or
 * cancelled, the press closes the dialog.
 */
package gardero.core;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.jdesktop.layout.GroupLayout;

public class SftpProgressBarDialog extends JDialog {


    /**
     * Assigned after initComponents and read only by the button handler.
     */
    GuiFileTransferProgress gftp;

    /**
     * Creates new form SftpProgressBarDialog
     */
    public SftpProgressBarDialog(Frame parent, boolean modal, GuiFileTransferProgress gftp) {
        // GuiFileTransferProgress passes a null parent and modal false, so showing the dialog does
        // not block the transfer thread.
        super(parent, modal);
        initComponents();
        this.gftp = gftp;
    }

    private void initComponents() {

        sftpFileLabel = new JLabel();
        sftpProgressBar = new JProgressBar();
        cancelTransferButton = new JButton();
        transferDetailsLabel = new JLabel();

        // Closing the window disposes the dialog without calling cancel on gftp.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        sftpFileLabel.setText("File: ...");

        cancelTransferButton.setText("Cancel");
        cancelTransferButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelTransferButtonActionPerformed(evt);
            }
        });

        transferDetailsLabel.setText("details");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the bar is at least 573 pixels wide and stretches. The details label grows
        // so that the button stays at the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(sftpProgressBar, GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)
                    .add(sftpFileLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(transferDetailsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelTransferButton)))
                .addContainerGap())
        );
        // Vertically, the file label, the bar, then the details label and the button sit on one
        // baseline. The last gap takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(sftpFileLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sftpProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelTransferButton)
                    .add(transferDetailsLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getAccessibleContext().setAccessibleDescription("");

        // Sizes the dialog to the preferred sizes the layout works out.
        pack();
    }

    private void cancelTransferButtonActionPerformed(ActionEvent evt) {
        // The button acts in two steps. The first press during a transfer calls cancel, which
        // relabels it "Close". The next press, or any press after completed, disposes the dialog.
        if(gftp.isFinished() || gftp.isCancelled()) {
            dispose();
        } else {
            gftp.cancel();
        }
    }

    public void setProgressState(int val) {
        sftpProgressBar.setValue(val);
    }

    public void setProgressText(String text) {
        // Without string painting, the bar would not draw the text.
        sftpProgressBar.setString(text);
        sftpProgressBar.setStringPainted(true);
    }

    public void setProgressMinMax(int min, int max) {
        // GuiFileTransferProgress sets 0 to 100, so the values passed to setProgressState are
        // percentages.
        sftpProgressBar.setMinimum(min);
        sftpProgressBar.setMaximum(max);
    }

    public void setFileLabel(String labelText) {
        sftpFileLabel.setText(labelText);
    }

    public void setDetailsLabel(String labelText) {
        transferDetailsLabel.setText(labelText);
    }

    public void setCancelButtonText(String labelText) {
        cancelTransferButton.setText(labelText);
    }

     /**
      * Created in initComponents, which the constructor calls first.
      */
     private JButton cancelTransferButton;
     private JLabel sftpFileLabel;
     private JProgressBar sftpProgressBar;
    private JLabel transferDetailsLabel;

}
