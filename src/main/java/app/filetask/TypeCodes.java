/*
 * Maps paths to integer type codes. getUrlType runs an ordered chain of FileUtils checks, and the
 * first match decides the code. remapType swaps five of those codes for others and passes the rest
 * through.
 */
package app.filetask;

import com.pelvorix.android.util.FileUtils;

public class TypeCodes {

	public TypeCodes() {
	}

	/**
	 * Only 1, 2, 3, 4 and 28 change, to 10, 11, 12, 13 and 29. Every other value comes back as
	 * given.
	 */
	public static final int remapType(int fileType) {
		switch (fileType) {
			case 1:
				return 10;
			case 2:
				return 11;
			case 3:
				return 12;
			case 4:
				return 13;
			case 28:
				return 29;
			default:
				return fileType;
		}
	}

	public static int getUrlType(String path) {
		// A path that matches no check keeps this 0.
		int type = 0;

		if ("#home_page#".equals(path)) {
			type = 25;
		} else if ("filesend://".equals(path)) {
			type = 38;
		} else if ((FileUtils.isSmbPath(path) || FileUtils.isLanPath(path)) && FileUtils.isServerRoot(path)) {
			type = 2;
		} else if (FileUtils.isFtpPath(path) && FileUtils.isServerRoot(path)) {
			type = 1;
		} else if (FileUtils.isBluetoothPath(path) && FileUtils.isServerRoot(path)) {
			type = 3;
		} else if (FileUtils.isMusicPath(path)) {
			type = 6;
		} else if (FileUtils.isVideoPath(path)) {
			type = 7;
		} else if (FileUtils.isPicturePath(path)) {
			type = 5;
		} else if (FileUtils.isBookPath(path)) {
			type = 8;
		} else if (FileUtils.isNetDiskPath(path)) {
			type = 4;
		} else if (FileUtils.isApkPath(path) || FileUtils.isAppBackupPath(path)) {
			type = 9;
		} else if (FileUtils.isSearchPath(path)) {
			type = 14;
		} else if (FileUtils.isRecycleBinPath(path)) {
			type = 15;
		} else if (path != null && !path.equals("New")) {
			if (FileUtils.isAppManagerPath(path) && !FileUtils.isAppBackupPath(path)) {
				if (FileUtils.isSystemAppPath(path)) {
					type = 24;
				} else {
					type = 16;
				}
			} else if (FileUtils.isDownloadPath(path)) {
				type = 17;
			} else if (FileUtils.isDocumentPath(path)) {
				type = 37;
			} else if (FileUtils.isCompressedPath(path)) {
				type = 18;
			} else if (FileUtils.isPcsPath(path) || path.contains("PCS_DRIVE_Js1a7M5e_9yAcTvFX")) {
				type = 20;
			} else if (FileUtils.isGalleryPath(path)) {
				type = 21;
			} else if (FileUtils.isHistoryPath(path)) {
				type = 22;
			} else if (FileUtils.isLogPath(path) || FileUtils.isTaskPath(path)) {
				type = 23;
			} else if (FileUtils.isEncryptedPath(path) || (FileUtils.isArchivePath(path) && FileUtils.isEncryptedPath(FileUtils.getArchiveFile(path)))) {
				type = 26;
			} else if (FileUtils.isNotePath(path)) {
				type = 27;
			} else if (FileUtils.isAdbPath(path)) {
				// Adb paths get 28 at the server root, 30 for storage paths and 31 for anything
				// that is not a file path. Adb file paths keep 0.
				if (FileUtils.isServerRoot(path)) {
					type = 28;
				} else if (FileUtils.isAdbStoragePath(path)) {
					type = 30;
				} else if (!FileUtils.isAdbFilePath(path)) {
					type = 31;
				}
			} else if (FileUtils.isUsbPath(path)) {
				type = 32;
			} else if (FileUtils.isHiddenListPath(path)) {
				type = 33;
			} else if (FileUtils.isRecentPath(path)) {
				type = 34;
			} else if (FileUtils.isClipboardPath(path)) {
				type = 35;
			} else if (FileUtils.isCleanerPath(path)) {
				type = 36;
			} else if (FileUtils.isFavoritePath(path)) {
				// Favorite paths and favorite folder paths share code 39.
				type = 39;
			} else if (FileUtils.isFavoriteFolderPath(path)) {
				type = 39;
			}
		} else {
			type = -1;
		}

		return type;
	}
}
