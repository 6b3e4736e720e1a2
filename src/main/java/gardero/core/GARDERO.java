/*
 * Runs a two-pane SFTP file manager in a Swing dialog: it opens an SSH connection, signs in with a
 * password or a private key, and shows the local folder on the left and the remote folder on the
 * right. The user can browse, make folders, rename, delete and copy files either way. The
 * constructor does all the setup, and it opens the SFTP client, sets fs, lists both sides and
 * shows the dialog only after authentication completes; any earlier failure is reported and the
 * dialog is disposed. The SftpClient's local and remote working directories (lpwd and pwd) are the
 * shared browsing state: localLS and remoteLS list them, list clicks and path fields change them,
 * and transfers resolve bare file names against them. Transfers run on new threads and refresh the
 * listings back on the Swing event thread.
 */
package gardero.core;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.TransferCancelledException;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.authentication.SshAuthenticationClient;
import com.sshtools.j2ssh.sftp.SftpFile;

import com.sshtools.j2ssh.transport.publickey.InvalidSshKeyException;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKey;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import gardero.DnD.FileDrop;

import zallavan.core.MessageDisplayer;

import org.apache.commons.io.FileUtils;
import org.jdesktop.layout.GroupLayout;

public class GARDERO extends javax.swing.JDialog {

    /**
     * Backs localList; localLS clears it and refills it with a hand-made parent entry followed by
     * one MyLocalFile for each entry that is not skipped.
     */
    private SortedListModel localListModel;
    /**
     * Backs remoteList; remoteLS clears it and refills it with one MyRemoteFile for each entry of
     * the remote working directory, leaving out "." and hidden names.
     */
    private SortedListModel remoteListModel;
    /**
     * Created in the constructor before connecting, so disconnect can always test it; a failed
     * connect leaves it unconnected rather than null.
     */
    private SshClient ssh;
    /**
     * Assigned only after authenticate reports COMPLETE; every handler and both listings call it,
     * and it also holds the local working directory used by localLS.
     */
    private SftpClient client;
    /**
     * When true, names starting with "." are left out of both listings; the remote ".." entry is
     * kept because it is tested first. Nothing in this class sets it to false.
     */
    private boolean skipHiddenFiles = true;
    /**
     * The default file system, set after login just before the first localLS, which needs it to
     * turn the lpwd string into a Path.
     */
    private FileSystem fs;
    /**
     * Message kinds for printMSG: ERR goes to printERR or stderr, OUT and DEB to their own
     * displayer calls or stdout, and GEN or any other value takes the default branch.
     */
    public static final int ERR = 1;
    public static final int OUT = 2;
    public static final int DEB = 3;
    public static final int GEN = 4;

    /**
     * Authentication kinds for the private constructor's switch; any other value is reported as
     * unsupported and the dialog is disposed.
     */
    public static final int PWDAUTH = 1;
    public static final int KEYAUTH = 2;

    /**
     * Set from the authentication client's method name in both supported branches; it is logged
     * only for key authentication.
     */
    private String authTypeString = "";

    // External zallavan library used for GUI messaging
    private MessageDisplayer messageDisplayer = null;

    /**
     * Constructor to connect GARDERO to host using password authentication
     *
     * @param host IP or name of SSHD to connect
     * @param port tcp port number
     * @param username username
     * @param password pasword
     * @param messageDisplayer message displayer, or null for console output
     */
    public GARDERO(JDialog parent, boolean modal, String host, int port,
            String username, String password, MessageDisplayer messageDisplayer) {
        // Password login on the given port; userkey and passphrase are null because the PWDAUTH
        // branch never reads them.
        this(parent, modal, host, port, username, password, null, null, PWDAUTH, messageDisplayer);
    }

    /**
     * Constructor to connect GARDERO to host using 22 as default TCP port and
     * using password authentication
     *
     * @param host IP or name of SSHD to connect
     * @param username username
     * @param password password
     * @param messageDisplayer message displayer, or null for console output
     */
    public GARDERO(JDialog parent, boolean modal, String host, String username, String password, MessageDisplayer messageDisplayer) {
        // Same as the password constructor above, with the port fixed at 22.
        this(parent, modal, host, 22, username, password, null, null, PWDAUTH, messageDisplayer);
    }

    /**
     * Constructor to connect GARDERO to host using public key authentication
     *
     * @param host IP or name of SSHD to connect
     * @param port TCP port
     * @param username username
     * @param userkey full path to user's private key
     * @param passphrase passphrase for user's private key
     * @param messageDisplayer message displayer, or null for console output
     */
    public GARDERO(JDialog parent, boolean modal, String host, int port, String username,
            String userkey, String passphrase, MessageDisplayer messageDisplayer) {
        // Key login; password is null because the KEYAUTH branch reads only userkey and
        // passphrase.
        this(parent, modal, host, port, username, null, userkey, passphrase, KEYAUTH, messageDisplayer);
    }

    /**
     * Constructor to connect GARDERO to host using public key authentication and
     * 22 as default SSHD TCP port
     *
     * @param host IP or name of SSHD to connect
     * @param username username
     * @param userkey full path to user's private key
     * @param passphrase passphrase for user's private key
     * @param messageDisplayer message displayer, or null for console output
     */
    public GARDERO(JDialog parent, boolean modal, String host, String username,
            String userkey, String passphrase, MessageDisplayer messageDisplayer) {
        // Same as the key constructor above, with the port fixed at 22.
        this(parent, modal, host, 22, username, null, userkey, passphrase, KEYAUTH, messageDisplayer);
    }

