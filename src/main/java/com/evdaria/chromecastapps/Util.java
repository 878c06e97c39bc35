/*
 * Static helpers for the app: date arithmetic and relative "time ago" text, HTML cleanup with
 * Jsoup, bitmaps built from QR codes, URLs and drawables, and a few device checks. Date strings in
 * A4CC_DATE_FORMAT pass through getParsedDate, which dateSubstraction and getOlder build on.
 * humanTime and humanTimeToTimeAgo each parse their own format. They then combine daysBetween,
 * monthsBetween and yearsBetween with raw second counts and report the largest unit that is above
 * zero. Each method is independent, so no call order is needed.
 */
package com.evdaria.chromecastapps;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.widget.AppCompatDrawableManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class Util {

    /**
     * Unit codes for the valueType argument of getTimeString; only DAY is printed unpadded, while
     * the other three codes and any unknown code get a leading zero below 10.
     */
    public static final int DAY = 1;
    public static final int SECOND = 2;
    public static final int MINUTE = 3;
    public static final int HOUR = 4;
    /**
     * Pattern with no zone or fraction part; getParsedDate pins it to UTC, while
     * getCurrentDayLessDays formats with the device's default zone.
     */
    public static final String A4CC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static String userIpLocation;

    /**
     * Result is timeBefore minus timeAfter in milliseconds, so it is positive when timeBefore is
     * the later instant, e.g. 5000 and 2000 give 3000; a null argument is caught and yields 0.
     */
    public static Long dateSubstraction(Date timeBefore, Date timeAfter) {
        long diff = 0;
        try {
            diff = timeBefore.getTime() - timeAfter.getTime();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Either string failing to parse yields 0, which callers cannot tell apart from two equal
     * times.
     */
    public static Long dateSubstraction(String timeBefore, String timeAfter) {
        Date parsedTimeBefore = getParsedDate(timeBefore);
        if (parsedTimeBefore == null)
            return 0L;

        Date parsedTimeAfter = getParsedDate(timeAfter);
        if (parsedTimeAfter == null)
            return 0L;

        return dateSubstraction(parsedTimeBefore, parsedTimeAfter);

    }

    /**
     * Steps a copy of startDate forward by 86,400,000 ms until it is no longer before endDate, so
     * a partial day counts as a whole one: 25 hours apart gives 2, exactly 24 hours gives 1, and
     * an endDate not after startDate gives 0. The clone keeps the caller's Date unchanged, and the
     * loop runs once per day of the gap.
     */
    public static int daysBetween(Date startDate, Date endDate) {
        Date date = (Date) startDate.clone();
        int days = 0;
        while (date.before(endDate)) {
            date.setTime(date.getTime() + 86400000); // adds one day
            days++;
        }
        return days;
    }

    /**
     * Collects the src of each img in document order, duplicates included; Jsoup returns an empty
     * string for a missing attribute, so an img without src adds "".
     */
    public static ArrayList<String> extractImages(String content) {

        ArrayList<String> imagesList = new ArrayList<String>();

        Document doc = Jsoup.parse(content);
        Elements imageElements = doc.getElementsByTag("img");

        for (Element element : imageElements) {
            // TODO improve badge IMAGE detection
            // Remove player badge images
            if (element.attr("alt").equals("play_badge") || element.attr("alt").contains("badge") || element.attr("src").contains("play-badge") || element.attr("src").contains("emoji") || element.attr("src").contains("yt-thumb"))
                continue;

            imagesList.add(element.attr("src"));
        }

        return imagesList;
    }

    /**
     * A null argument is returned as null; otherwise the result is the cleaned body markup.
     */
    public static String extractText(String html) {

        if (html != null) {

            // These removals run on the raw string before Jsoup.clean, which would otherwise
            // escape or drop them. The brace pattern is greedy within a line, so "{a} text {b}" on
            // one line is removed whole, and the comment pattern only matches comments with no '>'
            // inside.
            html = html.replace("<h2><strong>Photo Gallery:</strong></h2>", "").replaceAll("\\{.*\\}", "").replaceAll("<!--[^>]*-->", "");

            // Besides the simpleText tags, line breaks, paragraphs and links keep their markup,
            // and the href attribute is kept on links.
            Whitelist whitelist = Whitelist.simpleText();
            whitelist.addTags("br", "p", "a");
            whitelist.addAttributes("a", "href");

            String cleaned_html = Jsoup.clean(html, whitelist);

            // The cleaned fragment is parsed again so the elements can be selected and removed.
            Document doc = Jsoup.parse(cleaned_html);

            // Delete unwanted left over elements
            doc.select("img").remove();

            // Remove empty Texts and empty links
            Elements eleLinks = doc.select("a");
            for (Element eleLink : eleLinks) {
                // Links with no visible text, or with exactly the given phrase, are dropped along
                // with their markup.
                if (eleLink.text().equals("") || eleLink.text().equals("Enjoy The Movie!"))
                    eleLink.remove();
            }

            Elements eleParagraphs = doc.select("p");
            String pText;
            for (Element eleP : eleParagraphs) {
                pText = eleP.text();

                // text() decodes &nbsp; into character 160, so removing that character makes a
                // paragraph holding only spaces or non-breaking spaces count as empty.
                pText = eleP.text().replace("&nbsp;", "").trim().replaceAll(String.valueOf((char) 160), "");
                // Remove empty paragraphs
                if (!eleP.hasText() || eleP.text().equals("") || pText.equals(""))
                    eleP.remove();
            }

            // Returns the outer HTML of the body's top-level children only, without the body tag
            // itself.
            html = doc.select("body").first().children().toString();
        }

        return html;
    }

    /**
     * Encodes value as a QR code in UTF-8 with a one-module quiet zone, asking for 256 by 256
     * pixels; a WriterException from the encoder reaches the caller.
     */
    public static Bitmap generateQrCode(String value) throws WriterException {

        BitMatrix result;

        QRCodeWriter writer = new QRCodeWriter();

        int width = 256;
        int height = 256;

        Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>(1);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hintMap.put(EncodeHintType.MARGIN, 1);

        result = writer.encode(value, BarcodeFormat.QR_CODE, width, height, hintMap);

        // The size is read back from the matrix rather than reusing 256, because the encoder can
        // return a larger matrix when the code needs more modules.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row at y * w + x: set modules become opaque black and
                // the rest opaque white.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stride w matches the row layout of the pixels array.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Opens a blocking HTTP connection, so it must run off the main thread on Android. A null or
     * empty URL, or any exception while connecting, falls back to decoding the placeholder
     * resource. If the response is not an image, decodeStream returns null, and that null is
     * returned.
     */
    public static Bitmap getBitmapFromURL(Context context, String urlString, int placeholder) {

        if (urlString == null || urlString.equals(""))
            return BitmapFactory.decodeResource(context.getResources(), placeholder);

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // The finally block disconnects even when decoding throws, and the outer catch
                // then supplies the placeholder.
                return BitmapFactory.decodeStream(input);
            } finally {
                // Closes the stream and releases the socket.
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeResource(context.getResources(), placeholder);
        }
    }

    /**
     * Renders a drawable resource at factor times its intrinsic size. factor and the intrinsic
     * width and height must be positive, because createBitmap rejects a zero or negative size.
     * Drawables without an intrinsic size report -1.
     */
    @SuppressLint("RestrictedApi")
    public static Bitmap getBitmapFromVectorDrawable(Context context, int resourceId, int factor) {

        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resourceId);

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() * factor, drawable.getIntrinsicHeight() * factor, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * The calendar uses the device's default time zone with US locale rules, so yearsBetween
     * compares local calendar fields.
     */
    public static Calendar getCalendar(Date time) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(time);
        return cal;
    }

    private static String getCleanValue(String format, String value) {
        // An empty value counts as "0", e.g. ("%02d", "") gives "00"; any other non-numeric text
        // makes Integer.valueOf throw NumberFormatException.
        return String.format(format, Integer.valueOf(value.equals("") ? "0" : value));
    }

    /**
     * Moves back by calendar days in the device's zone, so a negative argument moves forward; the
     * result has no zone marker.
     */
    public static String getCurrentDayLessDays(int days) {

        Calendar cal = Calendar.getInstance();
        Date today = new Date();
        cal.setTime(today);
        cal.add(Calendar.DAY_OF_MONTH, days * -1);
        Date modifiedDate = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(A4CC_DATE_FORMAT);
        return formatter.format(modifiedDate);
    }

    public static int getDaysCount(long seconds) {
        // Total whole days, truncated rather than a remainder: 90,000 seconds gives 1.
        return (int) (seconds / 86400);
    }

    public static int getHoursCount(long seconds) {
        // Total whole hours: 90,000 seconds gives 25.
        return (int) (seconds / 3600);
    }

    /**
     * Sums the character codes, so an empty string gives 0 and anagrams collide, e.g. "ab" and
     * "ba" both give 195.
     */
    public static int getIntUniqueIdentifier(String str) {
        char[] charArray = str.toCharArray();

        int intCode = 0;

        for (char c : charArray) intCode += c;
        return intCode;
    }

    public static int getMinutesCount(long seconds) {
        // Total whole minutes: 90,000 seconds gives 1500.
        return (int) (seconds / 60);
    }

    /**
     * A positive difference means timeBefore is later, so timeAfter, the earlier one, is returned;
     * equal or unparseable times return timeBefore.
     */
    public static String getOlder(String timeBefore, String timeAfter) {
        try {
            return (dateSubstraction(timeBefore, timeAfter) > 0) ? timeAfter : timeBefore;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return timeBefore;
        }
    }

    /**
     * Parses with US locale rules and treats the time as UTC; text that does not match the pattern
     * returns null after printing the stack trace.
     */
    public static Date getParsedDate(String stringDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(A4CC_DATE_FORMAT, Locale.US);

        // De momento setiamos todas las fechas a UTC!
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return formatter.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the last path segment of the URL, or null when the text is not a valid URL or no
     * segment is found. String.split drops trailing empty strings, so the path "/movies/name/"
     * gives "name", and a path of "/" gives no parts.
     */
    public static String getSlug(String movieUrl) {
        try {
            URL url = new URL(movieUrl);
            String[] parts = url.getPath().split("/");
            if (parts.length == 0) {
                Log.d("Util", "No path segments found in URL");
                return null;
            }
            String slug = parts[parts.length - 1];
            if (slug.isEmpty() && parts.length > 1) {
                slug = parts[parts.length - 2];
            }
            if (!slug.isEmpty()) {
                return slug;
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            Log.d("Util", "Invalid url");
            return null;
        }
    }

    /**
     * Zero-pads values below 10 for every unit except DAY, e.g. MINUTE with 5 gives "05" and DAY
     * with 5 gives "5".
     */
    public static String getTimeString(int elapsedTime, int valueType) {

        switch (valueType) {
            case DAY:
                return String.valueOf(elapsedTime);

            case HOUR:
                if (elapsedTime < 10)
                    return "0" + elapsedTime;
                else
                    return String.valueOf(elapsedTime);

            case MINUTE:
                if (elapsedTime < 10)
                    return "0" + elapsedTime;
                else
                    return String.valueOf(elapsedTime);

            case SECOND:
            default:
                if (elapsedTime < 10)
                    return "0" + elapsedTime;
                else
                    return String.valueOf(elapsedTime);
        }
    }

    /**
     * Parses a date such as the one in HTTP or RSS headers, then picks the largest elapsed unit
     * above zero, in order years, months, days, hours, minutes, seconds. A parse failure leaves
     * every count at 0, and a future date makes every count zero or negative; both return an empty
     * string. Plural strings get the number by replacing the literal %d.
     */
    public static String humanTime(Context context, String dateCreated) {

        SimpleDateFormat sdf = null;

        Log.d("apps_guides", "Parsing " + dateCreated);


        String timeAgo = "";
        long seconds = 0;
        int minutes = 0;
        int hours = 0;
        int days = 0;
        int months = 0;
        int years = 0;

        sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

        java.util.Date date = null;
        try {
            date = sdf.parse(dateCreated);
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
            String hour = hourFormat.format(date);
            Timestamp timestamp = new Timestamp(date.getTime());
            Timestamp nowTimestamp = new Timestamp(new Date().getTime());
            // Each timestamp is truncated to whole seconds before subtracting.
            seconds = (nowTimestamp.getTime() / 1000 - timestamp.getTime() / 1000);
            minutes = (int) (seconds / 60);
            hours = (int) (seconds / 3600);
            // daysBetween rounds a partial day up, so one is subtracted: 30 hours gives 2 - 1 = 1
            // day, while 20 hours gives 0 and falls through to hours.
            days = daysBetween(date, new Date()) - 1;
            // Months are 30-day blocks of elapsed time, and years are calendar years, so 40 days
            // old reports one month through month_ago.
            months = monthsBetween(date, new Date());
            years = yearsBetween(date, new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (years > 0) {
            if (years > 1)
                timeAgo = context.getString(R.string.years_ago).replace("%d", Integer.toString(years));
            else
                timeAgo = context.getString(R.string.year_ago);
        }
        else if (months > 0) {
            if (months > 1)
                timeAgo = context.getString(R.string.months_ago).replace("%d", Integer.toString(months));
            else
                timeAgo = context.getString(R.string.month_ago);
        } else if (days > 0) {
            if (days > 1)
                timeAgo = context.getString(R.string.days_ago).replace("%d", Integer.toString(days));
            else
                timeAgo = context.getString(R.string.day_ago);
        } else if (hours > 0) {
            if (hours > 1)
                timeAgo = context.getString(R.string.hours_ago).replace("%d", Integer.toString(hours));
            else
                timeAgo = context.getString(R.string.hour_ago);
        } else if (minutes > 0) {
            if (minutes > 1)
                timeAgo = context.getString(R.string.minutes_ago).replace("%d", Integer.toString(minutes));
            else
                timeAgo = context.getString(R.string.minute_ago);
        } else if (seconds > 0) {
            if (seconds > 1)
                timeAgo = context.getString(R.string.seconds_ago).replace("%d", Long.toString(seconds));
            else
                timeAgo = context.getString(R.string.second_ago);
        }

        return timeAgo;
    }

    /**
     * Same as humanTime for an ISO-8601 timestamp with milliseconds and a literal Z; a parse
     * failure again leaves every count at 0 and returns an empty string.
     */
    public static String humanTimeToTimeAgo(Context context, String dateCreated) {

        SimpleDateFormat sdf = null;

        String timeAgo = "";
        long seconds = 0;
        int minutes = 0;
        int hours = 0;
        int days = 0;
        int months = 0;
        int years = 0;

        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The trailing Z marks UTC, so the time is read in UTC and not in the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        java.util.Date date = null;
        try {
            date = sdf.parse(dateCreated);
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
            String hour = hourFormat.format(date);
            Timestamp timestamp = new Timestamp(date.getTime());
            Timestamp nowTimestamp = new Timestamp(new Date().getTime());
            seconds = (nowTimestamp.getTime() / 1000 - timestamp.getTime() / 1000);
            minutes = (int) (seconds / 60);
            hours = (int) (seconds / 3600);
            // Same day offset as in humanTime: a partial day is rounded up by daysBetween and then
            // reduced by one.
            days = daysBetween(date, new Date()) - 1;
            months = monthsBetween(date, new Date());
            years = yearsBetween(date, new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (years > 0) {
            if (years > 1)
                timeAgo = context.getString(R.string.years_ago).replace("%d", Integer.toString(years));
            else
                timeAgo = context.getString(R.string.year_ago);
        }
        else if (months > 0) {
            if (months > 1)
                timeAgo = context.getString(R.string.months_ago).replace("%d", Integer.toString(months));
            else
                timeAgo = context.getString(R.string.month_ago);
        } else if (days > 0) {
            if (days > 1)
                timeAgo = context.getString(R.string.days_ago).replace("%d", Integer.toString(days));
            else
                timeAgo = context.getString(R.string.day_ago);
        } else if (hours > 0) {
            if (hours > 1)
                timeAgo = context.getString(R.string.hours_ago).replace("%d", Integer.toString(hours));
            else
                timeAgo = context.getString(R.string.hour_ago);
        } else if (minutes > 0) {
            if (minutes > 1)
                timeAgo = context.getString(R.string.minutes_ago).replace("%d", Integer.toString(minutes));
            else
                timeAgo = context.getString(R.string.minute_ago);
        } else if (seconds > 0) {
            if (seconds > 1)
                timeAgo = context.getString(R.string.seconds_ago).replace("%d", Long.toString(seconds));
            else
                timeAgo = context.getString(R.string.second_ago);
        }

        return timeAgo;
    }


    public static Boolean isAmazonFireTV(Application myApp) {
        // True only when the package manager reports this system feature string.
        return myApp.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }


    /**
     * Uses the country of the mobile network, not the SIM or locale; getNetworkCountryIso is lower
     * case, so it is upper-cased before the lookup. An empty code, a missing telephony service or
     * any exception gives false.
     */
    public static Boolean isSubjectToGDPR(Application myApp) {
        List<String> listGDPR = Arrays.asList("AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "AD", "SK");
        try {
            TelephonyManager telephonyManager = (TelephonyManager) myApp.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = telephonyManager.getNetworkCountryIso();

            if (listGDPR.contains(countryCode.toUpperCase()))
                return true;
        } catch (Exception e) {
            Log.d("checkGDPR", "Error checking telephony service country");
        }

        return false;
    }

    /**
     * Puts the joiner only between items, so [1, 2, 3] with ',' gives "1,2,3" and an empty list
     * gives "".
     */
    public static String join(List<Integer> list, char joiner) {
        String joinedString = "";
        for (int i = 0; i < list.size(); i++) {
            joinedString = joinedString + String.valueOf(list.get(i));
            if (i != list.size() - 1) {
                joinedString = joinedString + String.valueOf(joiner);
            }
        }
        return joinedString;
    }

    public static int monthsBetween(Date d1, Date d2) {

        // Counts 30-day blocks (2,592,000 seconds) of elapsed time, truncated toward zero, so 59
        // days gives 1 and a d2 before d1 gives zero or a negative count.
        return (int) ((d2.getTime() - d1.getTime()) / 1000 / 2592000);
    }


    public static void openExternalUrl(Context context, String url) {
        // Throws ActivityNotFoundException when no installed app handles the VIEW intent for this
        // URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Counts full calendar years: the raw year difference drops by one when the end month and day
     * come before the start month and day. For example, month 6 day 15 to month 6 day 14 of the
     * next year gives 1 - 1 = 0. Time of day is ignored.
     */
    public static int yearsBetween(Date d1, Date d2) {

        Calendar startCal = getCalendar(d1);
        Calendar endCal = getCalendar(d2);

        int diff = endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR);

        if (startCal.get(Calendar.MONTH) > endCal.get(Calendar.MONTH) || (startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) && startCal.get(Calendar.DATE) > endCal.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }
}
