/*
 * Groups string helpers used across the app: regex validators for email, password, phone and
 * four-digit codes; extractors for numbers, words and CJK text; charset and URL encoding; MD5 hex
 * digests; duration and learner-count formatting; and a join/split pair that packs a string list
 * into one string using a fixed separator. Patterns are compiled on each call. Several extractors
 * return "" for empty input, while other methods throw on null or unparsable input, as noted
 * below.
 */
package com.alvetro.niuwa.common.util;

import android.os.Environment;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.EmptyFileFilter;

public class StringUtils {
    public static final String TAG = "ah";

    public static final String PLUS_ENCODED = "%2B";

    private static final String EMAIL_PATTERN = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
    /**
     * Anchored match of 6 to 20 characters drawn from ASCII letters, digits, underscore and the
     * listed punctuation; spaces and CJK characters fail.
     */
    private static final String PASSWORD_PATTERN = "^[\\w!@#\\$\\^\\&\\*\\(\\)\\-\\+=\\[\\]\\{\\};:'\"\\.,\\|\\?<>~`]{6,20}$";
    /**
     * Exactly 11 digits, the first being 1.
     */
    private static final String PHONE_PATTERN = "^1\\d{10}$";
    private static final String FOUR_DIGIT_PATTERN = "^\\d{4}$";
    private static final String CHINESE_PATTERN = "[\u4e00-\u9fa5]+";
    /**
     * The greedy .* before the group makes it capture the last four consecutive digits on a line
     * that contains the fixed keyword, e.g. a tail of "123456" gives "3456".
     */
    private static final String KEYWORD_CODE_PATTERN = ".*示例公司.*(\\d{4}).*";
    /**
     * The $ branch matches an empty string at the end, and replacing that with "" changes nothing.
     * Only ?nonce= or &nonce= followed by word characters is removed.
     */
    private static final String NONCE_PATTERN ="(\\?|\\&){1}nonce=\\w+|$";

    /**
     * join and split must use the same separator; an item that itself contains it comes back as
     * several items.
     */
    private static final String LIST_SEPARATOR = "_DIV_";

    private static final String NON_LATIN1_PATTERN = "[^\\x00-\\xff]";

    private static final String DIGITS_ONLY_PATTERN = "^[0-9]*$";
    private static final String NON_LETTER_PATTERN = "[^A-Za-z]";

    public static String removeNonLetters(String input) {
        // input must not be null. Every character other than an ASCII letter is dropped, e.g.
        // "a1-B" becomes "aB".
        return input.replaceAll(NON_LETTER_PATTERN, "");
    }

    public static boolean isDigitsOnly(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // With ^ and $ anchoring, find succeeds for text made of digits such as "0123" and fails
        // for "12a". The empty case is handled above because [0-9]* would match it.
        Pattern p = Pattern.compile(DIGITS_ONLY_PATTERN);
        Matcher m = p.matcher(text);
        return m.find();
    }

    public static String removeNonLatin1(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        // Keeps only characters from 0x00 to 0xFF, e.g. "abc中文" becomes "abc"; null and "" are
        // returned unchanged.
        return input.replaceAll(NON_LATIN1_PATTERN, "");
    }

    public static String format(String src, Object... args) {
        // Uses the default locale, so numbers may be formatted with local separators.
        return String.format(src, args);
    }

    public static String toUtf8(String src) throws UnsupportedEncodingException {
        return convertCharset(src, Charsets.UTF_8);
    }

    public static String convertCharset(String src, String toCharset) throws UnsupportedEncodingException {
        // Each char up to 0xFF maps to exactly one ISO-8859-1 byte, so this recovers the raw bytes
        // of text that was decoded as Latin-1 and decodes them again. Example: the UTF-8 bytes of
        // "é" misread as "Ã©" come back as "é". Characters above 0xFF are replaced during
        // encoding.
        byte[] srcBytes = src.getBytes(Charsets.ISO_8859_1);
        return new String(srcBytes, toCharset);
    }

    public static boolean isEmail(final String email) {
        boolean emailMatches = Pattern.compile(EMAIL_PATTERN).matcher(email).find();
        // A CJK character anywhere rejects the address, even when the email pattern matched
        // elsewhere in the string.
        boolean containsChinese = Pattern.compile(CHINESE_PATTERN).matcher(email).find();
        return emailMatches && !containsChinese;
    }

    public static boolean isPassword(final String password) {
        return Pattern.compile(PASSWORD_PATTERN).matcher(password).find();
    }

    public static boolean isPhoneNumber(final String number) {
        return Pattern.compile(PHONE_PATTERN).matcher(number).find();
    }

    public static boolean isFourDigitCode(final String number) {
        return Pattern.compile(FOUR_DIGIT_PATTERN).matcher(number).find();
    }

