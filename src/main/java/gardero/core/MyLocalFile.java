/*
 * Wraps a local path for file listings, reading its POSIX attributes once in the constructor. The
 * attributes give the size and the text shown in a list. When the attributes can't be read, or the
 * file system has no POSIX view, attr stays null. In that case getSize returns -1 and toString
 * leaves out the size. Instances sort by file name.
 */
package gardero.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;

import org.apache.commons.io.FileUtils;

/**
 * Class that represents local files.
 */
public class MyLocalFile implements Comparable {

    /**
     * Null when reading failed; getSize checks this before use.
     */
    private PosixFileAttributes attr;
    private File file;

    public MyLocalFile(Path path) {
        file = path.toFile();
        try {
            //POSIX attributes are available only on Unix-like systems
            attr = Files.readAttributes(path, PosixFileAttributes.class);
        }
        catch (IOException ex) {
            System.out.println("Could not access file attributes: "
                    + ex.getMessage());
            attr = null;
        }
        // non-POSIX file systems
        catch(UnsupportedOperationException ex) {
            attr = null;
        }
        catch (Exception ex) {
            // Any other failure prints its stack trace and also leaves the attributes null.
            ex.printStackTrace();
            attr = null;
        }
    }
    
    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        // A directory shows as "[name]" without a size; a file shows as, for example, "notes.txt
        // (2 KB)".
        if(getFile().isDirectory()) {
            return "[" + getFile().getName() + "]";
        } else {
            String sizeTxt;
            if(getSize() != -1) {
                sizeTxt = " (" + FileUtils.byteCountToDisplaySize(getSize()) + ")";
            } else {
                sizeTxt = "";
            }
            return getFile().getName() +  sizeTxt;
        }
    }

    public long getSize() {
        /* -1 when the attributes are unavailable */
        if(attr == null) {
            return -1L;
        } else {
            return attr.size();
        }
    }

    public PosixFileAttributes getAttributes() {
        return attr;
    }

    public String getFileName() {
        return file.getName();
    }

    @Override
    public int compareTo(Object t) {
        /* Shortcut when comparing with itself */
        if(this == t) {
            return 0;
        } else {
            // Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha". An argument
            // that is not a MyLocalFile throws ClassCastException.
            return getFileName().compareTo(((MyLocalFile)t).getFileName());  
        }
    }
}
