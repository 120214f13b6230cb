/*
 * Describes one page: its id, tag, argument, selection state and the fragment class to show. The
 * fragment is created by reflection on the first getFragment call and cached. Only id, tag,
 * argument and selected survive parceling, so a restored PageInfo has no class and no fragment.
 */
package app.filetask;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {
	public boolean added = false;
	public BaseFragment fragment = null;
	public boolean selected = false;
	public Class fragmentClass = null;

	private String tag = null;
	private int pageId;
	private int argument;

	public PageInfo(int pageId, String tag, Class cls) {
		this(pageId, tag, 0, cls);
	}

	public PageInfo(int pageId, String tag, int argument, Class cls) {
		this.tag = tag;
		this.pageId = pageId;
		this.argument = argument;
		this.fragmentClass = cls;
	}

	public PageInfo(Parcel in) {
		this.pageId = in.readInt();
		this.tag = in.readString();
		this.argument = in.readInt();
		this.selected = (in.readInt() == 1 ? true : false);
	}

	public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
		public PageInfo createFromParcel(Parcel in) {
			return new PageInfo(in);
		}

		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};

	public int getPageId() {
		return pageId;
	}

	public BaseFragment getFragment() {
		if (fragment == null) {
			try {
				// Needs a public no-argument constructor; any failure, including a restored
				// instance with no class, is swallowed and null is returned.
				fragment = (BaseFragment) fragmentClass.getConstructor().newInstance();
			} catch (Exception e) {
				if (LockScreenLog.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return fragment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor.
		dest.writeInt(pageId);
		dest.writeString(tag);
		dest.writeInt(argument);
		dest.writeInt(selected ? 1 : 0);
	}
}
