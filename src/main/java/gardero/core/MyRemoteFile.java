/*
 * Wraps a j2ssh SftpFile for remote listings, in the same way as the local wrapper. The attributes
 * are taken once in the constructor, and they supply the size and the list text. Instances sort by
 * file name.
 */
package gardero.core;

import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;

import org.apache.commons.io.FileUtils;

/**
 * Class that represents remote files.
 */
public class MyRemoteFile implements Comparable {
    private SftpFile file;
    private FileAttributes attr;
    public MyRemoteFile(SftpFile file) {
        this.file = file;
        this.attr = file.getAttributes();
    }

    public SftpFile getFile() {
        return file;
    }

    @Override
    public String toString() {
        if(file.isDirectory()) {
            return "[" + file.getFilename() + "]";
        } else {
            // Unlike the local wrapper, a remote file always shows its size.
            return file.getFilename()
                + " (" + FileUtils.byteCountToDisplaySize(getSize()) + ")";
        }
    }

    public long getSize() {
        return attr.getSize().longValue();
    }

    public FileAttributes getAttributes() {
        return attr;
    }

    public String getFileName() {
        return file.getFilename();
    }

    @Override
    public int compareTo(Object t) {
        /* Shortcut when comparing with itself */
        if(this == t) {
            return 0;
        } else {
            // Case-sensitive name ordering; the argument must be a MyRemoteFile.
            return getFileName().compareTo(((MyRemoteFile)t).getFileName());
        }
    }
}
