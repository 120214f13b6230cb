/*
 * Static helpers that run file operations on SMB paths. Every method other than toSmbUrl first
 * turns the app's path into an SMB URL, with toSmbUrl re-inserting encoded credentials, and then
 * works on an SmbFile. Most library failures are rethrown as FileSystemException, but
 * openInputStream swallows them and returns null. openInputStream and listFiles consult the
 * current Task, which can record an error result or stop a listing.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileExistException;
import com.pelvorix.fs.FileProperties;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import jcifs.Config;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

public class SmbFiles {
    static {
        // Registers the smb URL handler once, when the class loads, before any SmbFile is built.
        Config.registerSmbURLHandler();
    }

    /**
     * Offset 0 takes a plain SmbFileInputStream through openReadStream, and any other offset seeks
     * an SmbRandomAccessFile. A missing file or an offset past the end gives null. When a current
     * Task exists, an error result is recorded on it first, and the method still returns null.
     */
    public static InputStream openInputStream(String path, long offset) {
        if (offset != 0) {
            try {
                SmbFile smbFile = new SmbFile(toSmbUrl(path));
                Task st = Task.currentTask();
                if (!smbFile.exists()) {
                    if (st == null) {
                        return null;
                    }
                    st.setResult(2, new TaskResult.ErrorInfo(path, null));
                } else if (offset > smbFile.length()) {
                    if (st == null) {
                        return null;
                    }
                    st.setResult(10, new TaskResult.ErrorInfo("offset > filesize", null));
                } else {
                    SmbRandomAccessFile smbRandomAccessFile = new SmbRandomAccessFile(smbFile, "r");
                    if (offset != 0) {
                        smbRandomAccessFile.seek(offset);
                    }
                    return new SmbRandomAccessInputStream(smbRandomAccessFile, smbFile.length());
                }
            } catch (Exception e) {
                // failures yield no stream
            }
        } else {
            try {
                return openReadStream(path);
            } catch (Exception e) {
                // failures yield no stream
            }
        }
        return null;
    }

    public static String toSmbUrl(String path) {
        // Paths without '@' carry no credentials and are returned unchanged.
        if (path.indexOf("@") == -1) {
            return path;
        }
        String user = FileUtils.getUser(path);
        String pass = FileUtils.getPassword(path);
        String workgroup = FileUtils.getWorkgroup(path);
        // Credentials are stripped, then re-inserted at getCredentialIndex, each part encoded
        // through SmbUrlCodec, as "workgroup;user:pass@" or "user:pass@". An empty user leaves the
        // stripped path with no credentials.
        String newPath = FileUtils.stripCredentials(path);
        StringBuffer sb = new StringBuffer(newPath);
        if (!StringUtils.isEmpty((CharSequence) user)) {
            int uindex;
            String lusr;
            String lpass;
            if (workgroup == null) {
                uindex = FileUtils.getCredentialIndex(newPath);
                StringBuilder append = new StringBuilder().append(SmbUrlCodec.encode(user));
                // A null password drops the ':' part as well, e.g. user "bob" with no password and
                // no workgroup inserts "bob@".
                if (pass == null) {
                    lusr = "";
                } else {
                    lusr = ":" + SmbUrlCodec.encode(pass);
                }
                sb.insert(uindex, append.append(lusr).append("@").toString());
            } else {
                uindex = FileUtils.getCredentialIndex(newPath);
                StringBuilder append = new StringBuilder().append(SmbUrlCodec.encode(workgroup)).append(";").append(SmbUrlCodec.encode(user));
                if (pass == null) {
                    lpass = "";
                } else {
                    lpass = ":" + SmbUrlCodec.encode(pass);
                }
                sb.insert(uindex, append.append(lpass).append("@").toString());
            }
        }
        return sb.toString();
    }

    public static List<FsEntry> listFiles(String path, Filter filter) {
        LinkedList<FsEntry> files = new LinkedList<>();
        try {
            SmbFile smbFile = new SmbFile(toSmbUrl(path));
            if (smbFile.exists()) {
                if (!smbFile.isDirectory()) {
                    return null;
                }
                Task st = Task.currentTask();
                SmbFile[] fs = smbFile.listFiles();
                if (fs == null) {
                    return files;
                }
                for (SmbFile tmp : fs) {
                    // Checked before each child, so a listing stopped this way returns null rather
                    // than the partial list.
                    if (st != null && st.resumeAfterDecision()) {
                        return null;
                    }
                    if (tmp != null) {
                        SmbFileEntry entry = new SmbFileEntry(tmp, path + tmp.getName());
                        // The filter sees the fully built entry, with its type, size and flags
                        // already read.
                        if (filter.accept(entry)) {
                            files.add(entry);
                        }
                    }
                }
                return files;
            }
            return null;
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (Throwable e) {
            throw new FileSystemException(e);
        }
    }

    public static void setModifiedTime(String path, FsEntry entry) {
        try {
            // Copies the entry's last-modified time onto the file at path.
            new SmbFile(toSmbUrl(path)).setLastModified(entry.getLastModified());
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean deleteFile(Context context, String path) {
        try {
            SmbFile smbFile = new SmbFile(toSmbUrl(path));
            // Returns false only for a missing path; a failed delete surfaces as a
            // FileSystemException.
            if (!smbFile.exists()) {
                return false;
            }
            smbFile.delete();
            return true;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Either returns true or throws. A missing source throws a FileSystemException wrapping
     * FileNotFoundException, and an existing target throws FileExistException; both name the
     * source with credentials stripped.
     */
    public static boolean renameFile(String from, String to) {
        try {
            SmbFile fromSmb = new SmbFile(toSmbUrl(from));
            if (fromSmb.exists()) {
                SmbFile toSmb = new SmbFile(toSmbUrl(to));
                if (toSmb.exists()) {
                    throw new FileExistException(FileUtils.stripCredentials(from));
                }
                fromSmb.renameTo(toSmb);
                return true;
            }
            throw new FileSystemException(new FileNotFoundException(FileUtils.stripCredentials(from)));
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean create(String path, boolean isDirectory) {
        try {
            SmbFile smbFile = new SmbFile(toSmbUrl(path));
            // Anything already at path, file or folder, gives false without change whatever
            // isDirectory says. mkdir creates only the last level, unlike makeDirectories.
            if (isDirectory) {
                if (!smbFile.exists()) {
                    smbFile.mkdir();
                    return true;
                }
                return false;
            } else if (smbFile.exists()) {
                return false;
            } else {
                smbFile.createNewFile();
                return true;
            }
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static OutputStream openOutputStream(String path, long offset) {
        // Offset 0 opens a plain write stream; other offsets are handed to
        // SmbRandomAccessOutputStream.
        if (offset == 0) {
            return openWriteStream(path);
        }
        try {
            return new SmbRandomAccessOutputStream(new SmbFile(toSmbUrl(path)), offset);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean exists(String path) {
        try {
            return new SmbFile(toSmbUrl(path)).exists();
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Returns false only for a missing source. The target URL is forced to end with '/'.
     */
    public static boolean moveInto(String from, String to) {
        try {
            SmbFile fromSmb = new SmbFile(toSmbUrl(from));
            if (!fromSmb.exists()) {
                return false;
            }
            SmbFile toSmb;
            if (to.charAt(to.length() - 1) == '/') {
                toSmb = new SmbFile(toSmbUrl(to));
            } else {
                toSmb = new SmbFile(toSmbUrl(to + "/"));
            }
            // When the target exists, the source is renamed to a path built from
            // getParentPath(to), the target's name and the clock value. The old target is then
            // deleted, and the renamed source is moved into its place.
            if (toSmb.exists()) {
                // move the source aside under a temporary name before replacing the target
                SmbFile tmp = new SmbFile(toSmbUrl(FileUtils.getParentPath(to) + "/" + FileUtils.getFileName(to) + ((int) System.currentTimeMillis()) + "/"));
                fromSmb.renameTo(tmp);
                toSmb.delete();
                fromSmb = tmp;
            }
            fromSmb.renameTo(toSmb);
            return true;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean makeDirectories(String path) {
        try {
            SmbFile smbFile = new SmbFile(toSmbUrl(path));
            if (!smbFile.exists()) {
                // mkdirs creates every missing level; the result is true whether or not anything
                // was created.
                smbFile.mkdirs();
            }
            return true;
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    public static long getLength(String path) {
        try {
            SmbFile smbFile = new SmbFile(toSmbUrl(path));
            if (!smbFile.exists()) {
                // The message carries the path with credentials stripped and is wrapped into a
                // FileSystemException below; folders report length 0.
                throw new FileNotFoundException(FileUtils.stripCredentials(path));
            } else if (smbFile.isFile()) {
                return smbFile.length();
            } else {
                return 0;
            }
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (FileNotFoundException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean isDirectory(String path) {
        try {
            SmbFile smbFile = new SmbFile(toSmbUrl(path));
            // A missing path gives false instead of an exception.
            if (smbFile.exists()) {
                return smbFile.isDirectory();
            }
            return false;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static FileProperties getFileInfo(String path) {
        try {
            SmbFile file = new SmbFile(toSmbUrl(path));
            // Returns null for a missing path.
            if (!file.exists()) {
                return null;
            }
            FileProperties info = new FileProperties(path);
            info.isDirectory = file.isDirectory();
            if (info.isDirectory) {
                info.setSmbType(file.getType());
                // A folder is listed once to count its subfolders and files, which costs a server
                // listing; files record their size and the fixed type name "File".
                SmbFile[] files = file.listFiles();
                if (files != null) {
                    for (SmbFile tmp : files) {
                        if (tmp.isDirectory()) {
                            info.folderCount++;
                        } else {
                            info.fileCount++;
                        }
                    }
                }
            } else {
                info.typeName = "File";
                info.size = file.length();
            }
            info.lastModified = file.lastModified();
            info.createTime = file.createTime();
            info.canRead = file.canRead();
            info.canWrite = file.canWrite();
            info.isHidden = file.isHidden();
            return info;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (NullPointerException e) {
            throw new FileSystemException(e);
        }
    }

    public static InputStream openReadStream(String path) {
        try {
            return new SmbFileInputStream(toSmbUrl(path));
        } catch (Exception e) {
            // Only the message text of the failure is kept, not the exception itself.
            throw new FileSystemException(e.getMessage());
        }
    }

    public static OutputStream openWriteStream(String path) {
        try {
            return new SmbFileOutputStream(toSmbUrl(path));
        } catch (Exception e) {
            throw new FileSystemException(e.getMessage());
        }
    }

    public static FsEntry getFileEntry(String path) {
        try {
            // The entry keeps the caller's path, not the SMB URL built from it.
            return new SmbFileEntry(new SmbFile(toSmbUrl(path)), path);
        } catch (MalformedURLException e) {
            // Only a malformed URL gives null. Query failures are thrown by the entry constructor.
            e.printStackTrace();
            return null;
        }
    }
}
