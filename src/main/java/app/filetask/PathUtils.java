package app.filetask;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/// 路径处理工具类
public class PathUtils {
	public static String joinPath(List<String> splittedPath, int endIndex) {
		StringBuffer buf = new StringBuffer();

		if ("/".equals(splittedPath.get(0))) {
			buf.append(splittedPath.get(0));
		} else {
			buf.append(splittedPath.get(0)).append("://");
		}


		for (int i = 1; i <= endIndex; i++) {
			if (i > 1) {
				buf.append("/");
			}

			buf.append(splittedPath.get(i));
		}

		return buf.toString();
	}

	public static List<String> normalizeAll(List<String> pathList) {
		List<String> normalizedList = new ArrayList<String>();
		for (String s : pathList) {
			s = FileUtils.normalizePath(s);
			normalizedList.add(s);
		}

		return normalizedList;
	}

	public static String findPrefixPath(List<String> originalPath, String newChildPath) {
		// Returns the first matching entry in list order; the match is textual, so "/a/b" also
		// matches "/a/bc". Returns null when nothing matches.
		for (String s : originalPath) {
			if (PathUtils.isPrefixOf(s, newChildPath)) {
				return s;
			}
		}

		return null;
	}

	public static String getFileName(String path){
    	if (!"/".equals(path)) {
    		List<String> paths = splitPath(path);
    		if(paths.size() != 0)
    			return paths.get(paths.size() - 1);
    	}
    	return path;
    }

	public static String getParentPath(String path) {
		// Cuts at the last occurrence of the name, so "/a/b/" gives "/a/", which is trimmed to
		// "/a"; "/" gives the empty string.
		int index = path.lastIndexOf(getFileName(path));
		path = path.substring(0, index);
		path = trimTrailingSlash(path);
		return path;
	}


	public static List<String> splitPath(String path) {
		List<String> paths = new ArrayList<String>();
		
		// A leading slash marks a local path: "/" goes first, then the non-empty segments, so
		// doubled slashes are dropped.
		if (path.startsWith("/")) {
			paths.add("/");
		}

		if (path.startsWith("/")) {
			String[] items = path.split("/");
			for (int i = 0; i < items.length; i++) {
				if (items[i].length() > 0) {
					paths.add(items[i]);
				}
			}
		} else if (path.indexOf("://") >= 0) {
			// For a scheme path the scheme goes first without "://", followed by its non-empty
			// segments.
			paths.add(path.substring(0, path.indexOf("://")));
			String extended = path.substring(path.indexOf("://") + "://".length(), path.length());
			String[] items = extended.split("/");
			for (int i = 0; i < items.length; i++) {
				if (items[i].length() > 0) {
					paths.add(items[i]);
				}
			}
		}

		return paths;
    }


	// not strictly a path util
	public static int mediaTypeFlags(List<String> files) {
		boolean hasAudio = false;
		boolean hasImage = false;
		boolean hasVideo = false;
		boolean hasDoc = false;
		boolean hasApk = false;
		boolean hasFile = false;
		
    	for (int i = 0; i < files.size(); i++) {
    		int flag = getMediaType(files.get(i));
    		if (flag == 4) {
    			hasAudio = true;
    			continue;
    		}
    		if (flag == 2) {
    			hasImage = true;
    			continue;
    		}
    		if (flag == 8) {
    			hasVideo = true;
    			continue;
    		}   
    		if (flag == 16) {
    			hasDoc = true;
    			continue;
    		}
    		if (flag == 32) {
    			hasApk = true;
    			continue;
    		}
    		
    		if (flag == 64) {
    			hasFile = true;
    			continue;
    		}
    	}

    	// Bit 1 is always set, so an empty list, or files of type 1 only, returns 1.
    	int flags = hasAudio ? 4 | 1 : 1;
    	flags = hasImage? flags | 2 : flags;
    	flags = hasVideo ? flags | 8 : flags;
    	flags = hasDoc ? flags | 0x10 : flags;
    	flags = hasApk ? flags | 0x20 : flags;
    	flags = hasFile ? flags | 0x40 : flags;
    	return flags;
	}




	public static boolean isPrefixOf(String parent, String child) {
		// Plain string prefix test, not aware of path segments.
		if(child.indexOf(parent) == 0) {
			return true;
		}

		return false;
	}

	public static String trimTrailingSlash(String path) {
		if (path == null) {
			return path;
		}

		if ("/".equals(path)) {
			return path;
		}

		if (path.length() >= 2 && path.charAt(path.length() - 1) == '/' && path.charAt(path.length() - 2) != '/') {
			return path.substring(0, path.length() - 1);
		}

		return path;
	}

	public static boolean isSdcardPath(String path) {
		// Only the "/sdcard" prefix counts, so "/mnt/sdcard" paths must go through
		// normalizeSdcardPath first; "/sdcard2" also matches.
		if (path.startsWith("/sdcard")) {
			return true;
		}

		return false;
	}

	public static String normalizeSdcardPath(String path) {
		if (path.startsWith("/mnt/sdcard")) {
			// "/mnt/sdcard/x" becomes "/sdcard/x".
			path = "/sdcard" + path.substring("/mnt/sdcard".length(), path.length());
		}

		return path;
	}
	
	public static int getMediaType(String path) {
		// Checks run in order and the first match wins; non-local paths, and local paths ending in
		// "/" that match no type, return 1.
		if (FileUtils.isLocalPath(path)) {
			if (FileTypeUtils.isAudio(path))
				return 4;
			if (FileTypeUtils.isImage(path))
				return 2;
			if (FileTypeUtils.isVideo(path))
				return 8;

            if (FileTypeUtils.isDocumentFile(path)
					|| FileTypeUtils.isTextFile(path)) {
                    return 16;
            }
            if (FileTypeUtils.isApkFile(path)) {
            	return 32;
            }
			if (!path.endsWith("/")) {
				return 64;
			}
		} 
		return 1;
	}
}
