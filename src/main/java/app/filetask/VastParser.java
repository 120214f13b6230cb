/*
 * Fetches a VAST XML document over HTTP, either with a plain request or one that carries xmlString
 * with an XML Content-Type header, parses it with a pull parser into a Creative, and reports the
 * result through VastCallback. Each response is first posted to an optional reporting endpoint. It
 * is then parsed by nested methods (parseVast, parseAd, parseInLine or parseWrapper,
 * parseCreatives, parseCreative, parseLinear and their helpers) that all write into one shared
 * Creative. When the Ad is a Wrapper and no error code was recorded, the same Creative is carried
 * into a new request for wrapperUrl, so data gathered from every response in the chain ends up in
 * one result. Extensions and AdVerifications are copied into generic XmlTag trees and converted to
 * JSON, and the code treats a vastError of -1 as "no error recorded yet".
 */
package app.filetask;
import com.elderix.sdk.util.Logger;

import android.util.Xml;


import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {
	
	/**
	 * onSuccess receives the Creative JSON and the raw XML of the last response in a wrapper
	 * chain; onError receives an error code and the Creative JSON, which notifyError passes as
	 * null.
	 */
	public interface VastCallback {
		void onSuccess(JSONObject creativeJson, String xml);
		void onError(int error, JSONObject creativeJson);
	}
	
	/**
	 * Converts "HH:MM:SS" or "HH:MM:SS.fff" into milliseconds, e.g. "00:01:30.500" gives 0 + 60000
	 * + 30*1000 + 500 = 90500. Digits after the dot are added as a plain millisecond count, fields
	 * past the third are ignored, and fewer fields are read from hours down, so "5" is 5 hours.
	 * Any exception, such as non-numeric text or a trailing dot with no digits, is logged and
	 * yields 0.
	 */
	private static long parseDuration(String strValue) {
		String[] parts = strValue.split(":");
		
		long duration = 0;
		try {
			for (int i = 0; i < Math.min(parts.length, 3); i++) {
				switch (i) {
					case 0:
						duration += Long.parseLong(parts[0]) * 3600 * 1000;
						break;
						
					case 1:
						duration += Long.parseLong(parts[1]) * 60 * 1000;
						break;
						
					case 2:
						if (parts[2].indexOf(".") >= 0) {
							String secParts[] = parts[2].split("\\.");
							duration += Long.parseLong(secParts[0]) * 1000 + Long.parseLong(secParts[1]);
						}
						else {
							duration += Long.parseLong(parts[2]) * 1000;
						}
						break;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
			duration = 0;
		}
		
		return duration;
	}
	
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";
		// Empty elements have no TEXT event, so the text is only read when one follows
		if (parser.next() == XmlPullParser.TEXT) {
			// nextTag moves past the text to the closing tag so callers find the parser on
			// END_TAG; if a child element follows the text instead, the parser stops on that
			// START_TAG and the require in readElementText throws.
			result = parser.getText();
			parser.nextTag();
		}
		
		return result.trim();
	}
	
	/**
	 * Reads a leaf element's trimmed text and leaves the parser on its END_TAG, so the caller's
	 * next() moves on to the following sibling; an element containing child elements makes it
	 * throw XmlPullParserException.
	 */
	private static String readElementText(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, elementName);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, elementName);
		return text;
	}
	
	/**
	 * Builds the JSON recursively: the tag's own text goes under "text", each distinct child name
	 * becomes a key, a single leaf child becomes a typed scalar, a single child with children
	 * becomes a nested object, and repeated names become an array of objects. For example,
	 * <Extension type="x"><A>1</A><A>2</A></Extension> gives
	 * {"type":"x","A":[{"text":1},{"text":2}]}. On an exception the partly filled object is still
	 * returned.
	 */
	private static JSONObject toJson(XmlTag xmlTag) {
		JSONObject json = new JSONObject();
		
		if (xmlTag.getText() != null) {
			putValue(json, "text", xmlTag.getText());
		}
		
		try {
			Collection<ArrayList<XmlTag>> children = xmlTag.groupChildrenByName().values();
			for (ArrayList<XmlTag> tags : children) {
				if (tags.size() == 1) {
					XmlTag child = tags.get(0);
					if (child.hasChildren()) {
						JSONObject obj = toJson(child);
						json.put(child.getName(), obj);
					}
					else {
						putValue(json, child.getName(), child.getText());
					}
				}
				else {
					JSONArray array = new JSONArray();
					for (XmlTag child : tags) {
						array.put(toJson(child));
					}
					json.put(tags.get(0).getName(), array);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		return json;
	}
	
	/**
	 * Starts a new chain with a fresh Creative; loadVastWithXml differs only in sending xmlString
	 * with the first request.
	 */
	public static void loadVast(final HttpTaskRunner runner, final String url, final JSONObject vastErrorCallback, final VastCallback callback) {
		requestVast(new Creative(), runner, url, vastErrorCallback, callback, null);
	}
	
	public static void loadVastWithXml(final HttpTaskRunner runner, final String url, final JSONObject vastErrorCallback, final VastCallback callback, final String xmlString) {
		requestVast(new Creative(), runner, url, vastErrorCallback, callback, xmlString);
	}
	
	private static void requestVast(final Creative creative, final HttpTaskRunner runner, final String url, final JSONObject vastErrorCallback, final VastCallback callback, final String xmlString) {
		// Reset before every fetch so that only the response being parsed can mark itself a
		// wrapper; without it, an InLine reached through a wrapper would be treated as another
		// wrapper and the old wrapperUrl requested again.
		creative.isWrapper = false;
		
		if (xmlString == null) {
			runner.fetchText(url, new HttpTaskRunner.StringCallback() {
				@Override
				public void onSuccess(String responseXml) {
					processResponse(creative, runner, url, vastErrorCallback, responseXml, callback);
				}
				@Override
				public void onError(int error) {
					notifyError(runner, url, vastErrorCallback, error, callback);
				}
			});
		}
		else {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/xml");
			runner.fetchTextWith(url, xmlString, new HttpTaskRunner.StringCallback() {
				@Override
				public void onSuccess(String responseXml) {
					processResponse(creative, runner, url, vastErrorCallback, responseXml, callback);
				}
				@Override
				public void onError(int error) {
					notifyError(runner, url, vastErrorCallback, error, callback);
				}
			}, headers);
		}
	}
	
	/**
	 * Requires a VAST root element. Top-level Error elements become "error" trackers, other non-Ad
	 * children are skipped, and only the first Ad is parsed. If no Ad was parsed and no code was
	 * set, the code is 303 when isInline has been set (parseAd sets it for a wrapper, and the
	 * shared Creative keeps it for the followed request) and 101 otherwise.
	 */
	private static void parseVast(Creative creative, String xmlString) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		boolean adParsed = false;
		// With namespaces off, getName returns names as written, and require with a null namespace
		// matches on the name alone.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xmlString));
		
		// Moves to the first element; require throws unless it is VAST, and processResponse turns
		// that exception into error 101.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "VAST");
		
		// The loop runs until VAST's END_TAG, so every branch must leave the parser on the END_TAG
		// of the child it handled, or the loop would end early inside that child.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the Ad tag
			if (name == null || !name.equals("Ad")) {
				// Handling any VAST error message
				if (name != null && name.equals("Error")) {
					
					creative.addTracker(new Tracker("error", readElementText(parser, "Error")));
				}
				else {
					skipElement(parser);
				}
			}
			else {
				// A second Ad or an Ad with a sequence attribute sets 900 and stops reading,
				// leaving the rest of the document unparsed.
				if (adParsed) {
					creative.hasError = true;
					creative.vastError = 900;
					break;
				}
				
				// Ad pods (ads with a sequence attribute) are rejected
				if (parser.getAttributeValue(null, "sequence") != null) {
					creative.hasError = true;
					creative.vastError = 900;
					break;
				}
				
				creative.adId = parser.getAttributeValue(null, "id");
				parseAd(creative, parser);
				adParsed = true;
			}
		}
		
		if (!adParsed && creative != null && creative.vastError == -1) {
			if (!creative.isInline) {
				creative.vastError = 101;
			}
			else {
				creative.vastError = 303;
			}
		}
	}
	
	/**
	 * Reads one Ad; if it holds neither InLine nor Wrapper and no code is set yet, records 101.
	 */
	private static void parseAd(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean hasInlineorWrapper = false;
		
		parser.require(XmlPullParser.START_TAG, null, "Ad");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("InLine")) {
				parseInLine(creative, parser);
				hasInlineorWrapper = true;
			}
			else if (name != null && name.equals("Wrapper")) {
				// processResponse follows wrapperUrl when isWrapper is true, and parseVast reads
				// isInline to choose 303 over 101.
				creative.isWrapper = true;
				creative.isInline = true;
				parseWrapper(creative, parser);
				hasInlineorWrapper = true;
			}
			else {
				skipElement(parser);
			}
		}
		
		if (!hasInlineorWrapper && creative != null && creative.vastError == -1) {
			creative.vastError = 101;
		}
	}
	
	/**
	 * Called just after the START_TAG of the element whose content it copies; it adds a child
	 * XmlTag for each nested element, with attributes as leaf children, and returns on that
	 * element's END_TAG, which keeps the callers' loops in step. Paths are the parent path plus
	 * "/" plus the name. Exceptions are logged and swallowed, leaving a partial tree.
	 */
	private static void parseTree(XmlTag parent, XmlPullParser parser) {
		try {
			while (true) {
				int type = parser.next();
				if (type == XmlPullParser.START_TAG) {
					
					final String name = parser.getName();
					XmlTag tag = new XmlTag(parent.getPath() + "/" + name, name);
					parent.addChild(tag);
					
					int attrCount = parser.getAttributeCount();
					for (int i = 0; i < attrCount; i++) {
						String attrName = parser.getAttributeName(i);
						String attrValue = parser.getAttributeValue(i);
						
						XmlTag child = new XmlTag(tag.getPath() + "/" + attrName, attrName);
						child.setText(attrValue);
						tag.addChild(child);
					}
					
					parseTree(tag, parser);
				}
				else if (type == XmlPullParser.TEXT) {
					// setText ignores whitespace-only text, so indentation between child elements
					// does not replace real text.
					parent.setText(parser.getText());
					
				}
				else if (type == XmlPullParser.END_TAG) {
					break;
				}
				else {
					Logger.logDebug("unknown xml eventType " + type, new Object[0]);
					if (type == XmlPullParser.END_DOCUMENT) {
						// END_DOCUMENT also ends the loop, because no END_TAG will follow it.
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Guesses a JSON type: "true"/"false" in any case become booleans, then an int is tried, then
	 * a double, and otherwise the string is kept; null becomes "". For example, "007" gives 7,
	 * "1.5" gives 1.5, and "2147483648" overflows int and becomes the double 2.147483648E9. A
	 * value JSON can't hold, such as "NaN", makes put throw; the exception is logged and the key
	 * is left out.
	 */
	private static void putValue(JSONObject jsonObj, String key, String value) {
		try {
			if (value != null) {
				if ( value.equalsIgnoreCase("true") ) {
					jsonObj.put(key, true);
				}
				else if (value.equalsIgnoreCase("false")) {
					jsonObj.put(key, false);
				}
				else {
					boolean handled = false;
					try {
						int in = Integer.parseInt(value);
						jsonObj.put(key, in);
						handled = true;
					} catch (NumberFormatException e) {
					}
					
					if (!handled) {
						try {
							double d = Double.parseDouble(value);
							jsonObj.put(key, d);
							handled = true;
						} catch (NumberFormatException e) {
						}
					}
					
					if (!handled) {
						jsonObj.put(key, value);
					}
				}
			}
			else {
				jsonObj.put(key, "");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Determines if the specified mimeType is supported
	 *
	 * @param mimeType :String the mimeType to verify
	 * @return boolean
	 */
	private static boolean isSupportedMedia(String mimeType, String apiFramework) {
		// The mimeType match is exact, which is why parseMediaFiles lowercases it first;
		// apiFramework is compared ignoring case.
		if ("video/mp4".equals(mimeType)) {
			return true;
		}
		else if ("application/javascript".equals(mimeType) && apiFramework != null && apiFramework.equalsIgnoreCase("VPAID")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Posts the failed URL and the error code as a string, plus "data" as "extra", to the
	 * reporting URL without waiting for or checking the reply, then reports the error to the
	 * caller with no Creative JSON.
	 */
	private static void notifyError(HttpTaskRunner runner, String url, JSONObject vastErrorCallback, int error, VastCallback callback) {
		if (vastErrorCallback != null && vastErrorCallback.optString("url") != null) {
			try {
				JSONObject msg = new JSONObject();
				msg.put("url", url);
				msg.put("payload", String.valueOf(error));
				if (vastErrorCallback.optJSONObject("data") != null) {
					msg.put("extra", vastErrorCallback.optJSONObject("data"));
				}
				runner.postJson(vastErrorCallback.optString("url"), msg, new HttpTaskRunner.JsonCallback() {
					@Override
					public void onSuccess(JSONObject json) {
					}
					@Override
					public void onError(int error) {
					}
				});
			} catch (Exception ex) {
			}
		}
		
		callback.onError(error, null);
	}
	
	/**
	 * Posts the raw response to the reporting URL without waiting for the reply, then parses it
	 * into the shared Creative. A wrapper with no recorded error starts the next request, and the
	 * callback fires only once the chain ends. Codes recorded in vastError without an exception
	 * still go to onSuccess; only an empty body or an exception goes to onError.
	 */
	private static void processResponse(Creative creative, HttpTaskRunner runner, String url, JSONObject vastErrorCallback, String xmlString, VastCallback callback) {
		if (vastErrorCallback != null && vastErrorCallback.optString("url") != null) {
			try {
				JSONObject msg = new JSONObject();
				msg.put("url", url);
				msg.put("payload", xmlString);
				if (vastErrorCallback.optJSONObject("data") != null) {
					msg.put("extra", vastErrorCallback.optJSONObject("data"));
				}
				runner.postJson(vastErrorCallback.optString("url"), msg, new HttpTaskRunner.JsonCallback() {
					@Override
					public void onSuccess(JSONObject json) {
					}
					@Override
					public void onError(int error) {
					}
				});
			} catch (Exception ex) {
			}
		}
		
		
		if (xmlString.equals("")) {
			creative.vastError = 101;
			callback.onError(-1, creative.toJson());
			return;
		}
		
		try {
			parseVast(creative, xmlString);
			
			// wrapperUrl is the VASTAdTagURI text of this response; the next request uses a plain
			// fetch, never xmlString.
			if (creative.isWrapper && creative.vastError == -1) {
				requestVast(creative, runner, creative.wrapperUrl, vastErrorCallback, callback, null);
				return;
			}
			
			callback.onSuccess(creative.toJson(), xmlString);
		} catch (Exception e) {
			// Exceptions such as malformed XML, a require mismatch or an unparsable skipoffset
			// become 101 unless a more specific code was already set.
			if (creative != null && creative.vastError == -1) {
				creative.vastError = 101;
			}
			callback.onError(-1, creative != null ? creative.toJson() : null);
			Logger.logException(e);
			Logger.logWarning(xmlString);
		}
	}
	
	/**
	 * Reads InLine's children into the Creative; the last AdSystem or AdTitle wins, while
	 * Impression and Error elements are each added as trackers.
	 */
	private static void parseInLine(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "InLine");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("AdSystem")) {
				creative.adSystem = readElementText(parser, "AdSystem");
			}
			else if (name != null && name.equals("AdTitle")) {
				creative.adTitle = readElementText(parser, "AdTitle");
			}
			else if (name != null && name.equals("Impression")) {
				creative.addTracker(new Tracker("impression", readElementText(parser, "Impression")));
			}
			else if (name != null && name.equals("Creatives")) {
				parseCreatives(creative, parser);
			}
			else if (name != null && name.equals("Extensions")) {
				parseExtensions(creative, parser);
			}
			else if (name != null && name.equals("AdVerifications")) {
				// AdVerifications is wrapped in a synthetic Extension tag so that it is stored in
				// the same form as Extensions entries, e.g. {"AdVerifications":{...}}.
				XmlTag tag = new XmlTag("", "AdVerifications");
				parseTree(tag, parser);
				
				XmlTag extensionTag = new XmlTag("", "Extension");
				extensionTag.addChild(tag);
				creative.addExtension(toJson(extensionTag));
			}
			else if (name != null && name.equals("Error")) {
				creative.addTracker(new Tracker("error", readElementText(parser, "Error")));
			}
			else {
				skipElement(parser);
			}
		}
	}
	
	/**
	 * Skips the current element and everything inside it by counting nesting depth, ending on its
	 * matching END_TAG. For <a><b/></a>: <b> raises the depth to 2, </b> lowers it to 1 and </a>
	 * to 0.
	 */
	private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.START_TAG:
					depth++;
					break;
					
				case XmlPullParser.END_TAG:
					depth--;
					break;
			}
		}
	}
	
	/**
	 * Adds the wrapper's impressions, errors, creatives and extensions to the shared Creative;
	 * without a VASTAdTagURI it records 101, and with several the last one sets wrapperUrl.
	 */
	private static void parseWrapper(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean hasWrapper = false;
		
		parser.require(XmlPullParser.START_TAG, null, "Wrapper");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("Impression")) {
				creative.addTracker(new Tracker("impression", readElementText(parser, "Impression")));
			}
			else if (name != null && name.equals("Creatives")) {
				parseCreatives(creative, parser);
			}
			else if (name != null && name.equals("VASTAdTagURI")) {
				hasWrapper = true;
				parseAdTagUri(creative, parser);
			}
			else if (name != null && name.equals("Extensions")) {
				parseExtensions(creative, parser);
			}
			else if (name != null && name.equals("Error")) {
				creative.addTracker(new Tracker("error", readElementText(parser, "Error")));
			}
			else {
				skipElement(parser);
			}
		}
		
		if (!hasWrapper && creative != null && creative.vastError == -1) {
			creative.vastError = 101;
		}
	}
	
	private static void parseAdTagUri(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		creative.wrapperUrl = readElementText(parser, "VASTAdTagURI");
	}
	
	/**
	 * Each Creative element overwrites creativeId, so the id of the last one remains, while media
	 * files from all of them are added.
	 */
	private static void parseCreatives(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Creatives");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("Creative")) {
				creative.creativeId = parser.getAttributeValue(null, "id");
				parseCreative(creative, parser);
			}
			else {
				skipElement(parser);
			}
		}
	}
	
	/**
	 * Only Linear children are read. A skipoffset without ":" has its last character dropped and
	 * is read as a percentage ("25%" gives 25); one with ":" goes through parseDuration
	 * ("00:00:05" gives 5000 ms). A malformed percentage throws NumberFormatException up to
	 * processResponse.
	 */
	private static void parseCreative(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Creative");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("Linear")) {
				String skipoffset = parser.getAttributeValue(null, "skipoffset");
				creative.isSkippable = false;
				if (skipoffset != null) {
					// if there is no skipoffset attribute, then this is a non-skip ad
					creative.isSkippable = true;
					if (!skipoffset.contains(":")) {
						creative.skipOffsetIsPercent = true;
						creative.skipOffset = Long.parseLong(skipoffset.substring(0, skipoffset.length() - 1));
					}
					else {
						creative.skipOffsetIsPercent = false;
						creative.skipOffset = parseDuration(skipoffset);
					}
				}
				parseLinear(creative, parser);
			} else {
				skipElement(parser);
			}
		}
	}
	
	/**
	 * Collects Duration in milliseconds, tracking events, media files, AdParameters text and click
	 * data; a later Linear overwrites the single-valued fields.
	 */
	private static void parseLinear(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Linear");
		while (parser.next() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			if (name != null && name.equals("Duration")) {
				creative.duration = parseDuration(readElementText(parser, "Duration"));
			}
			else if (name != null && name.equals("TrackingEvents")) {
				parseTrackingEvents(creative, parser);
			}
			else if (name != null && name.equals("MediaFiles")) {
				parseMediaFiles(creative, parser);
			}
			else if (name != null && name.equals("AdParameters")) {
				creative.adParameters = readElementText(parser, "AdParameters");
			}
			else if (name != null && name.equals("VideoClicks")) {
				parseVideoClicks(creative, parser);
			}
			else {
				skipElement(parser);
			}
		}
	}
	
	/**
	 * hasMediaFile is set for any MediaFile element, so 101 is recorded only when MediaFiles has
	 * none at all; when every file has an unsupported type, mediaFiles stays empty without an
	 * error code.
	 */
	private static void parseMediaFiles(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean hasMediaFile = false;
		
		parser.require(XmlPullParser.START_TAG, null, "MediaFiles");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("MediaFile")) {
				
				parser.require(XmlPullParser.START_TAG, null, "MediaFile");
				
				// Attributes are read before readText because the parser only exposes them while
				// it is on the START_TAG.
				String			mimeType = parser.getAttributeValue(null, "type");
				String			bitRate = parser.getAttributeValue(null, "bitrate");
				String			sWidth = parser.getAttributeValue(null, "width");
				String			sHeight = parser.getAttributeValue(null, "height");
				String          apiFramework = parser.getAttributeValue(null, "apiFramework");
				
				// readText leaves the parser on END_TAG, which the require below depends on. The
				// parser has already decoded entities once, so these replacements undo a second
				// level, e.g. "&amp;amp;" in the source becomes "&". &amp; is replaced first.
				String			location = readText(parser);
				location = location.replaceAll("&amp;", "&");
				location = location.replaceAll("&lt;", "<");
				location = location.replaceAll("&gt;", ">");
				
				
				// A MediaFile without a type attribute is not added; lowercasing lets "Video/MP4"
				// match.
				if (mimeType != null) {
					mimeType = mimeType.toLowerCase();
					if (isSupportedMedia(mimeType, apiFramework)) {
						creative.mediaFiles.add(new MediaFile(location, mimeType, bitRate, sWidth, sHeight, apiFramework));
					}
				}
				parser.require(XmlPullParser.END_TAG, null, "MediaFile");
				hasMediaFile = true;
			}
			else {
				skipElement(parser);
			}
		}
		
		if (!hasMediaFile && creative != null && creative.vastError == -1) {
			creative.vastError = 101;
		}
	}
	
	/**
	 * The last ClickThrough becomes redirectUrl; each ClickTracking is added as a "click" tracker.
	 */
	private static void parseVideoClicks(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("ClickThrough")) {
				creative.redirectUrl = readElementText(parser, "ClickThrough");
			}
			else if (name != null && name.equals("ClickTracking")) {
				creative.addTracker(new Tracker("click", readElementText(parser, "ClickTracking")));
			}
			else {
				skipElement(parser);
			}
		}
	}
	
	/**
	 * The event attribute becomes the tracker type. A progress offset with no ":" has its last
	 * character dropped and is read as a percentage ("25%" gives 25), while one with ":" becomes
	 * milliseconds ("00:00:10" gives 10000). A progress tracker with no offset is logged and not
	 * added.
	 */
	private static void parseTrackingEvents(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("Tracking")) {
				boolean isProgress = false;
				boolean isProgressOffset = false;
				boolean offsetIsPercent = false;
				long	progressOffset = 0;
				
				String action = parser.getAttributeValue(null, "event");
				if (action != null && action.equals("progress")) {
					isProgress = true;
					String offsetString = parser.getAttributeValue(null, "offset");
					if (offsetString != null && !offsetString.equals("")) {
						isProgressOffset = true;
						if (offsetString.indexOf(":") < 0) {
							offsetIsPercent = true;
							progressOffset = Long.parseLong(offsetString.substring(0, offsetString.length() - 1));
						}
						else {
							offsetIsPercent = false;
							progressOffset = parseDuration(offsetString);
						}
					}
				}
				
				// Read only after the attributes, since this moves the parser off the START_TAG.
				String v = readElementText(parser, "Tracking");
				Tracker tracker = new Tracker(action, v);
				
				if (isProgress) {
					if (isProgressOffset) {
						tracker.offsetIsPercent = offsetIsPercent;
						tracker.offset = progressOffset;
						creative.addTracker(tracker);
					}
					else {
						Logger.logWarning("Wrong progress no offset tracking url %s", v);
					}
				}
				else {
					creative.addTracker(tracker);
				}
				
			}
			else {
				skipElement(parser);
			}
		}
	}
	
	/**
	 * Each Extension becomes one JSONObject, with its attributes as leaf children followed by its
	 * content tree, e.g. <Extension type="x"><Id>7</Id></Extension> gives {"type":"x","Id":7}.
	 */
	private static void parseExtensions(Creative creative, XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Extensions");
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if (name != null && name.equals("Extension")) {
				XmlTag tag = new XmlTag("", "Extension");
				
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					
					XmlTag child = new XmlTag(tag.getPath() + "/" + attrName, attrName);
					child.setText(attrValue);
					tag.addChild(child);
				}
				
				// parseTree returns on the Extension's END_TAG, which the surrounding loop relies
				// on.
				parseTree(tag, parser);
				
				creative.addExtension(toJson(tag));
			}
			else {
				skipElement(parser);
			}
		}
	}
	
}
