/*
 * STAND-IN, not part of the product: a small SFTP server for trying and testing GARDERO on this
 * machine. All real work (SSH transport, authentication, SFTP, files on disk) is done by Apache
 * MINA SSHD; this class only configures it for the old algorithms that j2ssh 0.2.9 speaks.
 */
package gardero.stubs;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

/**
 * Listens on 127.0.0.1:port and serves folder as the remote root to one user, who logs in with
 * the password or with a key listed in the authorized_keys file.
 */
public class SftpStubServer {

    /** RSA host key, kept between starts so that a saved known_hosts entry stays valid. */
    public static final Path HOST_KEY = Paths.get("target", "stub-hostkey.ser");

    private final SshServer sshd;

    public SftpStubServer(int port, String user, String password, Path folder, Path authorizedKeys) {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);

        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(HOST_KEY);
        hostKey.setAlgorithm("RSA");
        sshd.setKeyPairProvider(hostKey);
        sshd.setSignatureFactories(List.of(BuiltinSignatures.rsa));
        sshd.setKeyExchangeFactories(List.of(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1)));
        sshd.setCipherFactories(List.of(BuiltinCiphers.tripledescbc, BuiltinCiphers.blowfishcbc));
        sshd.setMacFactories(List.of(BuiltinMacs.hmacsha1));

        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorizedKeys);
        sshd.setPublickeyAuthenticator((u, key, session) -> user.equals(u) && keys.authenticate(u, key, session));

        sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
        SftpSubsystemFactory sftp = new SftpSubsystemFactory();
        // j2ssh sends "mkdir /dir/" when it uploads a folder; a POSIX server takes the trailing
        // slash, MINA does not, so it is dropped here.
        sftp.setFileSystemAccessor(new SftpFileSystemAccessor() {
            @Override
            public Path resolveLocalFilePath(SftpSubsystemProxy subsystem, Path rootDir, String remotePath)
                    throws IOException {
                String path = remotePath.length() > 1 && remotePath.endsWith("/")
                        ? remotePath.substring(0, remotePath.length() - 1) : remotePath;
                return SftpFileSystemAccessor.super.resolveLocalFilePath(subsystem, rootDir, path);
            }
        });
        sshd.setSubsystemFactories(Collections.singletonList(sftp));
    }

    public void start() throws IOException {
        sshd.start();
    }

    public void stop() throws IOException {
        sshd.stop(true);
    }

    /** Arguments: port user password folder authorized_keys */
    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("Usage: SftpStubServer port user password folder authorized_keys");
            System.exit(2);
        }
        SftpStubServer server = new SftpStubServer(Integer.parseInt(args[0]), args[1], args[2],
                Paths.get(args[3]), Paths.get(args[4]));
        server.start();
        System.out.println("SFTP stand-in listening on 127.0.0.1:" + args[0] + ", serving " + args[3]);
        Thread.currentThread().join();
    }
}
