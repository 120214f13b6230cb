package app.filetask;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileProperties;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.smbj.common.SMBApiException;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.transport.TransportException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jcifs.smb.FileEntry;
import jcifs.smb.SmbException;

/**
 * All members are static, so every caller shares one session map and one class-level lock.
 */
public class SmbFileSystem {

    /**
     * Holds the parts of an smb URL that openSession needs to connect and authenticate. Only host,
     * domain, username and password are read there.
     */
    private static class ShareConnectionInfo {
        public String host = null;
        public String domain = null;
        public String username = null;
        public String password = null;
        public String path = null;
    }

    /**
     * The same map object as ConnectionCache.sessions, keyed by the prefix from buildSmbUrl, so
     * every path on one server with the same login reuses one authenticated tree.
     */
    private static Map<String, SmbTree> sessionCache = ConnectionCache.sessions;

    public static InputStream getFileInputStream(String path, long offset) {
        AppLog.e("SMB2", "call getFileInputStream, offset:" + offset);
        // A length of -1 asks getFileInputStreamWithLength to substitute the file size reported by
        // the server.
        return getFileInputStreamWithLength(path, offset, -1);
    }


    /**
     * Returns null instead of throwing. It does so when the offset lies past the end of the file,
     * and when resolving the share, reading attributes or opening the stream fails for any reason.
     */
    public static InputStream getFileInputStreamWithLength(String path, long offset, long length) {
        AppLog.e("SMB2", "call getFileInputStream, offset:" + offset);

        InputStream ins = null;

        try {

            String real_path = getRelativePath(path);
            final FileHandle share = getShare(path);

            Task currTask = Task.currentTask();
            final FileInfo fileInfo = share.getFileInformation(real_path);
            // An offset equal to the file size is allowed; only a larger one is reported to the
            // current task, if there is one, and rejected.
            if (offset > fileInfo.getFileSize()) {
                if (currTask != null) {
                    currTask.setResult(10,
                            new TaskResult.ErrorInfo("offset > filesize", null));
                }
                return null;
            }


            // For -1 the full file size is used, whatever the offset; any other length is passed
            // through unchanged.
            if (length == -1) {
                length = fileInfo.getFileSize();
            }

            ins = new SmbRangeInputStream(share, real_path, offset, length );

        } catch (Exception ex) {
            ex.printStackTrace();
            ins = null;
        }

        if (ins != null) {
            return ins;
        }


        return null;
    }

