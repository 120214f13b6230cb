/*
 * Holds one media file's attributes, which Creative.toJson copies into an asset entry.
 */
package app.filetask;

public class MediaFile {
	public String url = null;
	public String type = null;
	public int bitrate = 0;
	public int width = 0;
	public int height = 0;
	public String apiFramework = null;
	
	public MediaFile(String url, String type, String bitrate, String width, String height, String apiFramework){
		super();
		this.url = url;
		this.type = type;
		// A null string gives 0, while non-numeric text such as "abc" makes parseInt throw
		// NumberFormatException from the constructor.
		this.bitrate = (bitrate != null)?Integer.parseInt(bitrate):0;
		this.width = (width != null)?Integer.parseInt(width):0;
		this.height = (height != null)?Integer.parseInt(height):0;		
		this.apiFramework = apiFramework;
	}
}
