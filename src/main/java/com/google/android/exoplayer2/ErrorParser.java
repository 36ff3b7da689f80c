/*
 * Maps a playback exception to a user-facing Polish message that carries a numeric code, then may
 * replace that message with one looked up in a JSON object of overrides. parse checks the
 * exception's own message first, then its own type, then a long chain of tests on its cause. The
 * first match wins, so the order of the branches decides which code is reported when several could
 * apply. The chosen text's digits form a key such as "exo_155" into the object set by
 * SetErrorMessagesOverwrites, which must be called before parse for overrides to apply.
 */
package com.google.android.exoplayer2;

import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.NotProvisionedException;
import android.os.Build;

import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * klasa odpowiedzialna za wynajdowanie błędów oraz przydzielanie im kodów.
 */

public class ErrorParser {
    /**
     * Holds the result of the latest parse call; every branch of parse overwrites it before it is
     * returned, so it carries nothing useful between calls.
     */
    private static String msg;
    /**
     * Override texts keyed by "exo_" plus the digits of a default message; while it is null, the
     * default messages are returned as built.
     */
    private static JSONObject errorMessagesOverwrites;   //obiekt JSON w którym zawarte mogą być tłumaczenia błędów do nadpisania default

    /**
     * Exactly one branch of the if/else chain assigns the default message, then any override is
     * applied; an exception that matches no check ends in the final branch with code -199.
     */
    public static String parse(Exception e) {

        //Nieznany błąd
        msg = e.toString();

        // This runs before any type test, so an exception whose own message contains this phrase
        // yields -198 even if its type or cause would match a later branch.
        if (e.getMessage() != null && e.getMessage().contains("Unable to connect")) {
            msg = "Błąd połączenia z internetem. (-198)";

        } else if (e instanceof UnsupportedDrmException) {
            //Niewspierany schemat DRM
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Devices below API level JELLY_BEAN_MR2 get -168 whatever reason the exception
            // carries; on newer levels the reason separates an unsupported scheme (-166) from any
            // other DRM failure (-167).
            if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                msg = "Zainstalowana wersja systemu Android nie wspiera zabezpieczonych treści video. (-168)";
            } else if (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                msg = "Urządzenie nie wspiera wymaganego schematu DRM (-166)";
            } else {
                msg = "Wystąpił nieznany błąd DRM (-167)";
            }

        } else if (e.getCause() instanceof MediaCodec.CryptoException) {

            // The cast holds because the branch condition already tested the cause's type; the
            // test is on the cause, not on e itself.
            MediaCodec.CryptoException cryptoException = (MediaCodec.CryptoException) e.getCause();

            // Błędy DRM
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                // The crypto error code picks the message; a code that matches no case falls to
                // -165, the same text that is used below JELLY_BEAN.
                switch (cryptoException.getErrorCode()) {
                    case -2998:
                        msg = "Błąd deszyfrowania strumienia video (-169)";
                        break;
                    case MediaCodec.CryptoException.ERROR_NO_KEY:
                        msg = "Brak klucza licencji DRM (-162)";
                        break;
                    case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                        msg = "Klucz licencji DRM wygasł (-161)";
                        break;
                    case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                        msg = "Wystąpił nieoczekiwany błąd, proszę spróbować jeszcze raz (-163)";
                        break;
                    case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                        msg = "Niewystarczający poziom zabezpieczeń urządzenia (-160)";
                        break;
                    case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                        msg = "Problem podczas deszyfrowania strumienia video (-164)";
                        break;
                    default:
                        msg = "Błąd zabezpieczeń strumienia video (-165)";
                }

            } else {
                msg = "Błąd zabezpieczeń strumienia video (-165)";
            }

        } else if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
            msg = "Zdalny serwer jest tymczasowo niedostępny. Spróbuj ponownie później. (-503)";

        } else if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
            msg = "Błąd połączenia z internetem. (-408)";

        } else if (e.getCause() != null && e.getCause().getClass().getName().equals("com.jallevan.exoplayer.h.y")) {
            msg = "Błąd połączenia z internetem. (-198)";

        } else if (e.getCause() != null && e.getCause().getClass().getName().equals("com.jallevan.exoplayer.a")) {
            msg = "Nieznany błąd. (-199)";

        } else if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
            //Błędy dekoderów. Zazwyczaj oznacza to, że urządzenie nie posiada dekodera wymaganego
            //mimetype lub jego parametrów.
            msg = "Błąd dekodera video. (-143)";
        } else if (e.getCause() instanceof FileNotFoundException) {
            // A FileNotFoundException cause maps to -121 and a MalformedURLException cause to
            // -122; both texts name the licence server address as a possible source.
            msg = "Niewłaściwy adres serwera licencji lub niewłaściwy klucz licencji (-121)";
        } else if (e.getCause() instanceof MalformedURLException) {
            msg = "Niewłaściwy adres serwera licencji lub niewłaściwy url materiału video (-122)";
        } else if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
            // Every run of non-digits is removed from the cause's message and the rest is parsed.
            // "Response code: 404" gives "404" and the text "(404)". A message with no digits, or
            // with more digits than fit in an int, makes parseInt throw, and the text then carries
            // no code.
            String digits = e.getCause().getLocalizedMessage().replaceAll("[^0-9]+", "");
            try {
                msg = "Błąd pobierania danych (" + Integer.parseInt(digits) + ")";
            } catch (Exception e2) {
                msg = "Błąd pobierania danych";
            }
        } else if (e.getCause() instanceof ParserException) {
            msg = "Błąd przetwarzania video (-123)";
        } else if (e.getCause() instanceof ExoPlaybackException) {
            msg = "Wystąpił nieoczekiwany błąd (-124)";
        } else if (e.getCause() instanceof AudioTrack.InitializationException) {
            msg = "Błąd audio (-125)";
        } else if (e.getCause() instanceof AudioTrack.WriteException) {
            msg = "Błąd audio (-126)";
        } else if (e.getCause() instanceof AudioTrack.InvalidAudioTrackTimestampException) {
            msg = "Błąd audio (-127)";
        } else if (e.getCause() instanceof KeysExpiredException) {
            msg = "Błąd. Wygasł klucz DRM (-128)";
        } else if (e.getCause() instanceof NotProvisionedException) {
            msg = "Błąd certyfikatu (-129)";
        } else if (e.getCause() instanceof DeniedByServerException) {
            msg = "Błąd serwera (-130)";
        } else if (e.getCause() instanceof BehindLiveWindowException) {
            msg = "Błąd podczas odtwarzania materiału video (-131)";
        } else if (e.getCause() instanceof UnrecognizedInputFormatException) {
            msg = "Błąd danych (-132)";
        } else if (e.getCause() instanceof UnsupportedEncodingException) {
            msg = "Błąd parsowania danych strumienia video (-133)";
        } else if (e.getCause() instanceof CacheDataSink.CacheDataSinkException) {
            msg = "Błąd odczytu danych strumienia video (-135)";
        } else if (e.getCause() instanceof AssetDataSource.AssetDataSourceException) {
            msg = "Błąd odczytu danych strumienia video (-136)";
        } else if (e.getCause() instanceof ContentDataSource.ContentDataSourceException) {
            msg = "Błąd odczytu danych strumienia video (-137)";
        } else if (e.getCause() instanceof FileDataSource.FileDataSourceException) {
            msg = "Błąd odczytu danych strumienia video (-138)";
        } else if (e.getCause() instanceof Loader.UnexpectedLoaderException) {
            msg = "Błąd podczas ładowania strumienia video (-139)";
        } else if (e.getCause() instanceof PriorityTaskManager.PriorityTooLowException) {
            msg = "Błąd zarządzania priorytetami operacji (-140)";
        } else if (e.getCause() instanceof UdpDataSource.UdpDataSourceException) {
            msg = "Błąd parsowania danych strumienia video (-141)";
        } else if (e.getCause() instanceof IllegalStateException) {

            // Only whether the cause has a message at all separates -151 from -152; the message
            // content is not inspected.
            if (e.getCause().getMessage() != null) {
                msg = "Błąd danych (-151)";
            } else {
                msg = "Błąd danych (-152)";
            }

        } else if (e.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            msg = "Błąd kodeka (-142)";
        } else if (e.getCause() instanceof MediaCodec.CodecException) {

            MediaCodec.CodecException codecException = (MediaCodec.CodecException) e.getCause();

            //Android 6+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The specific codec error codes are read only from API level M upward; older
                // levels and any other code both give -155.
                if (codecException.getErrorCode() == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE) {
                    msg = "Błąd kodeka (-153)";
                } else if (codecException.getErrorCode() == MediaCodec.CodecException.ERROR_RECLAIMED) {
                    msg = "Błąd kodeka (-154)";
                } else {
                    msg = "Błąd kodeka (-155)";
                }
            } else {
                msg = "Błąd kodeka (-155)";
            }


        } else {
            // This branch is reached when neither the message, nor e's type, nor its cause matched
            // an earlier branch, including when e has no cause.
            msg = "Nieznany błąd (-199)";
        }

        //Nadpisanie kodów
        try {
            // Every non-digit, including the minus sign, is stripped, so "Błąd kodeka (-155)"
            // yields the key "exo_155" and an HTTP message with 404 yields "exo_404".
            String overrideKey = "exo_" + Integer.parseInt(msg.replaceAll("[\\D]", ""));
            // A present key replaces the whole default text, so the override text alone decides
            // whether a code stays visible to the user.
            if (errorMessagesOverwrites != null && errorMessagesOverwrites.has(overrideKey)) {
                msg = errorMessagesOverwrites.getString(overrideKey);
            }
        } catch (JSONException | NumberFormatException ex) {
            // If the lookup fails, or the message has no code, the default message built above is
            // returned unchanged.
            ex.printStackTrace();
        }

        return msg;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - Gettery/Settery - - - - - - - - - - - - - - - - - - - - - - - //

    /**
     * Zapisanie nadpisanych kodów błędów
     *
     * @param json obiekt JSON z kodami błędu do nadpisania
     */
    public static void SetErrorMessagesOverwrites(JSONObject json) {
        // The object is kept in a static field, so it affects every later parse call in the
        // process; passing null turns overrides off.
        errorMessagesOverwrites = json;
    }
}