    public static String buildSmbUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        String username = FileUtils.getUsername(path);
        String password = FileUtils.getPassword(path);
        String domain = FileUtils.getDomain(path);
        String host = FileUtils.getHost(path);
        StringBuilder bl = new StringBuilder();
        bl.append("smb://");
        if (domain != null) {
            bl.append(domain).append(';');
        }
        bl.append(username);
        bl.append(':').append(FileUtils.urlEncode(password));
        bl.append('@').append(host).append('/');
        return bl.toString();
    }

    /**
     * The result depends on how deep path goes. A bare server URL or a URL without a share name
     * yields the share list from listShareRoot. A share root yields its unfiltered contents. A
     * file yields an empty list. A directory yields its filtered children. A cancelled task yields
     * null, and so does a failed share listing.
     */
    public static List<FsEntry> listFiles(String path, Filter filter) {
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }
        AppLog.e("SMB2", "call listFiles");

        String smbUrl = buildSmbUrl(path);

        List<FsEntry> fileList = new LinkedList<FsEntry>();
        try {
            // A path identical to the rebuilt prefix names the server itself, so its shares are
            // listed instead of a directory.
            if (path.equals(smbUrl)) {
                return listShareRoot(smbUrl);
            }

            String shareName = getShareName(path);


            if (TextUtils.isEmpty(shareName)) {
                return listShareRoot(smbUrl);
            }

            String sharePath = smbUrl + shareName + "/";
            AppLog.e("SMB", "path:" + hideCredentials(path) + ", sharePath:" + hideCredentials(sharePath));

            // The share root itself, with or without its trailing slash, goes to
            // listDirectoryContents, which applies neither the filter nor the cancellation check.
            if (path.equals(sharePath) || (path + "/").equals(sharePath)) {
                return listDirectoryContents(sharePath);
            }

            String real_path = path.substring(sharePath.length());
            real_path = toSmbPath(real_path);
            if (real_path.endsWith("\\")) {
                real_path = real_path.substring(0, real_path.length()-1);
            }

            AppLog.e("SMB", "path:" + hideCredentials(path) + ", real path:" + real_path);

            final FileHandle share = getShare(path);

            final FileInfo fileInfo = share.getFileInformation(real_path);
            AppLog.e("SMB", "属性！" + fileInfo );

            // The server returns attributes as a bit mask; converting it to an EnumSet lets the
            // directory bit be tested by name.
            Set<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(),
                    FileAttributes.class);
            if (!fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                AppLog.e("SMB", "不是目录！" + real_path);
                return Collections.emptyList();
            }


            // Opens the directory for listing and attribute reads only. It shares delete, write
            // and read access, so other clients holding the directory open do not block it.
            final DirectoryHandle dir = share.openDirectory(real_path, EnumSet.of(
                    AccessMask.FILE_LIST_DIRECTORY,
                    AccessMask.FILE_READ_ATTRIBUTES),
                    EnumSet.of(SMB2ShareAccess.FILE_SHARE_DELETE, SMB2ShareAccess.FILE_SHARE_WRITE, SMB2ShareAccess.FILE_SHARE_READ), SMB2CreateDisposition.FILE_OPEN);

            List<FileInfo> list;
            // The handle is closed in finally, so a failing list call still releases it before the
            // exception is wrapped below.
            try {
                list = dir.list();
            } finally {
                dir.close();
            }
            Task currTask = Task.currentTask();
            if (list != null) {
                for (FileInfo info : list) {
                    // The check runs before each entry. When the current task's
                    // resumeAfterDecision returns true, the method returns null rather than the
                    // entries gathered so far.
                    if (currTask != null && currTask.resumeAfterDecision()) {
                        return null;
                    }

                    if (info == null) {
                        continue;
                    }

                    // Child paths go below path, with or without its trailing slash.
                    SmbFileItem file = new SmbFileItem(info, (path.endsWith("/") ? path : path + "/") + info.getFileName());
                    if (!filter.accept(file))
                        continue;

                    fileList.add(file);
                }
            }
            // NtlmException is rethrown as it is so callers can tell a login failure apart; every
            // other Throwable, including Errors, becomes a FileSystemException.
            return fileList;
        } catch (NtlmException e) {

            throw e;
        } catch (Throwable e) {

            throw new FileSystemException(e);
        }
    }

    /**
     * Only logs; neither path nor parent is touched.
     */
    public static void adjustDestFileProperties(String path, FsEntry parent) {
        AppLog.e("SMB2", "call adjustDestFileProperites");
    }

    /**
     * Returns true after removing a directory, with its contents because rmdir is called with
     * true, or after removing a file. Returns false when the existence check fails or the server
     * answers with an SMBApiException, whatever its status. Transport and other exceptions become
     * FileSystemException.
     */
    public static boolean deleteFile(Context context, String path) {
        AppLog.e("SMB2", "call deleteFile");

        try {

            String real_path = getRelativePath(path);
            final FileHandle share = getShare(path);

            final FileInfo fileInfo = share.getFileInformation(real_path);

            Set<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(),
                    FileAttributes.class);

            // The attribute lookup decides which existence check and which removal call apply,
            // since shares treat folders and files through separate calls.
            if (fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                if (!share.folderExists(real_path)) {
                    AppLog.e("SMB", "文件夹不存在：" + hideCredentials(path));
                    return false;
                } else {
                    share.rmdir(real_path, true);
                    return true;
                }
            } else {
                if (share.fileExists(real_path)) {
                    share.rm(real_path);
                    return true;
                } else {
                    AppLog.e("SMB", "文件不存在：" + real_path);
                    return false;
                }
            }

        } catch(SMBApiException e) {
            final NtStatus status = e.getStatus();
            if (status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()) {

            } else if (status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue()) {

            } else {

            }

            // Every SMBApiException status, including the two not-found ones tested above, ends
            // here with false.
            return false;

        } catch(TransportException  e) {

            throw new FileSystemException(e);
        } catch(Exception e) {

            throw new FileSystemException(e);
        }
    }

    /**
     * Both paths are made relative, but only the source path picks the share. new_path is
     * therefore applied on the source's share, whatever share name newPath carries.
     */
    public static boolean renameFile(String path, String newPath) {
        AppLog.e("SMB2", "call renameFile");

        try {

            String real_path = getRelativePath(path);
            String new_path = getRelativePath(newPath);

            final FileHandle share = getShare(path);

            final FileInfo fileInfo = share.getFileInformation(real_path);

            Set<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(),
                    FileAttributes.class);

            // Confirms the source still exists as the kind its attributes report before renaming;
            // a missing source is reported as FileNotFoundException carrying the full path.
            if (fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                if (!share.folderExists(real_path)) {
                    AppLog.e("SMB", "文件夹不存在：" + hideCredentials(path));
                    throw new FileSystemException(new FileNotFoundException(path));
                }
            } else {
                if (!share.fileExists(real_path)) {
                    AppLog.e("SMB", "文件不存在：" + hideCredentials(path));
                    throw new FileSystemException(new FileNotFoundException(path));
                }
            }

            share.rename(real_path, new_path);
            return true;

        } catch(MalformedURLException ex) {

            throw new FileSystemException(ex);
        } catch(Exception ex) {
            throw new FileSystemException(ex);
        }
    }

    /**
     * Returns true only when something was created; an existing folder or file of the requested
     * kind gives false and is left untouched.
     */
    public static boolean createFile(String path, boolean bDirectory) {
        AppLog.e("SMB2", "call createFile");

        try {

            String real_path = getRelativePath(path);
            final FileHandle share = getShare(path);

            if (bDirectory) {
                if (!share.folderExists(real_path)) {
                    share.mkdir(real_path);
                    return true;
                }

                AppLog.e("SMB", "目录已经存在：" + real_path);
                return false;
            } else {

                if (!share.fileExists(real_path)) {
                    share.createFile(real_path);
                    return true;
                }

                AppLog.e("SMB", "文件已经存在：" + real_path);
                return false;
            }

        } catch(MalformedURLException ex) {
            throw new FileSystemException(ex);
        } catch(TransportException  e) {

            throw new FileSystemException(e);
        } catch(Exception e) {

            throw new FileSystemException(e);
        }
    }

    /**
     * The class lock makes the session-cache lookup, any new connection and login, and the share
     * connect happen for one path at a time. Two threads therefore cannot both create and cache a
     * session for the same prefix.
     */
    public static FileHandle getShare(String path) {
        synchronized (SmbFileSystem.class) {
            String shareName = getShareName(path);
            return (FileHandle) openSession(path).connectShare(shareName);
        }
    }

    /**
     * The stream writes starting at offset within the share-relative path; any failure while
     * resolving the share or creating the stream becomes FileSystemException.
     */
    public static OutputStream getFileOutputStream(String path, long offset) {
        AppLog.e("SMB2", "call getFileOutputStream, offset:" + offset);

        OutputStream outs = null;
        try {

            String real_path = getRelativePath(path);

            FileHandle share = getShare(path);


            outs = new SmbOutputStream(share, real_path, offset);
        } catch (Exception e) {

            throw new FileSystemException(e);
        }
        return outs;
    }

    /**
     * openSession either returns a tree or throws, so a non-empty path gives true or an exception;
     * only a null or empty path gives false. A login failure is logged with the app's auth-failure
     * message before being rethrown.
     */
    public static boolean isSmb2(String path) {
        boolean isSmb2 = false;
        if (!TextUtils.isEmpty(path)) {
            SmbTree tree = null;
            try {
                AppLog.e("SMB", "judge smb2 for:" + hideCredentials(path));
                tree = openSession(path);
            } catch (NtlmException e) {
                AppLog.e("SMB", FexApplication.getInstance().getResources().getString(R.string.ftp_user_authfail));

                throw e;
            }

            if (tree != null) {
                isSmb2 = true;
            }

            if(isSmb2) {
                AppLog.e("SMB", "支持SMB2！！！");
            }
        }


        return isSmb2;
    }

    /**
     * Like deleteFile, it relies on the attribute lookup first. An SMBApiException of any status
     * counts as not existing, while transport and other errors are thrown as FileSystemException.
     */
    public static boolean exists(String path) {
        AppLog.e("SMB2", "call exists");
        try {
            String real_path = getRelativePath(path);
            final FileHandle share = getShare(path);

            final FileInfo fileInfo = share.getFileInformation(real_path);

            Set<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(),
                    FileAttributes.class);


            if (fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                return share.folderExists(real_path);
            } else {
                return share.fileExists(real_path);
            }

        } catch(SMBApiException e) {
            final NtStatus status = e.getStatus();
            if (status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()) {

            } else if (status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue()) {

            } else {

            }

            return false;
        } catch(TransportException  e) {

            throw new FileSystemException(e);
        } catch(Exception e) {

            throw new FileSystemException(e);
        }
    }


    /**
     * Returns true both when the folder was created and when it already existed; only exceptions
     * signal failure.
     */
    public static boolean mkDirs(String path) {
        AppLog.e("SMB2", "call mkDirs");
        try {

            String real_path = getRelativePath(path);
            FileHandle share = getShare(path);


            if (!share.folderExists(real_path)) {
                share.mkdir(real_path);
            }
            return true;

        } catch(Exception e) {

            throw new FileSystemException(e);
        }
    }

    /**
     * Directories, and files that fileExists does not confirm, report 0 rather than an error.
     */
    public static long getFileLength(String path) {
        AppLog.e("SMB2", "call getFileLength");

        long length = 0;
        try {

            String real_path = getRelativePath(path);


            FileHandle share = getShare(path);


            final FileInfo fileInfo = share.getFileInformation(real_path);
            Set<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(),
                    FileAttributes.class);
            if (!fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)
                    && share.fileExists(real_path)) {

                length = fileInfo.getFileSize();
            }

            return length;

        } catch(TransportException  e) {

            throw new FileSystemException(e);
        } catch(Exception e) {

            throw new FileSystemException(e);
        }
    }

    public static boolean isDir(String path) {
        AppLog.e("SMB2", "call isDir");

        try {
            String real_path = getRelativePath(path);

            final FileHandle share = getShare(path);

            final FileInfo fileInfo = share.getFileInformation(real_path);
            Set<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(),
                    FileAttributes.class);

            return fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
        } catch(TransportException  e) {

            throw new FileSystemException(e);
        }
        catch(Exception ex) {

            throw new FileSystemException(ex);
        }
    }

    /**
     * Returns attribute-derived properties. For directories it also counts the immediate children:
     * subdirectories go to folderCount, and non-directory entries with the archive attribute go to
     * fileCount. Entries with neither attribute are counted nowhere. Only files get typeName File
     * and a size.
     */
    public static FileProperties getFileInfo(String path) {
        AppLog.e("SMB2", "call getFileInfo");

        FileProperties fi = null;
        try {

            String real_path = getRelativePath(path);

            FileProperties fexFile = new FileProperties(path);
            FileInfo fileInfo = null;
            Set<FileAttributes> fileAttributes = null;
            fi = fexFile;

            FileHandle share = getShare(path);


            final FileInfo info = share.getFileInformation(real_path);
            fileAttributes = EnumWithValue.EnumUtils.toEnumSet(info.getFileAttributes(), FileAttributes.class);
            fileInfo = info;


            fi.lastModified = fileInfo.getLastModifiedTime();
            fi.createTime = fileInfo.getCreatedTime();
            // Write permission is inferred solely from the read-only attribute, not from the
            // user's actual rights on the share.
            fi.canWrite = !fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_READONLY);
            fi.isHidden = fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_HIDDEN);
            fi.isDirectory = fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);

            if (fi.isDirectory) {
                final DirectoryHandle dir = share.openDirectory(real_path, EnumSet.of(
                        AccessMask.FILE_LIST_DIRECTORY,
                        AccessMask.FILE_READ_ATTRIBUTES),
                        EnumSet.of(SMB2ShareAccess.FILE_SHARE_DELETE, SMB2ShareAccess.FILE_SHARE_WRITE, SMB2ShareAccess.FILE_SHARE_READ), SMB2CreateDisposition.FILE_OPEN);
                List<FileInfo> list = dir.list();
                for (FileInfo file : list) {
                    Set<FileAttributes> attrs = EnumWithValue.EnumUtils.toEnumSet(file.getFileAttributes(),
                            FileAttributes.class);
                    if (attrs.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                        ++fi.folderCount;
                    } else if (attrs.contains(FileAttributes.FILE_ATTRIBUTE_ARCHIVE)) {
                        ++fi.fileCount;
                    }
                }

                dir.close();
                return fi;
            }

            fi.typeName = "File";
            fi.size = fileInfo.getFileSize();
            return fi;

        } catch(Exception ex) {

            throw new FileSystemException(ex);
        }
    }

    /**
     * Always writes from the start of the file, offset 0.
     */
    public static OutputStream getOutputStream(String path) {
        try {
            return getFileOutputStream(path, 0);
        } catch(Exception e) {

            throw new FileSystemException(e);
        }
    }

    /**
     * Returns null instead of throwing when resolving the share or reading attributes fails.
     */
    public static FsEntry getFileObject(String path) {
        AppLog.e("SMB2", "call getFileObject:" + hideCredentials(path));

        SmbFileItem file = null;
        try {

            String real_path = getRelativePath(path);
            // A null relative path means the URL names a share root, so a directory item is built
            // from the path alone without asking the server.
            if (real_path == null) {

                return new SmbFileItem(path, true);
            }


            FileHandle share = getShare(path);
            final FileInfo fileInfo = share.getFileInformation(real_path);

            file = new SmbFileItem(fileInfo, path);


            return file;
        } catch (TransportException ex) {

            ex.printStackTrace();
        } catch(Exception ex) {

            ex.printStackTrace();
        }

        return null;
    }

    private static String getShareName(String path) {
        String mShareName = null;
        StringBuilder bl = new StringBuilder(path);
        int marker = bl.indexOf("/", "smb://".length());

        String share_path = null;
        if (marker != -1) {
            share_path = bl.substring(marker);
            if ("/".equals(share_path)) {
                share_path = null;
            }
        }

        if (!TextUtils.isEmpty(share_path)) {
            String[] names = share_path.split("/");

            if (names.length == 0) {
                AppLog.e("SMB", "no find the share name!");
                return "";
            }

            for(int i=0;i<names.length;i++) {
                if (TextUtils.isEmpty(names[i]))
                    continue;
                else {
                    mShareName = names[i];
                    AppLog.e("SMB", "find the share name:" + mShareName);
                    break;
                }
            }

            if (mShareName == null) {
                AppLog.e("SMB", "no find the share name!");
                return "";
            }
        } else {

            AppLog.e("SMB", "no find the share name!");
            return "";
        }

        return mShareName;
    }

    /**
     * path receives everything from the first slash after the scheme, such as /docs/a.txt. A
     * missing domain is stored as ?, which openSession then passes on in the credentials.
     */
    private static ShareConnectionInfo parseSmbUrl(String path) {
        String username = FileUtils.getUsername(path);
        String password = FileUtils.getPassword(path);
        String domain = FileUtils.getDomain(path);
        String host = FileUtils.getHost(path);

        StringBuilder bl = new StringBuilder(path);
        int marker = bl.indexOf("/", "smb://".length());

        String share_path = null;
        if (marker != -1) {
            share_path = bl.substring(marker);
        }

        ShareConnectionInfo info = new ShareConnectionInfo();
        info.host = host;
        info.path = share_path;
        info.domain = domain == null ? "?" : domain;
        info.username = username;
        info.password = password;
        return info;
    }

    /**
     * SMB paths on a share use backslashes, so a/b.txt becomes a\b.txt.
     */
    private static String toSmbPath(String path) {
        return path.replace('/', '\\');
    }

    // Removes the user name and password of an smb url so it can be logged.
    private static String hideCredentials(String path) {
        if (path == null) {
            return null;
        }
        int hostStart = path.indexOf("://");
        if (hostStart == -1) {
            return path;
        }
        hostStart += 3;
        int hostEnd = path.indexOf('/', hostStart);
        int at = path.lastIndexOf('@', hostEnd == -1 ? path.length() : hostEnd);
        if (at < hostStart) {
            return path;
        }
        return path.substring(0, hostStart) + path.substring(at + 1);
    }

    /**
     * The path is first reduced to its connection prefix, so every file under one server and login
     * maps to the same cache key.
     */
    private static SmbTree openSession(String path) {
        path = SmbFileSystem.buildSmbUrl(path);
        ShareConnectionInfo info = parseSmbUrl(path);

        SmbTree tree = sessionCache.get(path);
        // A cached tree whose connection has dropped is ignored; the new tree stored below
        // replaces it under the same key.
        if (tree != null && !tree.getConnection().isConnected()) {
            AppLog.e("SMB", "close session due to connection exception");
            tree = null;
        }

        if (tree == null) {
            AppLog.e("SMB", "new create session");

            SmbConnector connector = new SmbConnector();
            Connection connection = null;
            IOException ioe = null;
            // up to three connection attempts
            for(int i=0;i<3;i++) {
                try {
                    connection = connector.connect(info.host);
                    break;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ioe = new IOException(ex);
                    AppLog.e("SMB", "重连接...:" + i);
                }
            }

            if (connection == null) {
                // rethrow lets the checked IOException escape a method that declares no checked
                // exceptions.
                throw rethrow(ioe);
            }

            AppLog.e("SMB", "成功连接协商！！！");

            // A missing password is sent as an empty char array rather than null.
            SmbCredentials credentials = new SmbCredentials(info.username, info.password == null ? new char[0] : info.password.toCharArray(), info.domain);

            try {
                // The tree is cached only after authentication succeeds, so a failed login leaves
                // nothing in the map for later calls to reuse.
                tree = new SmbTree(connection.authenticate(credentials));

                sessionCache.put(path, tree);
            } catch (NtlmException e) {
                AppLog.e("SMB", "但是登录失败！！！");
                throw e;
            }


            // The success event is reported only when a new session is created, not on cache hits.
            StatisticsManager.getInstance().reportEvent("SMB2","success");

            AppLog.e("smb2", "reportEvent");

        } else {
            AppLog.e("SMB", "get cached session");
        }

        return tree;
    }

    /**
     * Lists shares through the server-service RPC pipe over the session's tree. Only entries whose
     * type equals 8 become directory items, named by appending the share name to the prefix. A
     * non-zero winError, and any other failure except NtlmException, yields null instead of a
     * list. The pipe call is closed in finally in every case.
     */
    private static List<FsEntry> listShareRoot(String path) {
        List<FsEntry> list = null;
        if (!TextUtils.isEmpty(path)) {
            DcerpcCall call = null;

            try {
                SmbTree tree = openSession(path);

                String host = FileUtils.getHost(path);
                ShareListCall cmd = new ShareListCall(host);


                call = new SrvsvcPipeCall(host, tree);
                call.call(cmd);

                if (cmd.winError != 0) {
                    throw new SmbException(cmd.winError, true);
                }

                FileEntry[] entries = cmd.getShares();

                list = new ArrayList<FsEntry>();

                AppLog.e("SMB", "entry num:" + entries.length);

                for (FileEntry entry : entries) {
                    AppLog.e("SMB", "entry:" + entry.getType());
                    AppLog.e("SMB", "entry:" + entry.getName());
                    AppLog.e("SMB", "entry:" + entry);

                    if (entry.getType() == 8) {
                        list.add(new SmbFileItem(path + entry.getName(), true));
                    }
                }
            } catch (NtlmException ex) {
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();

                list = null;
            } finally {
                if (call != null) {
                    try {
                        call.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Lists the share root itself, since a null path is passed to list. path must end with /,
     * which sharePath from listFiles always does, so each child URL is path plus the file name.
     */
    private static List<FsEntry> listDirectoryContents(String path) {
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }

        FileHandle share = getShare(path);
        List<FileInfo> list = share.list((String)null);
        List<FsEntry> result = new ArrayList<FsEntry>(list.size());
        for (FileInfo e : list) {
            result.add(new SmbFileItem(e, path + e.getFileName()));
        }

        return result;
    }

    private static String getRelativePath(String path)
    {
        if (TextUtils.isEmpty(path)) {
            return null;
        }


        String smbUrl = buildSmbUrl(path);

        if (TextUtils.isEmpty(smbUrl)) {
            return null;
        }
        String shareName = getShareName(path);
        if (TextUtils.isEmpty(shareName)) {
            return null;
        }

        String sharePath = smbUrl + shareName + "/";

        String dirPath = path;
        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }

        if(dirPath.equals(sharePath)) {
            AppLog.e("SMB2", "no relative path!!");
            return null;
        }

        // This substring assumes path starts with sharePath. A URL whose user, password or domain
        // text differs from what buildSmbUrl rebuilds would be cut at the wrong place.
        String real_path = path.substring(sharePath.length());
        real_path = toSmbPath(real_path);
        if(real_path.endsWith("\\")) {
            real_path = real_path.substring(0, real_path.length() - 1);
        }

        AppLog.e("SMB2", "path:" + hideCredentials(path) + ", sharePath:" + hideCredentials(sharePath) + ", realPath:" + real_path);
        return real_path;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so no check happens at run time. The
        // RuntimeException return type lets callers write throw rethrow(x), which tells the
        // compiler the line never completes.
        throw (T) thrown;
    }
}