    /**
     * Performs the whole session setup in a fixed order: components, list models, TCP connect,
     * authentication client, drop target, authenticate, then SFTP client, listings and display.
     * Failures before authenticate only report and call disconnect and do not stop the method, so
     * authenticate still runs and decides whether the dialog is shown. For a modal dialog the call
     * to setVisible at the end blocks, so the constructor returns only after the window closes.
     */
    private GARDERO(JDialog parent, boolean modal, String host, int port, String username,
            String password, String userkey, String passphrase, int authtype, MessageDisplayer messageDisplayer) {
        super(parent, modal);

        this.messageDisplayer = messageDisplayer;

        // Must come before the model lines below, because it creates localList and remoteList and
        // gives them placeholder models that are replaced next.
        initComponents();

        // Silence commons-logging output
        System.setProperty("org.apache.commons.logging.Log",
                "org.apache.commons.logging.impl.NoOpLog");

        // Real models replace the five-item placeholders from initComponents; each listing refills
        // these same instances.
        localListModel = new SortedListModel();
        remoteListModel = new SortedListModel();
        localList.setModel(localListModel);
        remoteList.setModel(remoteListModel);
        // Multiple selection lets Delete, Rename and the arrow buttons act on several entries at
        // once; each handler loops over getSelectedValuesList.
        localList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        remoteList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        ssh = new SshClient();
        try {
            // The three specific exceptions are subclasses of IOException, so they have to be
            // caught before it. Every one is only reported, and construction goes on to
            // authentication.
            ssh.connect(host, port);
        } catch (UnknownHostException ex) {
            printMSG("Unknown host: " + ex.getMessage(), ERR);
        } catch (ConnectException ex) {
            printMSG("ConnectException: " + ex.getMessage(), ERR);
        } catch (NoRouteToHostException ex) {
            printMSG("NoRouteToHostException: " + ex.getMessage(), ERR);
        } catch (IOException ex) {
            printMSG("IOException: " + ex.getMessage(), ERR);
        }

        // Stays null on the default branch, and that null is what authenticate later receives.
        SshAuthenticationClient authenticationClient = null;

        switch (authtype) {
            case PWDAUTH:
                authenticationClient = new PasswordAuthenticationClient();
                // The username is set on the shared base type; the password needs the cast because
                // only the concrete class has setPassword.
                authenticationClient.setUsername(username);
                ((PasswordAuthenticationClient) authenticationClient).setPassword(password);
                authTypeString = authenticationClient.getMethodName();
                break;
            case KEYAUTH:
                authenticationClient = new PublicKeyAuthenticationClient();
                authenticationClient.setUsername(username);
                try {
                    SshPrivateKey key;
                    // userkey is a path to a key file on the local disk; only the two KEYAUTH
                    // constructors reach this line, and both pass it through.
                    SshPrivateKeyFile kfile = SshPrivateKeyFile.parse(new File(userkey));
                    // The passphrase is used only if the file says it is protected; an unprotected
                    // key is decoded with null, so any passphrase given is ignored.
                    if (kfile.isPassphraseProtected()) {
                        key = kfile.toPrivateKey(passphrase);
                        printMSG("Private key file: is passphrase protected", DEB);
                    } else {
                        key = kfile.toPrivateKey(null);
                        printMSG("Private key file: is not passphrase protected", DEB);
                    }
                    ((PublicKeyAuthenticationClient) authenticationClient).setKey(key);
                } catch (InvalidSshKeyException ex) {
                    // Each key-loading failure reports, then disposes the dialog; setKey is
                    // skipped, but the method name below is still read and authentication is still
                    // attempted.
                    printMSG("Private key file: " + ex.getMessage(), ERR);
                    disconnect();
                } catch (FileNotFoundException ex) {
                    printMSG("Private key file: " + ex.getMessage(), ERR);
                    disconnect();
                } catch (IOException ex) {
                    printMSG("Private key file: " + ex.getMessage(), ERR);
                    disconnect();
                }
                // Runs whether or not the key loaded, since the client object exists either way.
                authTypeString = authenticationClient.getMethodName();
                printMSG("SFTP authentication method name: " + authTypeString, DEB);
                break;
            default:
                // Any authtype other than PWDAUTH or KEYAUTH ends here, and authenticationClient
                // stays null.
                printMSG("Selected authentication method is not supported", ERR);
                disconnect();
                break;
        }

        // Files dropped on the remote list are uploaded, each on its own thread, so the drop
        // returns at once and several uploads run side by side. It is registered before
        // setVisible, which does not return while a modal dialog is open.
        new FileDrop(null, remoteList, null, new FileDrop.Listener() {

            // Receives every file dropped onto remoteList, files or folders, in one array.
            @Override
            public void filesDropped(File[] files) {

                // One thread per dropped item: dropping three files starts three uploads at the
                // same time, each with its own progress window.
                for (int i = 0; i < files.length; i++) {
                    // The anonymous Runnable can only read an effectively final variable, so each
                    // pass copies i into its own idx.
                    final int idx = i;
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The canonical path is absolute, and the drop path in
                                // uploadFileOrDirectory uses it because the dropped item need not
                                // lie in the client's local working directory.
                                String path = files[idx].getCanonicalPath();
                                // fs is set only after authentication, so this depends on the
                                // login having completed before anything is dropped.
                                MyLocalFile mlf = new MyLocalFile(fs.getPath(path));
                                uploadFileOrDirectory(mlf, true);
                            } catch (IOException ex) {
                                printMSG("IOException: " + ex.getMessage(), ERR);
                            }
                        }
                    };
                    Thread t = new Thread(r);
                    t.start();
                }
            }   // end filesDropped
        });

        try {
            // Only AuthenticationProtocolState.COMPLETE counts as success; any other state goes to
            // the Login failed exception below.
            int result = ssh.authenticate(authenticationClient);
            if (result == AuthenticationProtocolState.COMPLETE) {
                // The SFTP channel opens over the authenticated session; every later handler uses
                // client.
                client = ssh.openSftpClient();
                // Set before localLS, which calls fs.getPath on the local working directory.
                fs = FileSystems.getDefault();
                localLS();
                remoteLS();
                // Shown last, so the dialog opens with both lists already filled; with modal true,
                // control stays here until the window closes.
                setVisible(true);
            } else {
                // Turning a non-COMPLETE result into an exception sends it to the same
                // Authentication report and disconnect as other failures.
                throw new Exception("Login failed");
            }
        } catch (IOException ex) {
            printMSG("Open SFTP Client: " + ex.getMessage(), ERR);
            disconnect();
        } catch (Exception ex) {
            // Also takes the Login failed exception thrown above and any unchecked exception from
            // this block, such as one caused by a null authentication client.
            printMSG("Authentication: " + ex.getMessage(), ERR);
            disconnect();
        }
    }

    /**
     * Builds the three panels in a row (local on the left, the two arrow buttons in the middle,
     * remote on the right) and connects each button, list click and path-field key to its handler
     * method. The layout classes come from org.jdesktop.layout, not javax.swing.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        remotePanel = new javax.swing.JPanel();
        remotePathLabel = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        remoteList = new javax.swing.JList<>();
        remotePathTextField = new javax.swing.JTextField();
        remoteMkDirButton = new javax.swing.JButton();
        remoteRenameButton = new javax.swing.JButton();
        remoteDeleteButton = new javax.swing.JButton();
        remoteRefreshButton = new javax.swing.JButton();
        remoteTotalSizeLabel = new javax.swing.JLabel();
        localPanel = new javax.swing.JPanel();
        localPathLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        localList = new javax.swing.JList<>();
        localPathTextField = new javax.swing.JTextField();
        localMkDirButton = new javax.swing.JButton();
        localRenameButton = new javax.swing.JButton();
        localDeleteButton = new javax.swing.JButton();
        localRefreshButton = new javax.swing.JButton();
        localTotalSizeLabel = new javax.swing.JLabel();
        middlePanel = new javax.swing.JPanel();
        btnUpload = new javax.swing.JButton();
        btnDownload = new javax.swing.JButton();

        // Closing the window disposes the dialog; setResizable(false) keeps the size that pack
        // computes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        remotePanel.setBackground(new java.awt.Color(0, 153, 0));
        remotePanel.setPreferredSize(new java.awt.Dimension(250, 300));

        remotePathLabel.setForeground(new java.awt.Color(255, 255, 255));
        remotePathLabel.setText("Remote:");

        // Placeholder contents; the constructor swaps in remoteListModel right after this method
        // returns.
        remoteList.setModel(new javax.swing.AbstractListModel()
        {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Every click reaches the handler, which acts only when the click count is 2.
        remoteList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                remoteListMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(remoteList);

        // keyTyped fires for every character; the handler reacts only to Enter.
        remotePathTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                remotePathTextFieldKeyTyped(evt);
            }
        });

        remoteMkDirButton.setText("MkDir");
        remoteMkDirButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remoteMkDirButtonActionPerformed(evt);
            }
        });

        remoteRenameButton.setText("Rename");
        remoteRenameButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remoteRenameButtonActionPerformed(evt);
            }
        });

        remoteDeleteButton.setText("Delete");
        remoteDeleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remoteDeleteButtonActionPerformed(evt);
            }
        });

        remoteRefreshButton.setText("Refresh");
        remoteRefreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remoteRefreshButtonActionPerformed(evt);
            }
        });

        remoteTotalSizeLabel.setForeground(new java.awt.Color(255, 255, 255));
        remoteTotalSizeLabel.setText("0 bytes");

        GroupLayout remotePanelLayout = new GroupLayout(remotePanel);
        remotePanel.setLayout(remotePanelLayout);
        // Horizontally the list, the button row, the size label and the path row are stacked with
        // a shared left edge; the path field starts at 234 px wide and may grow to
        // Short.MAX_VALUE.
        remotePanelLayout.setHorizontalGroup(
            remotePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(remotePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(remotePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jScrollPane2)
                        .add(remotePanelLayout.createSequentialGroup()
                            .add(remoteMkDirButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(remoteRenameButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(remoteDeleteButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(remoteRefreshButton))
                        .add(remoteTotalSizeLabel)
                        .add(remotePanelLayout.createSequentialGroup()
                            .add(remotePathLabel)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(remotePathTextField, GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // Vertically the group is aligned to the bottom with a stretchable gap on top; the list is
        // fixed at 190 px high, and the buttons sit in two baseline pairs above the size label.
        remotePanelLayout.setVerticalGroup(
            remotePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, remotePanelLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(remotePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(remotePathLabel)
                        .add(remotePathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(remotePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(remotePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(remoteDeleteButton)
                            .add(remoteRefreshButton))
                        .add(remotePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(remoteMkDirButton)
                            .add(remoteRenameButton)))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(remoteTotalSizeLabel))
        );

        // The same structure as the remote panel, in blue; its path field starts at 251 px instead
        // of 234.
        localPanel.setBackground(new java.awt.Color(0, 51, 153));
        localPanel.setPreferredSize(new java.awt.Dimension(250, 300));

        localPathLabel.setBackground(new java.awt.Color(255, 0, 51));
        localPathLabel.setForeground(new java.awt.Color(255, 255, 255));
        localPathLabel.setText("Local:");

        // Placeholder contents; replaced by localListModel in the constructor.
        localList.setModel(new javax.swing.AbstractListModel()
        {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        localList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                localListMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(localList);

        localPathTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                localPathTextFieldKeyTyped(evt);
            }
        });

        localMkDirButton.setText("MkDir");
        localMkDirButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                localMkDirButtonActionPerformed(evt);
            }
        });

        localRenameButton.setText("Rename");
        localRenameButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                localRenameButtonActionPerformed(evt);
            }
        });

        localDeleteButton.setText("Delete");
        localDeleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                localDeleteButtonActionPerformed(evt);
            }
        });

        localRefreshButton.setText("Refresh");
        localRefreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                localRefreshButtonActionPerformed(evt);
            }
        });

        localTotalSizeLabel.setForeground(new java.awt.Color(255, 255, 255));
        localTotalSizeLabel.setText("0 bytes");

        GroupLayout localPanelLayout = new GroupLayout(localPanel);
        localPanel.setLayout(localPanelLayout);
        // Horizontal layout of the local panel: path row first, then the list, the four buttons
        // and the size label, all left-aligned.
        localPanelLayout.setHorizontalGroup(
            localPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(localPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(localPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jScrollPane1)
                        .add(localPanelLayout.createSequentialGroup()
                            .add(localPathLabel)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(localPathTextField, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))
                        .add(localPanelLayout.createSequentialGroup()
                            .add(localMkDirButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(localRenameButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(localDeleteButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(localRefreshButton))
                        .add(localTotalSizeLabel))
                    .addContainerGap())
        );
        // Vertical layout of the local panel: bottom-aligned, list 190 px high, buttons above the
        // size label, mirroring the remote panel.
        localPanelLayout.setVerticalGroup(
            localPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, localPanelLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(localPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(localPathLabel)
                        .add(localPathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(localPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(localPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(localDeleteButton)
                            .add(localRefreshButton))
                        .add(localPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(localMkDirButton)
                            .add(localRenameButton)))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(localTotalSizeLabel))
        );

        // "->" copies local selections to the remote side, matching the left-to-right order of the
        // panels in the content layout.
        btnUpload.setText("->");
        btnUpload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUploadActionPerformed(evt);
            }
        });

        // "<-" copies remote selections into the local working directory.
        btnDownload.setText("<-");
        btnDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDownloadActionPerformed(evt);
            }
        });

        GroupLayout middlePanelLayout = new GroupLayout(middlePanel);
        middlePanel.setLayout(middlePanelLayout);
        middlePanelLayout.setHorizontalGroup(
            middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(middlePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(btnUpload)
                        .add(btnDownload))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The upload button sits 79 px below the top, and the download button 18 px below it.
        middlePanelLayout.setVerticalGroup(
            middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, middlePanelLayout.createSequentialGroup()
                    .add(79, 79, 79)
                    .add(btnUpload)
                    .add(18, 18, 18)
                    .add(btnDownload)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Local panel, middle panel and remote panel sit left to right; both side panels start at
        // 324 px and may grow, and the middle keeps its preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(localPanel, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(middlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(remotePanel, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The three panels share one non-resizable parallel row, each side panel starting at 293
        // px high.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(localPanel, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                        .add(remotePanel, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                        .add(middlePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the preferred sizes; each listing calls pack again, so the window
        // can change size after browsing.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The work runs on a new thread so the event thread stays free while files transfer; the
     * selection is read inside that thread.
     */
    private void btnDownloadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDownloadActionPerformed

        Runnable r = new Runnable() {

            @Override
            public void run() {
                String type = "download";
                String RL = "Remote";
                List<MyRemoteFile> elems = remoteList.getSelectedValuesList();
                if (!elems.isEmpty()) {
                    for (MyRemoteFile selectedItem : elems) {
                        if (!selectedItem.getFileName().equals("..")) {
                            // Items are downloaded one after another on this single thread, each
                            // with its own progress window.
                            downloadFileOrDirectory(selectedItem);
                        } else {
                            printMSG(RL + " directory .. ignored!", DEB);
                        }
                    }
                } else {
                    printMSG("Please select a " + RL.toLowerCase()
                            + " file to " + type + "!", ERR);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }//GEN-LAST:event_btnDownloadActionPerformed

    /**
     * Works on the event thread, one selected entry at a time. java.io.File.delete removes a
     * folder only when it is empty, so a folder that still holds files lands in the error branch.
     */
    private void localDeleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_localDeleteButtonActionPerformed
        String RL = "Local";
        List<MyLocalFile> elems = localList.getSelectedValuesList();
        if (!elems.isEmpty()) {
            for (MyLocalFile selectedItem : elems) {
                if (!selectedItem.getFileName().equals("..")) {
                    // Only a successful delete triggers a relist; elems is a separate list, so
                    // refilling the model does not disturb this loop.
                    if (selectedItem.getFile().delete()) {
                        printMSG(RL + " file " + selectedItem.getFileName() + " deleted", OUT);
                        localLS();
                    } else {
                        printMSG(RL + " file " + selectedItem.getFileName() + " could not be deleted", ERR);
                    }
                } else {
                    printMSG(RL + " directory .. ignored!", DEB);
                }
            }
        } else {
            printMSG("Please select a " + RL.toLowerCase() + " file to delete!", ERR);
        }
    }//GEN-LAST:event_localDeleteButtonActionPerformed

    /**
     * Removes each selected name relative to the remote working directory. The finally block
     * relists after every attempt, whether it worked or failed.
     */
    private void remoteDeleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_remoteDeleteButtonActionPerformed
        String RL = "Remote";
        List<MyRemoteFile> elems = remoteList.getSelectedValuesList();
        if (!elems.isEmpty()) {
            for (MyRemoteFile selectedItem : elems) {
                if (!selectedItem.getFileName().equals("..")) {
                    try {
                        client.rm(selectedItem.getFileName());
                        printMSG(RL + " file " + selectedItem.getFileName() + " deleted", OUT);
                    } catch (IOException ex) {
                        printMSG(RL + " file " + selectedItem.getFileName() + " could not be deleted", ERR);
                    } finally {
                        remoteLS();
                    }
                } else {
                    printMSG(RL + " directory .. ignored!", DEB);
                }
            }
        } else {
            printMSG("Please select a " + RL.toLowerCase() + " file to delete!", ERR);
        }
    }//GEN-LAST:event_remoteDeleteButtonActionPerformed

    /**
     * Same threading as download: the selection is read on a new thread and each item is uploaded
     * in turn.
     */
    private void btnUploadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUploadActionPerformed

        Runnable r = new Runnable() {

            @Override
            public void run() {
                String type = "upload";
                String RL = "Local";
                List<MyLocalFile> elems = localList.getSelectedValuesList();
                if (!elems.isEmpty()) {
                    for (MyLocalFile selectedItem : elems) {
                        if (!selectedItem.getFileName().equals("..")) {
                            // DnD false: the item is sent by its bare name, which the client
                            // resolves against its local working directory, the folder shown in
                            // localList.
                            uploadFileOrDirectory(selectedItem, false);
                        } else {
                            printMSG(RL + " directory .. ignored!", DEB);
                        }
                    }
                } else {
                    printMSG("Please select a " + RL.toLowerCase() + " file to " + type + "!", ERR);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }//GEN-LAST:event_btnUploadActionPerformed

    /**
     * Double-clicking a remote folder enters it, including the ".." entry; double-clicking a file
     * only logs a debug message.
     */
    private void remoteListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_remoteListMouseClicked
        if (evt.getClickCount() == 2) {
            MyRemoteFile msf = (MyRemoteFile) remoteList.getSelectedValue();
            if (msf.getFile().isDirectory()) {
                try {
                    // The absolute path is used so the cd does not depend on the current remote
                    // directory; the finally block relists even after a failed cd, so the list
                    // shows wherever pwd ended up.
                    client.cd(msf.getFile().getAbsolutePath());
                } catch (IOException ex) {
                    printMSG("Remote cd command failure: " + ex.getMessage(), ERR);
                } finally {
                    remoteLS();
                }
            } else {
                printMSG("Double click on a remote file : not implemented yet!", DEB);
            }
        }
    }//GEN-LAST:event_remoteListMouseClicked

    /**
     * Local browsing has no field of its own: lcd changes the SFTP client's local working
     * directory, which localLS then reads back through lpwd.
     */
    private void localListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_localListMouseClicked
        if (evt.getClickCount() == 2) {
            MyLocalFile mlf = (MyLocalFile) localList.getSelectedValue();
            if (mlf.getFile().isDirectory()) {
                try {
                    client.lcd(mlf.getFile().getAbsolutePath());
                } catch (IOException ex) {
                    printMSG("Local cd command failure: " + ex.getMessage(), ERR);
                } finally {
                    localLS();
                }
            } else {
                printMSG("Double click on a local file : not implemented yet!", DEB);
            }
        }
    }//GEN-LAST:event_localListMouseClicked

    /**
     * Re-reads the remote working directory; needed after changes made outside this dialog.
     */
    private void remoteRefreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_remoteRefreshButtonActionPerformed
        remoteLS();
    }//GEN-LAST:event_remoteRefreshButtonActionPerformed

    /**
     * Re-reads the local working directory into localList.
     */
    private void localRefreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_localRefreshButtonActionPerformed
        localLS();
    }//GEN-LAST:event_localRefreshButtonActionPerformed

    /**
     * KeyEvent.VK_ENTER equals '\n', the character keyTyped reports for Enter, so other typed keys
     * only edit the text.
     */
    private void localPathTextFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_localPathTextFieldKeyTyped
        char c = evt.getKeyChar();
        if (c == KeyEvent.VK_ENTER) {
            try {
                // The typed text is passed to lcd as it stands; the finally relist also resets the
                // field to the real lpwd after a failure.
                client.lcd(localPathTextField.getText());
            } catch (IOException ex) {
                printMSG("Local cd command failure: " + ex.getMessage(), ERR);
            } finally {
                localLS();
            }
        }
    }//GEN-LAST:event_localPathTextFieldKeyTyped

    /**
     * Remote twin of the local path field: Enter sends cd with the typed text, and the relist
     * rewrites the field with pwd.
     */
    private void remotePathTextFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_remotePathTextFieldKeyTyped
        char c = evt.getKeyChar();
        if (c == KeyEvent.VK_ENTER) {
            try {
                client.cd(remotePathTextField.getText());
            } catch (IOException ex) {
                printMSG("Remote cd command failure: " + ex.getMessage(), ERR);
            } finally {
                remoteLS();
            }
        }
    }//GEN-LAST:event_remotePathTextFieldKeyTyped

    private void localMkDirButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_localMkDirButtonActionPerformed
        String RL = "Local";
        String newDir = getNewDirName();
        if (newDir != null) {
            try {
                // The new path is built from the local working directory, for example "/home/u" +
                // "/" + "docs" gives "/home/u/docs". Files.createDirectory fails if the name
                // already exists or its parent is missing, and that failure is reported in the
                // catch below.
                Files.createDirectory(fs.getPath(client.lpwd() + "/" + newDir));
            } catch (IOException ex) {
                printMSG(RL + " directory " + newDir + " could not be created: " + ex.getMessage(), ERR);
            } finally {
                localLS();
            }
        } else {
            // A null name means the prompt was cancelled or left empty, and getNewDirName has
            // already reported which one.
            printMSG(RL + " directory could not be created", ERR);
        }
    }//GEN-LAST:event_localMkDirButtonActionPerformed

    private void remoteMkDirButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_remoteMkDirButtonActionPerformed
        String RL = "Remote";
        String newDir = getNewDirName();
        if (newDir != null) {

            try {
                // The name is sent as typed, so it is taken relative to the remote working
                // directory unless it starts with "/".
                client.mkdir(newDir);
            } catch (IOException ex) {
                printMSG(RL + " directory " + newDir + " could not be created: " + ex.getMessage(), ERR);
            } finally {
                remoteLS();
            }
        } else {
            printMSG(RL + " directory could not be created", ERR);
        }
    }//GEN-LAST:event_remoteMkDirButtonActionPerformed

    /**
     * Asks for a new name once for each selected entry, so renaming three entries opens three
     * prompts in turn.
     */
    private void localRenameButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_localRenameButtonActionPerformed
        String RL = "Local";
        List<MyLocalFile> elems = localList.getSelectedValuesList();
        if (!elems.isEmpty()) {
            for (MyLocalFile selectedItem : elems) {
                if (!selectedItem.getFileName().equals("..")) {
                    String newName = getRenamedFileName(selectedItem.getFileName());
                    if (newName != null) {
                        try {
                            // The target stays in the same parent folder, for example
                            // "/home/u/a.txt" renamed to "b.txt" becomes "/home/u/b.txt".
                            // Files.move without options fails if the target already exists.
                            Path renamedPath = Files.move(fs.getPath(selectedItem.getFile().getAbsolutePath()), fs.getPath(selectedItem.getFile().getParent() + "/" + newName));
                            // The moved path is checked for its type only to pick the wording of
                            // the message.
                            if (renamedPath.toFile().isFile()) {
                                printMSG(RL + " file " + selectedItem.getFileName() + " has been renamed to " + newName, OUT);
                            } else if (renamedPath.toFile().isDirectory()) {
                                printMSG(RL + " directory " + selectedItem.getFileName() + " has been renamed to " + newName, OUT);
                            } else {
                                printMSG(RL + " file " + selectedItem.getFileName() + " is not a regular file or directory.", ERR);
                            }
                        } catch (IOException ex) {
                            printMSG(RL + " file " + selectedItem.getFileName() + " could not be renamed: " + ex.getMessage(), ERR);
                        } finally {
                            localLS();
                        }
                    } else {
                        printMSG(RL + " file " + selectedItem.getFileName() + " could not be renamed", ERR);
                    }
                } else {
                    printMSG(RL + " directory .. ignored!", DEB);
                }
            }
        } else {
            printMSG("Please select a " + RL.toLowerCase() + " file to rename!", ERR);
        }
    }//GEN-LAST:event_localRenameButtonActionPerformed

    /**
     * Remote twin of local rename: both names are relative to the remote working directory, and
     * the list is refreshed after every attempt.
     */
    private void remoteRenameButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_remoteRenameButtonActionPerformed
        String RL = "Remote";
        List<MyRemoteFile> elems = remoteList.getSelectedValuesList();
        if (!elems.isEmpty()) {
            for (MyRemoteFile selectedItem : elems) {
                if (!selectedItem.getFileName().equals("..")) {
                    String newName = getRenamedFileName(selectedItem.getFileName());
                    if (newName != null) {
                        try {
                            client.rename(selectedItem.getFileName(), newName);
                            printMSG(RL + " file " + selectedItem.getFileName() + " has been renamed to " + newName, OUT);
                        } catch (IOException ex) {
                            // This failure goes to java.util.logging at SEVERE, not through
                            // printMSG, so it does not appear in the message displayer.
                            Logger.getLogger(GARDERO.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            remoteLS();
                        }
                    } else {
                        printMSG(RL + " file " + selectedItem.getFileName() + " could not be renamed", ERR);
                    }
                } else {
                    printMSG(RL + " directory .. ignored!", DEB);
                }
            }
        } else {
            printMSG("Please select a " + RL.toLowerCase() + " file to rename!", ERR);
        }
    }//GEN-LAST:event_remoteRenameButtonActionPerformed

    /**
     * Does a list of files on remote SSHD. Modifies the remote JList.
     */
    private void remoteLS() {
        // The model is cleared first, so if ls throws, the list stays empty apart from whatever a
        // recursive relist below adds.
        try {
            remoteListModel.clear();
            // The list is raw, so each element is cast to SftpFile when read.
            List li = client.ls();
            Iterator i = li.iterator();
            long remoteTotalFileSize = 0;
            while (i.hasNext()) {
                SftpFile x = (SftpFile) i.next();
                // "." is always dropped; ".." is checked before the hidden-name test, so it stays
                // even though it starts with a dot.
                if (!x.getFilename().equals(".")) {
                    if (x.getFilename().equals("..")) {
                        remoteListModel.add(new MyRemoteFile(x));
                    } else if (x.getFilename().startsWith(".") && skipHiddenFiles) {
                        continue;
                    } else {
                        MyRemoteFile mrf = new MyRemoteFile(x);
                        remoteListModel.add(mrf);
                        // Only regular files add to the total, so folders count as zero; for
                        // example, two files of 1024 bytes give 2048.
                        if (mrf.getFile().isFile()) {
                            remoteTotalFileSize += mrf.getSize();
                        }
                    }
                }
            }
            // Formats the total in readable units, for example 2048 becomes "2 KB".
            remoteTotalSizeLabel.setText(FileUtils.byteCountToDisplaySize(remoteTotalFileSize));
        } catch (IOException ex) {
            // The server refused to list this folder, so the client moves one cd up to its parent
            // and lists again. Each refused level climbs one more step, until cd stays put (root).
            if (ex.getMessage().equals("Permission denied")) {
                // The folder is saved before cd ".." so the finally block can tell whether the cd
                // moved; at the root it stays put, and the recursion stops there.
                String deniedFolder = client.pwd();
                printMSG("Could not read remote folder "
                        + "\"" + client.pwd() + "\": Permission denied", ERR);
                try {
                    client.cd("..");
                } catch (IOException ex1) {
                    printMSG("Remote cd command failure: "
                            + ex1.getMessage(), ERR);
                } finally {
                    if (!client.pwd().equals(deniedFolder)) {
                        remoteLS();
                    }
                }
            } else {
                printMSG("Remote ls command failure: "
                        + ex.getMessage(), ERR);
            }
        }
        // Runs after any recursive relist too, so in that case the outer call writes the same pwd
        // again.
        remotePathTextField.setText(client.pwd());
        remoteList.setSelectedIndex(0);
        // pack re-fits the dialog to the new list contents; repaint redraws it.
        pack();
        repaint();
    }

    /**
     * Does a list of files on local filesystem.
     */
    private void localLS() {
        // Unlike remoteLS, the local side lists through java.nio; the directory stream never
        // returns "." or "..", so the parent entry is added by hand below.
        localListModel.clear();
        Path pwd = fs.getPath(client.lpwd());
        File folder = new File(client.lpwd());
        // An unreadable folder is never opened; the else branch moves up instead.
        if (pwd.toFile().canRead()) {
            // try-with-resources closes the stream even when iteration throws.
            try (DirectoryStream<Path> listOfFiles = Files.newDirectoryStream(pwd)) {
                // Collapses a doubled slash at the root: "/" + "/.." gives "//..", which becomes
                // "/..".
                String pathToParent = (client.lpwd() + "/..").replaceAll("//", "/");
                localListModel.add(new MyLocalFile(fs.getPath(pathToParent)));
                if (listOfFiles != null) {
                    long localTotalFileSize = 0;
                    for (Path path : listOfFiles) {

                        // Hidden local entries are skipped before a model entry is made, so they
                        // add nothing to the size total either.
                        if (path.getFileName().toString().startsWith(".") && skipHiddenFiles) {
                            continue;
                        }
                        MyLocalFile mlf = new MyLocalFile(path);
                        localListModel.add(mlf);
                        if (mlf.getFile().isFile()) {
                            localTotalFileSize += mlf.getSize();
                        }
                    }
                    if (localTotalFileSize >= 0) {
                        localTotalSizeLabel.setText(FileUtils.byteCountToDisplaySize(localTotalFileSize));
                    } else {
                        localTotalSizeLabel.setText("");
                    }
                }
            } catch (IOException ex) {
                printMSG("Could not list local folder "
                        + "\"" + folder + "\": " + ex.getMessage(), ERR);
            }
        } else {
            // Climbs one level and relists, for example unreadable "/a/b" moves to "/a", and
            // repeats while each level stays unreadable.
            try {
                printMSG("Could not read local folder "
                        + "\"" + folder + "\": Permission denied", ERR);
                client.lcd(folder.getParent());
                localLS();
            } catch (IOException ex) {
                printMSG("Local cd command failure: "
                        + ex.getMessage(), ERR);
            }
        }
        // After a recursive relist the outer call repeats these steps with the same lpwd.
        localPathTextField.setText(client.lpwd());
        localList.setSelectedIndex(0);
        pack();
        repaint();
    }

    /**
     * Deletes a remote file that is only partially transfered from local
     * location.
     *
     * @param pwd folder where file transfer is interrupted.
     * @param selectedItem selected file to be deleted.
     */
    private void nonCompleteRemoteFileDelete(String pwd, MyLocalFile selectedItem) {
        // pwd is the remote folder where the upload started, captured before the transfer, so
        // cleanup still targets it if the user has browsed elsewhere meanwhile. The first remote
        // entry whose name equals the local name is the one that gets deleted.
        try {
            MyRemoteFile mrf = null;
            List li = client.ls(pwd);
            Iterator i = li.iterator();
            while (i.hasNext()) {
                SftpFile x = (SftpFile) i.next();
                if (x.getFilename().equals(selectedItem.getFileName())) {
                    mrf = new MyRemoteFile(x);
                    break;
                }
            }
            if (mrf != null) {
                // The deletion goes through the MyRemoteFile wrapper; it runs only if a matching
                // name was found.
                mrf.getFile().delete();
                printMSG("Remote partial part of local file " + selectedItem.getFileName() + " was deleted!", DEB);
            }
        } catch (IOException ex1) {
            printMSG("Could not delete partial file: " + selectedItem.getFileName()
                    + "(" + ex1.getMessage() + ")", ERR);
        }
    }

    /*
     Deletes local file that is only partially transfered from remote location
    
     @param lpwd local pwd where file is located
     @param selectedItem file name to be deleted
     */
    private void nonCompleteLocalFileDelete(String lpwd, MyRemoteFile selectedItem) {
        // lpwd was captured when the download started, for example "/home/u" and "data.bin" give
        // "/home/u/data.bin".
        String fileName = lpwd + "/" + selectedItem.getFileName();
        MyLocalFile mlf = new MyLocalFile(fs.getPath(fileName));
        // The existence check means nothing is deleted or logged when no partial local file was
        // created.
        if (mlf.getFile().exists()) {
            mlf.getFile().delete();
            printMSG("Local partial part of remote file " + selectedItem.getFileName() + " was deleted!", DEB);
        }
    }

    /**
     * Prints messages through the message displayer, or on the console if
     * there is none.
     *
     * @param MSG message to be printed.
     * @param type ERR, OUT, DEB or GEN
     */
    private void printMSG(String MSG, int type) {
        // May be called from transfer and drop threads as well as the event thread. Without a
        // displayer, only ERR goes to stderr; OUT, DEB, GEN and unknown kinds all go to stdout.
        switch (type) {
            case ERR:
                if (messageDisplayer != null) {
                    messageDisplayer.printERR(MSG);
                } else {
                    System.err.println(MSG);
                }
                break;
            case OUT:
                if (messageDisplayer != null) {
                    messageDisplayer.printOUT(MSG);
                } else {
                    System.out.println(MSG);
                }
                break;
            case DEB:
                if (messageDisplayer != null) {
                    messageDisplayer.printDEB(MSG);
                } else {
                    System.out.println(MSG);
                }
                break;
            default:
                if (messageDisplayer != null) {
                    messageDisplayer.printGEN(MSG);
                } else {
                    System.out.println(MSG);
                }
                break;
        }
    }

    /**
     * Disconnects from remote host and disposes this GUI.
     */
    public final void disconnect() {
        // The null and isConnected checks let this run after a failed connect as well as a
        // successful one.
        if (ssh != null) {
            if (ssh.isConnected()) {
                ssh.disconnect();
            }
        }
        // The dialog is disposed whether or not a connection existed.
        this.dispose();
    }

    /**
     * Upload file/folder from local to remote machine
     *
     * @param selectedItem
     * @param DnD boolean. True is DnD method used.
     */
    private void uploadFileOrDirectory(MyLocalFile selectedItem, boolean DnD) {
        String type = "upload";
        String RL = "Local";
        // Captured before the transfer so a cancelled or failed upload cleans up in the folder it
        // was sent to, even if the user has browsed away since.
        String pwd = client.pwd();
        // Stays null if the failure comes before a progress window exists; the IOException handler
        // checks for that.
        GuiFileTransferProgress ftp = null;
        try {
            // A regular file is sent with put; anything else, in practice a folder, goes through
            // copyLocalDirectory with the same progress object.
            if (selectedItem.getFile().isFile()) {
                ftp = new GuiFileTransferProgress(type, messageDisplayer);
                if (DnD) {
                    // Dropped items may lie anywhere, so the full canonical path is read while the
                    // remote name is just the file name.
                    client.put(selectedItem.getFile().getCanonicalPath(), selectedItem.getFileName(), ftp);
                } else {
                    client.put(selectedItem.getFileName(), ftp);
                }
                printMSG(RL + " file " + selectedItem.getFileName() + " has been " + type + "ed", OUT);
                // Listed on the Swing thread, one listing at a time, since transfers may end together.
                EventQueue.invokeLater(this::remoteLS);
            } else {
                ftp = new GuiFileTransferProgress(type, messageDisplayer);
                boolean recurse = true;
                boolean sync = false;
                boolean commit = true;

                if (DnD) {
                    client.copyLocalDirectory(selectedItem.getFile().getCanonicalPath(), "", recurse, sync, commit, ftp);
                } else {
                    client.copyLocalDirectory(selectedItem.getFileName(), "", recurse, sync, commit, ftp);
                }
                printMSG(RL + " folder " + selectedItem.getFileName() + " has been " + type + "ed", OUT);
                EventQueue.invokeLater(this::remoteLS);
            }
        } catch (TransferCancelledException ex) {
            // transfer cancelled!
            printMSG(RL + " file " + selectedItem.getFileName() + " " + type + " has been cancelled", ERR);
            // On cancel the remote entry with this name is removed from the starting folder;
            // unlike the IOException path, the progress window is not closed here.
            nonCompleteRemoteFileDelete(pwd, selectedItem);
        } catch (IOException ex) {
            printMSG("File " + type + " failure: " + ex.getMessage(), ERR);
            // On an I/O error the progress window is closed here, and then the partial remote copy
            // is removed. A transfer that failed before it started left none, so a remote file of
            // that name is kept.
            if (ftp != null) {
                ftp.closeGUI();
                if (ftp.isStarted()) {
                    nonCompleteRemoteFileDelete(pwd, selectedItem);
                }
            }
        }
    }

    /**
     * Download remote file/folder to local machine
     *
     * @param selectedItem
     */
    private void downloadFileOrDirectory(MyRemoteFile selectedItem) {
        // lpwd is captured first so cleanup uses the folder the download started in.
        String type = "download";
        String RL = "Remote";
        String lpwd = client.lpwd();
        GuiFileTransferProgress ftp = null;
        try {
            if (selectedItem.getFile().isFile()) {
                ftp = new GuiFileTransferProgress(type, messageDisplayer);
                // The remote name is relative to the remote working directory, and the file is
                // written under the client's local working directory.
                client.get(selectedItem.getFileName(), ftp);
                printMSG(RL + " file " + selectedItem.getFileName() + " has been " + type + "ed", OUT);
                EventQueue.invokeLater(this::localLS);
            } else {
                ftp = new GuiFileTransferProgress(type, messageDisplayer);
                boolean recurse = true;
                boolean sync = false;
                boolean commit = true;
                // The remote folder is copied into lpwd as it was when the download began.
                client.copyRemoteDirectory(selectedItem.getFileName(), lpwd, recurse, sync, commit, ftp);
                printMSG(RL + " folder " + selectedItem.getFileName() + " has been " + type + "ed", OUT);
                EventQueue.invokeLater(this::localLS);
            }
        } catch (TransferCancelledException ex) {
            // transfer cancelled!
            printMSG(RL + " file " + selectedItem.getFileName() + " " + type + " has been cancelled", ERR);
            // On cancel, any partial local copy with the same name in that starting folder is
            // removed.
            nonCompleteLocalFileDelete(lpwd, selectedItem);
        } catch (IOException ex) {
            printMSG("File " + type + " failure: " + ex.getMessage(), ERR);
            if (ftp != null) {
                ftp.closeGUI();
            }
            // Unlike upload, the local copy is removed after any I/O failure, whether the transfer
            // started or not; the delete helper checks that the file exists.
            nonCompleteLocalFileDelete(lpwd, selectedItem);
        }

    }

    /**
     * Returns list model element's new name
     *
     * @param initVal
     * @return new name, or null if cancelled or empty
     */
    private String getRenamedFileName(String initVal) {
        // Prefilled with the current name. With no choice list this dialog returns the typed text
        // or null, hence the cast from Object.
        String response = (String) JOptionPane.showInputDialog(this,
                "New file or directory name",
                "Rename file or directory",
                JOptionPane.QUESTION_MESSAGE, null, null, initVal);
        // Cancel gives null and an empty answer gives "", and both return null; a name made only
        // of spaces is accepted.
        if (response != null) {
            if (!response.equals("")) {
                printMSG("response: " + response, DEB);
                return response;
            } else {
                printMSG("Rename error: empty filename string!", ERR);
                return null;
            }
        } else {
            printMSG("Rename canceled by user", ERR);
            return null;
        }
    }

    /**
     * Returns new directory name
     *
     * @return new directory name, or null if cancelled or empty
     */
    private String getNewDirName() {
        // Same checks as the rename prompt but with no starting value; callers treat null as
        // already reported.
        String response = JOptionPane.showInputDialog(this,
                "Directory name",
                "Make directory relative to current path",
                JOptionPane.QUESTION_MESSAGE);
        if (response != null) {
            if (!response.equals("")) {
                printMSG("New directory name to be created: " + response, DEB);
                return response;
            } else {
                printMSG("Mkdir error: empty filename string!", ERR);
                return null;
            }
        } else {
            printMSG("Mkdir canceled by user", ERR);
            return null;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnDownload;
    private javax.swing.JButton btnUpload;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JButton localDeleteButton;
    /**
     * A raw JList, so getSelectedValuesList and getSelectedValue return elements that the handlers
     * use as MyLocalFile without a check.
     */
    private javax.swing.JList localList;
    private javax.swing.JButton localMkDirButton;
    private javax.swing.JPanel localPanel;
    private javax.swing.JLabel localPathLabel;
    private javax.swing.JTextField localPathTextField;
    private javax.swing.JButton localRefreshButton;
    private javax.swing.JButton localRenameButton;
    private javax.swing.JLabel localTotalSizeLabel;
    private javax.swing.JPanel middlePanel;
    private javax.swing.JButton remoteDeleteButton;
    /**
     * A raw JList whose elements the handlers use as MyRemoteFile; remoteLS fills it only with
     * that type.
     */
    private javax.swing.JList remoteList;
    private javax.swing.JButton remoteMkDirButton;
    private javax.swing.JPanel remotePanel;
    private javax.swing.JLabel remotePathLabel;
    private javax.swing.JTextField remotePathTextField;
    private javax.swing.JButton remoteRefreshButton;
    private javax.swing.JButton remoteRenameButton;
    private javax.swing.JLabel remoteTotalSizeLabel;
    // End of variables declaration//GEN-END:variables

}
