/*
 * Maps integer error codes to fixed message text, and maps exception text to such a message with
 * an optional replacement per message number. parse splits codes two ways: a value whose upper 16
 * bits equal InsysLicenseAcquisitionPlugin.CustomErrorMask is looked up by its low 16 bits, and
 * any other value is matched whole against a large table that falls back to the "(-123)" text.
 * parseException logs the exception text and, when that text mentions DrmException, pulls a hex
 * code out of it and runs it through parse. It then turns the digits of the resulting message into
 * an "ms_" key for the JSON object last passed to SetErrorMessagesOverwrites. That object sits in
 * one static field, so a replacement set once applies to every later parseException call from any
 * caller.
 */
package com.jallevan.playreadydrm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the class is final, so there is no per-instance state.
 */
public final class ErrorParser {
    /**
     * Replacement texts keyed as "ms_" plus the digits found in a built-in message, e.g. "ms_208"
     * for the "(-208)" text. It is null until SetErrorMessagesOverwrites is called, and only
     * parseException reads it, so parse on its own never sees it.
     */
    private static JSONObject errorMessagesOverwrites;

    /**
     * Covers every int: each input returns a non-null string because both switches end in a
     * default. The mask test runs first, so a value carrying the mask in its upper bits is read as
     * a license code even if its full value also appears in the plain table. Callers of parse get
     * the built-in text; replacements are applied only in parseException.
     */
    public static String parse(int errorCode) {
        // Both texts are kept in locals because several cases return them: codecError for -2004
        // and -1007, and genericError for -2147024809 and -2147401724. The codes in each pair
        // therefore share the overwrite keys "ms_147" and "ms_217".
        String codecError = "B\u0142\u0105d kodeka (-147)";
        String genericError = "Wyst\u0105pi\u0142 b\u0142\u0105d (-217)";

        // License server errors carry the custom mask in the upper 16 bits
        if ((errorCode & ~0xffff) == InsysLicenseAcquisitionPlugin.CustomErrorMask) {
            // Keeps only the low 16 bits, so internalCode always lies in 0..65535 whatever the
            // mask is. For example, the mask combined with 10104 yields 10104 and the noPermission
            // text.
            int internalCode = errorCode & 0xffff;
            // noPermission and notLoggedIn are each returned by more than one case. Neither
            // contains a digit, so parseException returns them before any overwrite lookup.
            String noPermission = "Brak uprawnie\u0144 do materia\u0142u.";
            String notLoggedIn = "U\u017cytkownik nie jest zalogowany lub sesja wygas\u0142a.";
            // Internal codes fall into numbered codes whose text echoes the number and
            // fixed-wording codes without digits; anything else reaches the default.
            switch (internalCode) {
                // These fifteen internal codes share one format whose %d embeds the internal code
                // itself, so each keeps its own overwrite key: 2001 gives a message ending in
                // "2001." and the key "ms_2001".
                case 1001:
                case 1002:
                case 3010:
                case 2001:
                case 2002:
                case 2003:
                case 2010:
                case 2011:
                case 2012:
                case 3001:
                case 3002:
                case 3003:
                case 3004:
                case 3005:
                case 3006:
                    return String.format("B\u0142\u0105d techniczny serwera licencji: %d.", internalCode);
                // 10101 and 10102 here, and 18800 and 18801 further down, all return notLoggedIn;
                // in the same way, 10104 and 18802 share noPermission.
                case 10101:
                case 10102:
                    return notLoggedIn;
                case 10103:
                    return "Brak klucza w bazie danych.";
                case 10104:
                    return noPermission;
                case 10105:
                    return "Dost\u0119p do materia\u0142u nie jest mo\u017cliwy dla twojej lokalizacji.";
                // 10106 and 18803 return identical literal text. Like the other fixed-wording
                // cases it has no digits, so no overwrite key is ever built for it.
                case 10106:
                    return "Przekroczono dost\u0119pn\u0105 liczb\u0119 urz\u0105dze\u0144, na kt\u00f3rych mo\u017cna ogl\u0105da\u0107 materia\u0142.";
                case 18800:
                case 18801:
                    return notLoggedIn;
                case 18802:
                    return noPermission;
                case 18803:
                    return "Przekroczono dost\u0119pn\u0105 liczb\u0119 urz\u0105dze\u0144, na kt\u00f3rych mo\u017cna ogl\u0105da\u0107 materia\u0142.";
                // Unlisted internal codes embed the number, which can collide with plain-table
                // keys. Under a locale that prints ASCII digits, internal code 100 yields text
                // whose digits are "100". That is the same "ms_100" key built from the "(-100)"
                // text of plain code 100, so one overwrite entry replaces both messages.
                default:
                    return String.format("Nieoczekiwany wewn\u0119trzny kod b\u0142\u0119du: %d.", internalCode);
            }
        } else {
            // Values are matched whole. The number shown in each text is a separate label, not the
            // code, and it is that label which parseException turns into the overwrite key.
            switch (errorCode) {
                // -2147483648 is Integer.MIN_VALUE; it and 1 return the same "(-123)" text as the
                // default, so listing them explicitly gives the same result as leaving them
                // unlisted.
                case -2147483648:
                    return "Nieznany b\u0142\u0105d (-123)";
                case 1:
                    return "Nieznany b\u0142\u0105d (-123)";
                case -2147467259:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-221)";
                // From -2147401343 up to -2147401297, each code one higher gives a label one
                // lower, -715 through -761. Every code in that run is listed, so none of them
                // reaches the default.
                case -2147401343:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-715)";
                case -2147401342:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-716)";
                case -2147401341:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-717)";
                case -2147401340:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-718)";
                case -2147401339:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-719)";
                case -2147401338:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-720)";
                case -2147401337:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-721)";
                case -2147401336:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-722)";
                case -2147401335:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-723)";
                case -2147401334:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-724)";
                case -2147401333:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-725)";
                case -2147401332:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-726)";
                case -2147401331:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-727)";
                case -2147401330:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-728)";
                case -2147401329:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-729)";
                case -2147401328:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-730)";
                case -2147401327:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-731)";
                case -2147401326:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-732)";
                case -2147401325:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-733)";
                case -2147401324:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-734)";
                case -2147401323:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-735)";
                case -2147401322:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-736)";
                case -2147401321:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-737)";
                case -2147401320:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-738)";
                case -2147401319:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-739)";
                case -2147401318:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-740)";
                case -2147401317:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-741)";
                case -2147401316:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-742)";
                case -2147401315:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-743)";
                case -2147401314:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-744)";
                case -2147401313:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-745)";
                case -2147401312:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-746)";
                case -2147401311:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-747)";
                case -2147401310:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-748)";
                case -2147401309:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-749)";
                case -2147401308:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-750)";
                case -2147401307:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-751)";
                case -2147401306:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-752)";
                case -2147401305:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-753)";
                case -2147401304:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-754)";
                case -2147401303:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-755)";
                case -2147401302:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-756)";
                case -2147401301:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-757)";
                case -2147401300:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-758)";
                case -2147401299:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-759)";
                case -2147401298:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-760)";
                case -2147401297:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-761)";
                // -2147401264 gives "(-794)"; the code just past the run above, -2147401296, is
                // not listed anywhere and falls to the default "(-123)" text.
                case -2147401264:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-794)";
                // -2147401184, -2147401181 and -2147401177 take labels -807 to -809. From
                // -2147401176 to -2147401163 the codes are consecutive and the labels run -810 to
                // -823, and -2147401136 gives -824.
                case -2147401184:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-807)";
                case -2147401181:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-808)";
                case -2147401177:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-809)";
                case -2147401176:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-810)";
                case -2147401175:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-811)";
                case -2147401174:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-812)";
                case -2147401173:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-813)";
                case -2147401172:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-814)";
                case -2147401171:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-815)";
                case -2147401170:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-816)";
                case -2147401169:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-817)";
                case -2147401168:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-818)";
                case -2147401167:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-819)";
                case -2147401166:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-820)";
                case -2147401165:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-821)";
                case -2147401164:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-822)";
                case -2147401163:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-823)";
                case -2147401136:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-824)";
                // This block's labels -762 to -776 follow the -715..-761 run even though the codes
                // lie far from it. -2147400960, -2147400959, -2147400956 and -2147400954 take -762
                // to -765, then -2147400952 through -2147400942 take -766 to -776 one by one.
                case -2147400960:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-762)";
                case -2147400959:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-763)";
                case -2147400956:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-764)";
                case -2147400954:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-765)";
                case -2147400952:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-766)";
                case -2147400951:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-767)";
                case -2147400950:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-768)";
                case -2147400949:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-769)";
                case -2147400948:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-770)";
                case -2147400947:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-771)";
                case -2147400946:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-772)";
                case -2147400945:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-773)";
                case -2147400944:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-774)";
                case -2147400943:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-775)";
                case -2147400942:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-776)";
                // Labels -293 to -299 skip -294 because code -2147400702 is unlisted. -2147400696
                // is also unlisted, and from -2147400695 to -2147400683 the labels run -700 to
                // -712. Both gaps fall to the default "(-123)" text.
                case -2147400703:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-293)";
                case -2147400701:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-295)";
                case -2147400700:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-296)";
                case -2147400699:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-297)";
                case -2147400698:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-298)";
                case -2147400697:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-299)";
                case -2147400695:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-700)";
                case -2147400694:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-701)";
                case -2147400693:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-702)";
                case -2147400692:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-703)";
                case -2147400691:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-704)";
                case -2147400690:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-705)";
                case -2147400689:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-706)";
                case -2147400688:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-707)";
                case -2147400687:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-708)";
                case -2147400686:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-709)";
                case -2147400685:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-710)";
                case -2147400684:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-711)";
                case -2147400683:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-712)";
                // These codes, spread over several ranges, all return the "(-208)" text, so a
                // single "ms_208" overwrite replaces the message for every one of them.
                case -2147216891:
                case -2147172343:
                case -2147172333:
                case -2147172327:
                case -2147172314:
                case -2147172234:
                case -2147172222:
                case -2147171065:
                case -2147170560:
                case -2146813694:
                case -2146813693:
                case -2146813692:
                case -2146813691:
                case -2146813690:
                    return "B\u0142\u0105d licencji (-208)";
                case -2147172341:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-225)";
                case -2147172311:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-222)";
                case -2147172269:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-227)";
                case -2147172251:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-211)";
                case -2147172246:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-216)";
                case -2147172231:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-218)";
                case -2147172230:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-219)";
                case -2147172229:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-223)";
                case -2147172227:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-210)";
                case -2147172220:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-245)";
                case -2147171063:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-220)";
                case -2147170816:
                    return "B\u0142\u0105d serwera licencji (-212)";
                case -2147170811:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-209)";
                case -2147170810:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-214)";
                case -2147169535:
                    return "B\u0142\u0105d przetwarzania video (-124)";
                case -2147169279:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-224)";
                case -2147024809:
                    return genericError;
                case -2147024637:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-226)";
                // Four codes of very different size share the "(-500)" text. The period inside
                // that text is not a digit, so the key is still "ms_500".
                case -2146828287:
                case -1004:
                case -101:
                case 10001:
                    return "B\u0142\u0105d po\u0142\u0105czenia z internetem. (-500)";
                case -2146828286:
                case -2146828285:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-202)";
                // Case order has no effect in a switch, so -2146815999 can sit here beside
                // -2146824191 while its numeric neighbours -2146816000 and -2146815998 appear
                // below with other labels.
                case -2146824191:
                case -2146815999:
                    return "Niew\u0142a\u015bciwy adres serwera licencji lub niew\u0142a\u015bciwy klucz licencji (-121)";
                case -2146824190:
                    return "B\u0142\u0105d serwera (-203)";
                case -2146824189:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-204)";
                case -2146816000:
                    return "Nie uda\u0142o si\u0119 pobra\u0107 licencji (-205)";
                case -2146815998:
                    return "Serwer licencji nieosi\u0105galny (-206)";
                case -2146815997:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-207)";
                case -2146813695:
                    return "Urz\u0105dzenie nie wspiera wymaganego schematu DRM (-301)";
                case -2146766591:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-228)";
                case -2146766590:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-229)";
                // -2005, -1010 and -110 are the only cases whose label equals the code, so their
                // keys are "ms_2005", "ms_1010" and "ms_110".
                case -2005:
                    return "B\u0142\u0105d dekodowania materia\u0142u video (-2005)";
                case -2004:
                case -1007:
                    return codecError;
                case -1010:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-1010)";
                case -1002:
                    return "Niew\u0142a\u015bciwy adres url materia\u0142u video (-122)";
                case -110:
                    return "Brak odpowiedzi ze strony serwera (-110)";
                // 100 and 200 are positive codes, yet their labels are negative. The minus sign is
                // dropped when parseException builds keys, so they map to "ms_100" and "ms_200".
                case 100:
                    return "B\u0142\u0105d serwera video (-100)";
                case 200:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-200)";
                // Two more codes return the "(-123)" text, sharing the key "ms_123" with the
                // default and with exceptions that parseException cannot map.
                case -2147401727:
                case -2147401726:
                    return "Nieznany b\u0142\u0105d (-123)";
                // -2147401725 gives -230 and -2147401724 gives genericError. From -2147401723 to
                // -2147401711 the labels go -231 to -243 one by one.
                case -2147401725:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-230)";
                case -2147401724:
                    return genericError;
                case -2147401723:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-231)";
                case -2147401722:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-232)";
                case -2147401721:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-233)";
                case -2147401720:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-234)";
                case -2147401719:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-235)";
                case -2147401718:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-236)";
                case -2147401717:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-237)";
                case -2147401716:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-238)";
                case -2147401715:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-239)";
                case -2147401714:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-240)";
                case -2147401713:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-241)";
                case -2147401712:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-242)";
                case -2147401711:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-243)";
                // Consecutive codes again map to consecutive labels: -2147401696 to -2147401671
                // give -246 to -271, then -2147401664 to -2147401657 give -272 to -279. The codes
                // -2147401670 to -2147401665 between those runs are unlisted and use the default.
                case -2147401696:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-246)";
                case -2147401695:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-247)";
                case -2147401694:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-248)";
                case -2147401693:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-249)";
                case -2147401692:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-250)";
                case -2147401691:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-251)";
                case -2147401690:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-252)";
                case -2147401689:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-253)";
                case -2147401688:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-254)";
                case -2147401687:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-255)";
                case -2147401686:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-256)";
                case -2147401685:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-257)";
                case -2147401684:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-258)";
                case -2147401683:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-259)";
                case -2147401682:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-260)";
                case -2147401681:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-261)";
                case -2147401680:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-262)";
                case -2147401679:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-263)";
                case -2147401678:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-264)";
                case -2147401677:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-265)";
                case -2147401676:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-266)";
                case -2147401675:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-267)";
                case -2147401674:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-268)";
                case -2147401673:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-269)";
                case -2147401672:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-270)";
                case -2147401671:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-271)";
                case -2147401664:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-272)";
                case -2147401663:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-273)";
                case -2147401662:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-274)";
                case -2147401661:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-275)";
                case -2147401660:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-276)";
                case -2147401659:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-277)";
                case -2147401658:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-278)";
                case -2147401657:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-279)";
                // -2147401631 to -2147401625 take -280 to -286. The pairs and short runs that
                // follow continue up to -292 before the labels jump to -713.
                case -2147401631:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-280)";
                case -2147401630:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-281)";
                case -2147401629:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-282)";
                case -2147401628:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-283)";
                case -2147401627:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-284)";
                case -2147401626:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-285)";
                case -2147401625:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-286)";
                case -2147401536:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-287)";
                case -2147401535:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-288)";
                case -2147401392:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-289)";
                case -2147401391:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-290)";
                case -2147401390:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-291)";
                case -2147401389:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-292)";
                // -2147401376 and -2147401375 take -713 and -714, just before the -715 label that
                // starts the long run near the top of this switch.
                case -2147401376:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-713)";
                case -2147401375:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-714)";
                // From -2147401295 to -2147401281 the labels run -777 to -791. -2147401280 then
                // takes -793, so no case in either switch returns a "(-792)" text.
                case -2147401295:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-777)";
                case -2147401294:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-778)";
                case -2147401293:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-779)";
                case -2147401292:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-780)";
                case -2147401291:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-781)";
                case -2147401290:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-782)";
                case -2147401289:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-783)";
                case -2147401288:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-784)";
                case -2147401287:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-785)";
                case -2147401286:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-786)";
                case -2147401285:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-787)";
                case -2147401284:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-788)";
                case -2147401283:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-789)";
                case -2147401282:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-790)";
                case -2147401281:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-791)";
                case -2147401280:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-793)";
                // The last run, -2147401231 to -2147401220, takes -795 to -806; -794 belongs to
                // the earlier code -2147401264.
                case -2147401231:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-795)";
                case -2147401230:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-796)";
                case -2147401229:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-797)";
                case -2147401228:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-798)";
                case -2147401227:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-799)";
                case -2147401226:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-800)";
                case -2147401225:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-801)";
                case -2147401224:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-802)";
                case -2147401223:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-803)";
                case -2147401222:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-804)";
                case -2147401221:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-805)";
                case -2147401220:
                    return "Wyst\u0105pi\u0142 b\u0142\u0105d (-806)";
                // Fallback for every unlisted value. It returns the same text as the explicit
                // -2147483648, 1, -2147401727 and -2147401726 cases.
                default:
                    return "Nieznany b\u0142\u0105d (-123)";
            }
        }
    }

    /**
     * Turns an exception into message text. It logs the exception, maps a DRM error code found in
     * its text through parse, then applies any replacement stored for that message's number. A
     * null exception throws NullPointerException at toString.
     */
    public static String parseException(Exception exception) {
        // With Throwable's default toString, the text is the class name followed by ": " and the
        // message, and the ": " part appears only when the message is non-null. So the
        // "DrmException: " test below needs a class name ending in DrmException plus a message,
        // unless a subclass overrides toString or the message itself contains that text.
        String description = exception.toString();
        // Logs the full text at error level under tag "ERRORPARSER" before any mapping, so the raw
        // code stays visible even when a replacement text is returned.
        Log.e("ERRORPARSER", description);
        // Default when the text has no "DrmException: " or no "0x" code. It still goes through the
        // overwrite lookup below, as key "ms_123".
        String message = "Nieznany b\u0142\u0105d (-123)";
        if (description.contains("DrmException: ")) {
            // Reads the hex digits right after the first lowercase "0x"; text after them is
            // ignored, and without "0x" the "(-123)" message stays. Parsing as long lets values
            // up to 0xFFFFFFFF through. The int cast then keeps the low 32 bits: 0x80070057 is
            // 2147942487 as long and -2147024809 as int, which maps to the genericError text.
            Matcher matcher = Pattern.compile("0x([0-9a-fA-F]+)").matcher(description);
            // find stops at the first match, so if the text holds two hex values only the first is
            // used. The pattern is greedy and takes every hex digit that follows the "0x".
            if (matcher.find()) {
                // More than 16 hex digits, or a value above 0x7FFFFFFFFFFFFFFF, makes
                // Long.parseLong throw NumberFormatException, which is not caught in this method.
                // Leading zeros make no difference: "0x00000001" parses to 1.
                long code = Long.parseLong(matcher.group(1), 16);
                // The cast drops bits above 32: 0x100000001 is 4294967297 as long and 1 as int,
                // which parse maps to the "(-123)" text.
                message = parse((int) code);
            }
        }

        // "[\\D]" removes every character other than 0 to 9, including the minus sign, so "(-208)"
        // leaves "208". All digits in the message are joined, and each built-in text holds a
        // single number, so the key names exactly that number.
        String key = message.replaceAll("[\\D]", "");
        // Messages without a numeric code have no overwrite key
        if (key.isEmpty()) {
            return message;
        }
        // Built-in texts carry at most five digits, since internal codes stop at 65535, so
        // Integer.parseInt always fits them in an int; it also drops any leading zeros before the
        // "ms_" prefix is added.
        key = "ms_" + Integer.parseInt(key);

        try {
            // The null check lets parseException run before SetErrorMessagesOverwrites, or after
            // null was stored. has is checked first, so a missing key leaves the built-in text
            // without throwing.
            if (errorMessagesOverwrites != null && errorMessagesOverwrites.has(key)) {
                message = errorMessagesOverwrites.getString(key);
            }
        } catch (JSONException jsonException) {
            // Only getString can throw here. The assignment has not happened yet, so the built-in
            // text is returned after the stack trace is printed.
            jsonException.printStackTrace();
        }

        return message;
    }

    /**
     * Stores the caller's object itself, so later edits to it show up in later lookups, and
     * passing null turns replacements off. Keys must be "ms_" plus the message number without its
     * sign, e.g. "ms_500" for the "(-500)" text.
     */
    public static void SetErrorMessagesOverwrites(JSONObject errorMessages) {
        errorMessagesOverwrites = errorMessages;
    }
}
