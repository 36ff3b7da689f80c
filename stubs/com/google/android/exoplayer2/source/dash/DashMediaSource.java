// Stand-in for ExoPlayer 2.5's source.dash.DashMediaSource: reads a DASH MPD into a timeline, track groups and DRM data.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.upstream.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the MPD in a blocking load and keeps only its first Period, so later periods add no track
 * groups and a dynamic manifest is never refreshed, unlike ExoPlayer, which loads the manifest
 * asynchronously, makes a timeline period of every Period and reloads live manifests. The chunk
 * source factory is ignored and no media segment is ever fetched.
 */
public final class DashMediaSource implements MediaSource {
    /** Told of the manifest load, on the event handler. */
    public interface EventListener {
        void onLoadCompleted(Uri uri, long bytesLoaded);

        void onLoadError(Uri uri, IOException error);
    }

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    private Document manifest;
    private Timeline timeline;
    private final List<TrackGroup> trackGroups = new ArrayList<>();
    private final Map<UUID, byte[]> schemeData = new HashMap<>();

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, EventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void load() throws IOException {
        final byte[] data;
        try {
            data = manifestDataSourceFactory.createDataSource().load(manifestUri);
        } catch (final IOException e) {
            report(() -> eventListener.onLoadError(manifestUri, e));
            throw e;
        }
        report(() -> eventListener.onLoadCompleted(manifestUri, data.length));
        parse(data);
    }

    private void report(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }

    /** Only the first Period is read; each AdaptationSet with representations becomes one group. */
    private void parse(byte[] data) throws ParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            manifest = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new ParserException(e);
        }
        Element mpd = manifest.getDocumentElement();
        if (!"MPD".equals(mpd.getLocalName())) {
            throw new ParserException("Not an MPD: " + mpd.getTagName());
        }
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        long durationMs = C.TIME_UNSET;
        if (!dynamic && mpd.hasAttribute("mediaPresentationDuration")) {
            try {
                durationMs = java.time.Duration.parse(mpd.getAttribute("mediaPresentationDuration")).toMillis();
            } catch (RuntimeException e) {
                throw new ParserException(e);
            }
        }
        timeline = new Timeline(durationMs, dynamic);
        trackGroups.clear();
        schemeData.clear();
        List<Element> periods = children(mpd, "Period");
        if (periods.isEmpty()) {
            throw new ParserException("MPD without Period");
        }
        for (Element set : children(periods.get(0), "AdaptationSet")) {
            readContentProtection(set);
            List<Format> formats = new ArrayList<>();
            for (Element rep : children(set, "Representation")) {
                readContentProtection(rep);
                formats.add(new Format(rep.getAttribute("id"), sampleMimeType(set, rep),
                        intAttribute(set, rep, "bandwidth"), intAttribute(set, rep, "width"),
                        intAttribute(set, rep, "height"), channelCount(set, rep),
                        intAttribute(set, rep, "audioSamplingRate"), attribute(set, rep, "lang")));
            }
            if (!formats.isEmpty()) {
                trackGroups.add(new TrackGroup(formats.toArray(new Format[0])));
            }
        }
    }

    /** urn:uuid: schemes only; the init data is the cenc:pssh box, empty when the MPD has none. */
    private void readContentProtection(Element element) throws ParserException {
        for (Element protection : children(element, "ContentProtection")) {
            String scheme = protection.getAttribute("schemeIdUri").toLowerCase();
            if (scheme.startsWith("urn:uuid:")) {
                List<Element> pssh = children(protection, "pssh");
                try {
                    schemeData.put(UUID.fromString(scheme.substring(9)), pssh.isEmpty() ? new byte[0]
                            : Base64.decode(pssh.get(0).getTextContent().trim(), Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    throw new ParserException(e);
                }
            }
        }
    }

    /** Text in MP4 is named by its codec: stpp is TTML, wvtt is WebVTT. */
    private static String sampleMimeType(Element set, Element rep) {
        String mimeType = attribute(set, rep, "mimeType");
        String codecs = attribute(set, rep, "codecs");
        if ("application/mp4".equals(mimeType) && codecs != null) {
            return codecs.startsWith("stpp") ? MimeTypes.APPLICATION_TTML
                    : codecs.startsWith("wvtt") ? MimeTypes.TEXT_VTT : mimeType;
        }
        return mimeType;
    }

    private static int channelCount(Element set, Element rep) throws ParserException {
        List<Element> config = children(rep, "AudioChannelConfiguration");
        if (config.isEmpty()) {
            config = children(set, "AudioChannelConfiguration");
        }
        return config.isEmpty() ? Format.NO_VALUE : parseInt(config.get(0).getAttribute("value"));
    }

    /** A Representation's attribute, else its AdaptationSet's, else null. */
    private static String attribute(Element set, Element rep, String name) {
        return rep.hasAttribute(name) ? rep.getAttribute(name) : set.hasAttribute(name) ? set.getAttribute(name) : null;
    }

    private static int intAttribute(Element set, Element rep, String name) throws ParserException {
        String value = attribute(set, rep, name);
        return value == null ? Format.NO_VALUE : parseInt(value);
    }

    private static int parseInt(String value) throws ParserException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ParserException(e);
        }
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    @Override
    public Timeline getTimeline() {
        return timeline;
    }

    @Override
    public Object getManifest() {
        return manifest;
    }

    @Override
    public List<TrackGroup> getTrackGroups() {
        return trackGroups;
    }

    @Override
    public Map<UUID, byte[]> getSchemeData() {
        return schemeData;
    }
}
