/*
 * Category filters test entries by file extension category, by a folder name inside the path, or
 * by modification age. Each one has two forms: accept or acceptEntry tests a single FsEntry or
 * FileRecord, while applyToSelection writes the same condition into a FileSelection and returns
 * true. The base defaults are applyToSelection returning false and adding nothing, and acceptEntry
 * accepting every record. The two age filters read "now" from the shared static clock, so checks
 * made within the same second use one timestamp.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.FileSelection;
import app.filetask.FileCategories;

public abstract class CategoryFilter implements Filter
{
	public static final CachedClock clock = new CachedClock();

	// Caches the current time, refreshing it at most once per second
	static class CachedClock
	{
		private long timestamp;
		/**
		 * Volatile because the reset thread writes it outside the lock held by getTime.
		 */
		private volatile boolean refreshing = false; 

		private CachedClock()
		{
			timestamp = System.currentTimeMillis();
		}
		
		private void scheduleReset()
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(1000L);				
					}
					
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					refreshing = false;
				}
			}).start();
		}

		public synchronized long getTime()
		{
			if (!refreshing)
			{
				timestamp = System.currentTimeMillis();
				refreshing = true;
				scheduleReset();
			}
			
			return timestamp;
		}
	}

	public boolean applyToSelection (FileSelection selection)
	{
		return false;
	}

	public boolean acceptEntry (FileRecord file)
	{
		return true;
	}

	public static class AudioFilter extends CategoryFilter
	{
		/**
		 * Compared with the extension of the lowercased path as SizeFormatter.getExtension returns
		 * it, so "/x/Song.WAV" matches "wav"; applyToSelection adds each one with a leading dot.
		 */
		private static final String[] audioExtensions = new String[] {"amr", "wav"};

		@Override
		public boolean accept(FsEntry file)
		{
			String fileExtension = SizeFormatter.getExtension(file.getPath().toLowerCase());

			for (String extension : audioExtensions)
			{
				if (extension.equals(fileExtension))
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			for (String extension : audioExtensions)
			{
				selection.addExtension("." + extension);
			}

			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			String fileExtension = SizeFormatter.getExtension(file.getPath().toLowerCase());

			for (String extension : audioExtensions)
			{
				if (extension.equals(fileExtension))
				{
					return true;
				}
			}

			return false;
		}
	}

	public static class ImageFilter extends CategoryFilter
	{
		@Override
		public boolean accept(FsEntry file)
		{
			// The category is looked up for "." plus the extension; this filter matches category
			// 2, the same number applyToSelection adds.
			int type = FileCategories.getCategory("." + SizeFormatter.getExtension(file.getPath().toLowerCase()));

			return (type == 2) ? true : false;
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.addCategory(2);
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			int type = FileCategories.getCategory("." + SizeFormatter.getExtension(file.getPath().toLowerCase()));

			return (type == 2) ? true : false;
		}
	}

	public static class VideoFilter extends CategoryFilter
	{
		@Override
		public boolean accept(FsEntry file)
		{
			// Matches category 1, the same number applyToSelection adds.
			int type = FileCategories.getCategory("." + SizeFormatter.getExtension(file.getPath().toLowerCase()));

			return (type == 1) ? true : false;
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.addCategory(1);
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			int type = FileCategories.getCategory("." + SizeFormatter.getExtension(file.getPath().toLowerCase()));

			return (type == 1) ? true : false;
		}
	}

	public static class DownloadFilter extends CategoryFilter
	{
		@Override
		public boolean accept(FsEntry file)
		{
			// Requires "/download/" with both slashes, so only entries inside such a folder match,
			// not "/sd/Download" itself. Unlike the folder filters below, it reads getPath, not
			// the normalized display path.
			return file.getPath().toLowerCase().contains("/download/");
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.addFolder("Download");
			return true;
		}

		public boolean acceptEntry (FileRecord file)
		{
			return (file.getPath().toLowerCase().contains("/download/"));
		}
	}

	public static class DcimFilter extends CategoryFilter
	{
		@Override
		public boolean accept(FsEntry file)
		{
			// accept tests the normalized display path, while acceptEntry tests the record's path.
			return FileUtils.normalizePath(file.getDisplayPath()).toLowerCase().contains("/dcim/");
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.addFolder("DCIM");
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			return (FileUtils.normalizePath(file.getPath()).toLowerCase().contains("/dcim/"));
		}
	}

	public static class PicturesFilter extends CategoryFilter
	{
		@Override
		public boolean accept(FsEntry file)
		{
			return FileUtils.normalizePath(file.getDisplayPath()).toLowerCase().contains("/pictures/");
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.addFolder("Pictures");
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			return (FileUtils.normalizePath(file.getPath()).toLowerCase().contains("/pictures/"));
		}
	}

	public static class ScreenshotFilter extends CategoryFilter
	{
		/**
		 * Each entry is matched as a substring of the normalized, lowercased display path.
		 */
		private static final String[] screenshotPaths = new String[] {"/pictures/screenshots/"};

		@Override
		public boolean accept(FsEntry file)
		{
			String filePath = FileUtils.normalizePath(file.getDisplayPath()).toLowerCase();

			for (String screenshotPath : screenshotPaths)
			{
				if (filePath.contains(screenshotPath))
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.addFolder("Screenshots");
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			String filePath = FileUtils.normalizePath(file.getPath()).toLowerCase();

			for (String screenshotPath : screenshotPaths)
			{
				if (filePath.contains(screenshotPath))
				{
					return true;
				}
			}

			return false;
		}
	}

	public static class LastThreeDaysFilter extends CategoryFilter
	{
		private final long maxAgeMillis;

		public LastThreeDaysFilter()
		{
			// 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the 1000L keeps the product in long
			// arithmetic.
			maxAgeMillis = 3 * 24 * 60 * 60 * 1000L;
		}

		@Override
		public boolean accept(FsEntry file)
		{
			// Uses the cached time, so an entry is judged by the first last-modified value it
			// reported. An entry exactly three days old passes because the bound is inclusive.
			long lastModified = file.getCachedModified();

			if (lastModified >= (clock.getTime() - maxAgeMillis))
			{
				return true;
			}

			return false;
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.setCachedModifiedRange(clock.getTime() - maxAgeMillis, null);
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			if (file.getCachedModified() >= (clock.getTime() - maxAgeMillis))
			{
				return true;
			}

			return false;
		}
	}

	public static class LastWeekFilter extends CategoryFilter
	{
		private final long maxAgeMillis;

		public LastWeekFilter()
		{
			// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
			maxAgeMillis = 7 * 24 * 60 * 60 * 1000L;
		}

		@Override
		public boolean accept(FsEntry file)
		{
			// Reads getModified freshly on each call, unlike the three-day filter. An unset time
			// of -1 fails once the clock is past one week.
			long lastModified = file.getModified();

			if (lastModified >= (clock.getTime() - maxAgeMillis))
			{
				return true;
			}

			return false;
		}

		@Override
		public boolean applyToSelection(FileSelection selection)
		{
			selection.setModifiedRange(clock.getTime() - maxAgeMillis, null);
			return true;
		}

		@Override
		public boolean acceptEntry (FileRecord file)
		{
			if (file.getModified() >= (clock.getTime() - maxAgeMillis))
			{
				return true;
			}

			return false;
		}
	}
}
