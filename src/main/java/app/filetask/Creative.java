/*
 * Collects one ad's data in public fields and lists, filled by direct assignment, addTracker and
 * addExtension, then serializes it with toJson into a nested JSON object. Trackers are grouped by
 * event name, and percent offsets are turned into absolute values using duration at serialization
 * time, so duration must be set before toJson is called. The creative object holds the id,
 * duration, skip offset, media assets and ad parameters, while trackers, extensions and vast_error
 * sit at the top level.
 */
package app.filetask;

import com.elderix.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Creative {
	public String adSystem = null;
	public String adTitle = null;
	public String adId = null;
	public String redirectUrl = null;
	public List<Tracker> trackers = new LinkedList<Tracker>();
	public String creativeId = null;
	public long duration = 0;
	public boolean isSkippable = false;
	public boolean skipOffsetIsPercent = false;
	public long skipOffset = 0;
	public List<MediaFile> mediaFiles = new LinkedList<MediaFile>();
	public List<JSONObject> extensions = new LinkedList<JSONObject>();
	public String adParameters = null;
	/**
	 * Stays -1 unless set, and is always written as "vast_error", even when nothing failed.
	 */
	public int vastError = -1;
	
	public String wrapperUrl = null;
	public boolean isWrapper = false;
	public boolean isInline = false;
	public boolean hasError = false;
	
	
	public Creative(){
		super();
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try{
			if(this.adSystem != null)
				json.put("ad_system", this.adSystem);
			if(this.adTitle!= null)
				json.put("ad_title", this.adTitle);
			if(this.adId != null)
				json.put("ad_id", this.adId);
			if(this.redirectUrl != null)
				json.put("redirect_url", this.redirectUrl);
			
			
			/* tracker array*/
			JSONObject ts = new JSONObject();
			// Two "impression" trackers and one "progress" tracker produce
			// {"impression":[url1,url2],"progress":[{"url":...,"offset":...}]}.
			for(Tracker tracker: trackers){
				if(!ts.has(tracker.event)){
					ts.put(tracker.event, new JSONArray());
				}
				JSONArray arr = ts.getJSONArray(tracker.event);
				if(tracker.event.equals("progress")){
					JSONObject obj = new JSONObject();
					long offset = tracker.offset;
					if(tracker.offsetIsPercent){
						// A duration of 30000 and a 25 percent offset give 7500.
						offset = (long) ((float)this.duration * (float)tracker.offset / 100);
					}
					obj.put("url", tracker.url);
					obj.put("offset", offset);
					arr.put(obj);
				}else{
					arr.put(tracker.url);
				}
			}
			// The "trackers" key is left out entirely when no tracker was added.
			if(trackers.size() > 0)
				json.put("trackers", ts);
			
			/* creative json*/
			JSONObject creativeJson = new JSONObject();
			// Falls back to adId; org.json drops a key whose value is null, so the creative may
			// carry no id at all.
			if(this.creativeId != null)
				creativeJson.put("id", this.creativeId);
			else 
				creativeJson.put("id", this.adId);
			creativeJson.put("duration", this.duration);
			
			// "skip_offset" appears only for skippable creatives.
			if(this.isSkippable){
				//skipOffset
				long skipOffset = this.skipOffset;
				if(this.skipOffsetIsPercent){
					// This scales skipOffset into a local value, e.g. duration 20000 and 10
					// give 2000.
					skipOffset = (long) ((float)this.duration * (float)this.skipOffset / 100);
				}
				creativeJson.put("skip_offset", skipOffset);
			}
			
			JSONArray assets = new JSONArray();
			for(MediaFile mediaFile: mediaFiles){
				JSONObject asset = new JSONObject();
				asset.put("type", mediaFile.type);
				asset.put("bitrate", mediaFile.bitrate);
				asset.put("width", mediaFile.width);
				asset.put("height", mediaFile.height);
				asset.put("url", mediaFile.url);
				asset.put("api_framework", mediaFile.apiFramework);
				assets.put(asset);
			}
			// "assets" is always written, as an empty array when there are no media files.
			creativeJson.put("assets", assets);
			
			/* extensions*/
			if(extensions.size() > 0){
				JSONObject ext = new JSONObject();
				JSONArray extArray = new JSONArray();
				for(JSONObject e: extensions){
					extArray.put(e);
				}
				// Output is shaped as {"extensions":{"extension":[...]}} at the top level, not
				// inside "creative".
				ext.put("extension", extArray);
				json.put("extensions", ext);
			}
			
			if(this.adParameters != null){
				creativeJson.put("ad_parameters", this.adParameters);
			}
			
			json.put("creative", creativeJson);
			
			/* vast_error*/
			json.put("vast_error", vastError);

			return json;
		}catch(Exception ex){
			// Any failure is logged and yields null instead of partial JSON, so callers must check
			// for null.
			Logger.logException(ex);
			return null;
		}
	}
	
	public void addTracker(Tracker tracker){
		this.trackers.add(tracker);
	}
	public void addExtension(JSONObject ext){
		this.extensions.add(ext);
	}
}