    public static String extractKeywordCode(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return "";
        }
        Pattern pattern = Pattern.compile(KEYWORD_CODE_PATTERN);
        Matcher matcher = pattern.matcher(rawText);

        if (matcher.find() && matcher.groupCount() >= 1) {
            return matcher.group(1);
        }
        return "";
    }

    public static String extractFirstNumber(String rawText) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(rawText);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static String extractChinese(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return "";
        }
        Pattern pattern = Pattern.compile(CHINESE_PATTERN);
        Matcher matcher = pattern.matcher(rawText);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static String md5(String source) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the default charset, so non-ASCII input is digested in that
            // encoding.
            digest.update(source.getBytes());
            md5 = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // When no MD5 provider exists, the result is the decimal String.hashCode, which may be
            // negative and is not a 32-character hex string.
            md5 = String.valueOf(source.hashCode());
        }
        return md5;
    }

    /**
     * 转换字节数组为16进制字串
     *
     * @param bytes 字节数组
     */
    private static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, e.g. -1 becomes 255 and then
            // "ff"; without the mask toHexString would give "ffffffff".
            String temp = Integer.toHexString(bytes[i] & 0xFF);//convert the byte to hex format
            if (temp.length() == 1) {//1 得到一位的进行补0操作
                result.append("0");
            }
            result.append(temp);
        }
        return result.toString();
    }

    public static String formatDuration(long duration) {
        String temString;
        int time;
        // The input is milliseconds; zero or a negative value gives "00:00".
        if (duration > 0) {
            time = (int) (duration / 1000);
            int second = time % 60;
            int minute = (time / 60) % 60;
            // Example: 3725000 ms is 3725 s, giving hour 1, minute 2, second 5 and the text
            // "01:02:05"; 65000 ms gives "01:05". Sub-second remainders are dropped, so 999 ms
            // shows as "00:00".
            int hour = time / 3600;
            if (hour > 0) {
                temString = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                temString = String.format("%02d:%02d", minute, second);
            }
        } else {
            temString = "00:00";
        }
        return temString;
    }

    public static String urlEncode(final String source) {
        try {
            // URLEncoder produces form encoding, so a space becomes "+" and a literal plus becomes
            // "%2B", the same text as PLUS_ENCODED.
            return URLEncoder.encode(source, Charsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            // On failure the exception is passed to CrashReporter and the input is returned
            // unencoded.
            CrashReporter.logException(e);
            return source;
        }
    }

    public static String urlDecode(final String source) {
        try {
            // Form decoding also turns "+" into a space.
            return URLDecoder.decode(source, Charsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            CrashReporter.logException(e);
            return source;
        }
    }

    /**
     * 去掉url的nonce值
     */
    public static String removeAllNonce(String url){
        // Example: "page?nonce=ab12&x=1" loses "?nonce=ab12" here and becomes "page&x=1", which
        // validateUrl then turns into "page?x=1".
        String urlTmp = url.replaceAll(NONCE_PATTERN,"");
        JlglLog.logDebug(TAG, "[removeAllNonce] urlTemp = %s", urlTmp);
        urlTmp = validateUrl(urlTmp);
        JlglLog.logDebug(TAG, "[removeAllNonce] after validate url = %s", urlTmp);
        return urlTmp;
    }

    /**
     * url中没有"?"但有"&"时，把第一个"&"换成"?"
     */
    private static String validateUrl(String url){
        if(url.contains("?")){
            return url;
        }else if(url.contains("&")){
            url.indexOf("&");
            if(url.contains("?")){//简单的判断一下
                return url;
            }else{
                return url.replaceFirst("&", "?");
            }
        }else{
            return url;
        }
    }

    public static String join(ArrayList<String> items) {
        if (items == null) {
            return "";
        }

        // A null list gives "", while the array overload throws on null.
        return join(items.toArray(new String[]{}));
    }

    public static String join(String[] items) {
        if (items == null) {
            throw new IllegalArgumentException("Null parameters.");
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // A null element is appended as the text "null". Example: ["a","b","c"] gives
            // "a_DIV_b_DIV_c".
            stringBuilder.append(items[i]);
            if (i < items.length - 1) {
                stringBuilder.append(LIST_SEPARATOR);
            }
        }
        return stringBuilder.toString();
    }

    public static ArrayList<String> split(String joinedItems) {
        if (joinedItems == null) {
            throw new IllegalArgumentException("Null parameters");
        }

        // String.split takes a regex, and "_DIV_" has no metacharacters. Trailing empty strings
        // are dropped, so "a_DIV_" gives ["a"] and "" gives [""].
        String[] items = joinedItems.split(LIST_SEPARATOR);
        // The result is copied into a new ArrayList because Arrays.asList returns a fixed-size
        // list.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static int countOccurrences(String fullString, String substring) {
        if (isEmpty(fullString) || isEmpty(substring)) {
            return 0;
        }
        int lastIndex = 0;
        int count = 0;
        while (lastIndex != -1) {
            // The search resumes after the end of each hit, so overlapping matches are not
            // counted: "aaaa" with "aa" gives 2.
            lastIndex = fullString.indexOf(substring, lastIndex);
            if (lastIndex != -1) {
                count++;
                lastIndex += substring.length();
            }
        }
        return count;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static List<String> listWebMobileFiles(){
        List<String> fileStrings = new ArrayList<>();
        File f = new File(Environment.getExternalStorageDirectory(), "web-mobile");
        f.getAbsolutePath();
        JlglLog.logInfo("listWebMobile", "listWebMobile begin");
        // EmptyFileFilter.NOT_EMPTY filters both files and directories, so the recursive walk
        // skips empty files and does not enter empty folders.
        Collection<File> fileCollections = FileUtils.listFiles(f, EmptyFileFilter.NOT_EMPTY, EmptyFileFilter.NOT_EMPTY);
        for(File file:fileCollections){
            String fileStr = file.getAbsolutePath();
            fileStrings.add(fileStr.substring(fileStr.indexOf("0") + 2));
        }
        JlglLog.logInfo("listWebMobile", "listWebMobile end,file size:%s", fileCollections.size());
        return fileStrings;
    }

    /**
     * Charset names are held as strings, which is why the encoding helpers declare
     * UnsupportedEncodingException; interface fields are implicitly public static final.
     */
    public interface Charsets {
        String US_ASCII = "US-ASCII";
        String UTF_8 = "UTF-8";
        String GBK = "GBK";
        String ISO_8859_1 = "ISO-8859-1";
    }

    /**
     * 对String进行正则的匹配，只保留其中的数字
     */
    public static String extractDigits(String str){

        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(str);
            // Every non-digit is removed, e.g. "a1b2 3" becomes "123".
            String result = matcher.replaceAll("");
            return result.trim();
        }
        return "";
    }

    public static double parseDecimal(String str){

        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[^0-9.]");
            Matcher matcher = pattern.matcher(str);
            // Keeps digits and dots only, e.g. "¥12.5元" gives 12.5. Text with no digits leaves "",
            // and more than one dot, as in "1.2.3", leaves an invalid number; both make
            // parseDouble throw NumberFormatException.
            String result = matcher.replaceAll("");
            return Double.parseDouble(result.trim());
        }
        return 0;
    }

    /**
     * 用"\\b"限定单词边界，返回word在text中第一次出现的位置，找不到返回-1
     */
    public static int indexOfWord(String text, String word) {
        // word is inserted into the regex unescaped, so characters such as "." or "(" act as regex
        // syntax.
        Pattern p = Pattern.compile("\\b" + word +
                "\\b");
        Matcher m = p.matcher(text);
        if (m.find()) {
            return m.start();
        }

        return -1;
    }

    /**
     * 正则匹配一个长句子，获得里面的英文单词
     */
    public static List<String> extractEnglishWords(String speechTranslate) {
        if(!TextUtils.isEmpty(speechTranslate)){
            List<String> words = new ArrayList<>();
            Pattern p = Pattern.compile("\\b([A-Za-z'!]+)\\b");
            Matcher m = p.matcher(speechTranslate);
            while (m.find()) {
                words.add(m.group());
            }
            return words;
        }
        return null;
    }


    /**
     * 学习人数在 0 – 9999时，原样显示
     * 学习人数在 1万 – 1000万，万位显示一位小数
     * 其他情况显示“1000万+”
     */
    public static String formatLearnerCount(int count) {
        // Example: 9999 is shown as is, 15000 becomes "1.5万", and 10000000 becomes "1000.0万". Any
        // count outside both ranges gets the fixed "1000万+" text. "%.1f" uses the default locale,
        // so the decimal mark may be a comma.
        if (count >= 0 && count <= 9999) {
            return String.valueOf(count) + "人已学习";
        } else if (count >= 10000 && count <= 10000 * 1000) {
            float f = (float) count;
            return String.format(Locale.getDefault(), "%.1f万", (f / 10000)) + "人已学习";
        } else {
            return "1000万+人已学习";
        }
    }

    /**
     * 将 mm:ss:SSS 格式的时长转换成毫秒
     */
    public static long parseDurationToMillis(final String duration) {
        long result = 0;
        // Needs a non-empty string with exactly three colon-separated integers; any other shape
        // returns 0, and a non-numeric part makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(duration)) {
            String[] parts = duration.split(":");
            if (parts.length == 3) {
                int hour = Integer.parseInt(parts[0]);
                int minute = Integer.parseInt(parts[1]);
                int second = Integer.parseInt(parts[2]);
                result = hour * 60 * 1000 + minute * 1000 + second;
            }
        }
        return result;
    }
}
