/*
 * Reads a font-family XML resource into one of two results. If the root tag carries authority,
 * package and query attributes, the result is a provider request; otherwise it is a list of local
 * font files. xmlParser moves to the root start tag and hands off to parseFontFamily, which reads
 * the family attributes. skipElement consumes nested elements the parser does not use, so each
 * reader ends on its own end tag. loadCertificates turns provider certificates from resource
 * arrays into Base64-decoded byte sets.
 */
package app.filetask;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.RestrictTo;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontXmlParser {
    /**
     * Advances to the first start tag and throws if the end of the document comes first.
     */
    public static FontFamilyResult xmlParser(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        } else {
            return parseFontFamily(parser, resources);
        }
    }

    /**
     * Returns an empty list when the id is 0 or the array is empty. Otherwise the first entry
     * decides the layout: if it is a resource id, each entry is read as its own string array,
     * giving one set per entry; if not, the array itself is read as strings, giving a single set.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certificates) {
        List result = null;
        if (certificates != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certificates);
            if(typedArray.length() > 0) {
                result = new ArrayList();
                // An array of resource ids means several certificate sets
                boolean isList = typedArray.getResourceId(0, 0) != 0;
                if(isList) {
                    for(int i = 0; i < typedArray.length(); ++i) {
                        int id = typedArray.getResourceId(i, 0);
                        String[] items = resources.getStringArray(id);
                        result.add(decodeCertificates(items));
                    }
                } else {
                    String[] temp = resources.getStringArray(certificates);
                    result.add(decodeCertificates(temp));
                }
            }

            // Recycled only in the non-zero branch, where a TypedArray exists, and only after
            // every read from it.
            typedArray.recycle();
        }

        // When nothing was loaded, callers get an immutable empty list, never null.
        return result != null?result:Collections.emptyList();
    }

    private static List<byte[]> decodeCertificates(String[] certificates) {
        List<byte[]> result = new ArrayList<>();
        for(String str : certificates) {
            // A malformed entry throws IllegalArgumentException and aborts the whole load.
            result.add(Base64.decode(str, Base64.DEFAULT));
        }

        return result;
    }

    /**
     * Call only while positioned on a start tag. Consumes events up to its matching end tag,
     * counting nested start tags.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starts at 1 for the tag already entered. For <a><b/></a>, depth goes to 2 at <b>, back
        // to 1 at its end event, and to 0 at </a>, where the loop stops.
        int depth = 1;
        while(depth > 0) {
            int tag = parser.next();
            switch(tag) {
                case XmlPullParser.START_TAG:
                    ++depth;
                    break;
                case XmlPullParser.END_TAG:
                    --depth;
                    break;
                default:
                    ;
            }
        }
    }

    private static FontFamilyResult parseFontFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the current event is a start tag named
        // font-family, so a root with any other name fails here.
        parser.require(2, null, "font-family");
        if(parser.getName().equals("font-family")) {
            return parseProviderFamily(parser, resources);
        } else {
            skipElement(parser);
            return null;
        }
    }

    private static FontFamilyResult parseProviderFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // Reads the family attributes through the styleable arrays; when absent, the fetch
        // strategy falls back to 1 and the timeout to 500.
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                u.h.FontFamily);
        String authority = array.getString(u.h.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(u.h.FontFamily_fontProviderPackage);
        String query = array.getString(u.h.FontFamily_fontProviderQuery);
        int certs = array.getResourceId(u.h.FontFamily_fontProviderCerts, 0);
        int strategy = array.getInteger(u.h.FontFamily_fontProviderFetchStrategy, 1);
        int timeout = array.getInteger(u.h.FontFamily_fontProviderFetchTimeout, 500);
        array.recycle();
        // All three provider attributes must be present to take the provider path. If any one is
        // missing, the tag is read as a list of font children instead.
        if(authority != null && providerPackage != null && query != null) {
            // Any children of a provider family are consumed until the family's own end tag.
            while(parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }

            // The certificate resource id is turned into decoded sets before the request is built;
            // an id of 0 gives an empty list.
            bd request = new bd(authority, providerPackage, query, loadCertificates(resources, certs));
            return new FontProviderResult(request, strategy, timeout);
        } else {
            ArrayList fonts = new ArrayList();

            while(parser.next() != XmlPullParser.END_TAG) {
                // Only start tags are examined; text and other events between children just pass
                // by.
                if(parser.getEventType() == XmlPullParser.START_TAG) {
                    if(parser.getName().equals("font")) {
                        fonts.add(parseFontFile(parser, resources));
                    } else {
                        skipElement(parser);
                    }
                }
            }

            // A family with no font children yields null, not an empty file list.
            if(fonts.isEmpty()) {
                return null;
            } else {
                return new FontFamilyFiles((FontFile[])fonts.toArray(new FontFile[fonts.size()]));
            }
        }
    }

    private static FontFile parseFontFile(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                u.h.FontFamilyFont);
        // Each attribute is read from the app namespace first and from the android one as a
        // fallback. For example, with only android:fontWeight=700 the weight is 700, and with
        // neither attribute it is 400.
        int weightAttr = array.hasValue(u.h.FontFamilyFont_fontWeight)?u.h.FontFamilyFont_fontWeight:u.h.FontFamilyFont_android_fontWeight;
        int weight = array.getInt(weightAttr, 400);
        int styleAttr = array.hasValue(u.h.FontFamilyFont_fontStyle)?u.h.FontFamilyFont_fontStyle:u.h.FontFamilyFont_android_fontStyle;
        // A style value of 1 means italic; any other value, or none, gives upright.
        boolean italic = 1 == array.getInt(styleAttr, 0);
        int fontAttr = array.hasValue(u.h.FontFamilyFont_font)?u.h.FontFamilyFont_font:u.h.FontFamilyFont_android_font;
        // The same font attribute is read as a resource id (0 if none) and as its string form,
        // which is kept as the file name.
        int resourceId = array.getResourceId(fontAttr, 0);
        String fileName = array.getString(fontAttr);
        array.recycle();

        // Consumes any children, so the parser stops on this font's end tag and the caller's loop
        // stays in step.
        while(parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }

        return new FontFile(fileName, weight, italic, resourceId);
    }


    /**
     * Has no members; FontFamilyFiles and FontProviderResult below implement it, so a caller tells
     * them apart by type.
     */
    public interface FontFamilyResult {
    }

    public static final class FontFile {
        private final String fileName;
        private int weight;
        private boolean italic;
        private int resourceId;

        public FontFile(String fileName, int weight, boolean italic, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }

    public static final class FontFamilyFiles implements FontXmlParser.FontFamilyResult {
        /**
         * Stored and returned as the same array instance that was passed in.
         */
        private final FontXmlParser.FontFile[] files;

        public FontFamilyFiles(FontXmlParser.FontFile[] files) {
            this.files = files;
        }

        public FontXmlParser.FontFile[] getFiles() {
            return this.files;
        }
    }

    /**
     * Pairs the provider request with the fetch strategy and timeout read from the family tag.
     */
    public static final class FontProviderResult implements FontXmlParser.FontFamilyResult {
        private final bd request;
        private final int fetchStrategy;
        private final int timeoutMs;

        public FontProviderResult(bd request, int fetchStrategy, int timeoutMs) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeoutMs = timeoutMs;
        }

        public bd getRequest() {
            return this.request;
        }

        public int getFetchStrategy() {
            return this.fetchStrategy;
        }

        public int getTimeout() {
            return this.timeoutMs;
        }
    }
}
