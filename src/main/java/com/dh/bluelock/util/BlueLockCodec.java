package com.dh.bluelock.util;

import android.util.Log;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Has only static members, so it is used without an instance; the only shared state is the static
 * cache and the two date formatters.
 */
public final class BlueLockCodec {
    /**
     * 日期格式
     */
    private static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Read only by readCachedInt, which unboxes whatever this map returns.
     */
    private static final Map cache = new ValueCache(); //值缓存
    public static final byte[] EMPTY_BYTES = new byte[0]; // 空字节数组
    /**
     * Used by parseTimestampFromHex to format decoded record times; it is public, static and
     * mutable, so every caller shares this single instance and any change to its zone or pattern.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);

    /**
     * Needs at least 22 characters after spaces are removed, or substring throws
     * StringIndexOutOfBoundsException; appends the identifier and byte 10 as raw hex.
     */
    public static List parseSlotFrame(List list, String raw) {
        String data = removeSpaces(raw);
        // Chars 8-12 are bytes 4-5 and chars 12-20 are bytes 6-9; prependIfEmpty decides whether
        // bytes 4-5 stay in front of bytes 6-9.
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        return list;
    }

    /**
     * Appends the identifier, byte 10, the two-byte field at bytes 11-12 and byte 13, so callers
     * get four items, or six when bytes 14 and 15 are present.
     */
    public static List parseExtendedStatusFrame(List list, String raw) {
        String data = removeSpaces(raw);
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 26));
        list.add(data.substring(26, 28));
        // The check asks for 34 characters, so a frame of exactly 32 still yields only four items.
        if (data.length() >= 34) {
            list.add(data.substring(28, 30));
            list.add(data.substring(30, 32));
        }
        return list;
    }

    /**
     * Same two-item layout as parseSlotFrame.
     */
    public static List parseAckFrame(List list, String raw) {
        String data = removeSpaces(raw);
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        return list;
    }

    /**
     * Appends the identifier, bytes 10-12 one by one, the count byte 13 as hex, then that many
     * one-byte items from byte 14 onward.
     */
    public static List parseVariableLengthFrame(List list, String raw) {
        String data = removeSpaces(raw);
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 24));
        list.add(data.substring(24, 26));
        String countHex = data.substring(26, 28);
        // Read as hex, so "0A" means ten items; a non-hex count throws NumberFormatException
        // before the count itself is appended, leaving four items.
        int count = Integer.parseInt(countHex, 16);
        list.add(countHex);
        // 28 is the character offset of byte 14, the first item after the count byte; with count
        // "03" the items are chars 28-30, 30-32 and 32-34, so the frame must hold at least 28 + 2
        // × count characters.
        int start = 22 + 2 + 2 + 2;
        int end = start + 2;
        // 按个数逐个读取 1 字节的条目
        for (int i = 0; i < count; i++) {
            String item = data.substring(start, end);
            start = start + 2;
            end = end + 2;
            list.add(item);
        }
        return list;
    }

    /**
     * Two items: identifier and byte 10; raw is reassigned only locally, so the caller's string is
     * untouched.
     */
    public static List parseResultFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * Same two-item layout as parseResultFrame.
     */
    public static List parseCheckFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * 解析记录列表
     *
     * @param list 结果列表
     * @param raw 结果包
     */
    public static List parseRecordFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        // Bytes 11-12 and 13-14 are read as unsigned 16-bit numbers and stored as decimal strings,
        // e.g. "0102" becomes "258".
        list.add(Integer.parseInt(raw.substring(22, 26), 16) + "");
        list.add(Integer.parseInt(raw.substring(26, 30), 16) + "");

        // 每条记录 14 字节: 类型(1) + 8 字节 + 1 字节 + 时间(4)
        int pairNum = (raw.length() - 30) / 28;
        int start = 30;
        for (int i = 0; i < pairNum; i++) {
            String type = raw.substring(start, start + 2);
            list.add(type);
            // Within a record, chars +2 to +18 are the 8-byte field and +18 to +20 the single
            // byte.
            list.add(raw.substring(start + 2, start + 18));
            list.add(raw.substring(start + 18, start + 20));
            String timeStr = raw.substring(start + 20, start + 28);
            start += 28;
            // 3 matches none of the four listed types, so a type that is not valid hex falls
            // through to the decoded-time branch.
            int v1 = 3;
            try {
                v1 = Integer.parseInt(type, 16);
                // For these four types the time is kept as raw hex; the parse failure in the catch
                // leaves v1 at 3.
                if (v1 == 0x1F || v1 == 0x1E || v1 == 0x1B || v1 == 0x1A) {
                    list.add(timeStr);
                }
            } catch (Exception e) {
            }
            // Runs for every other type, including when parsing failed, so each record adds
            // exactly four items: type, 8-byte field, byte and time.
            if (v1 != 0x1F && v1 != 0x1E && v1 != 0x1B && v1 != 0x1A) {
                list.add(parseTimestampFromHex(timeStr));
            }
        }
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseHeaderFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * 解析文本包
     *
     * @param list 结果列表
     * @param raw 结果包
     */
    public static List parseTextFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        // The length byte counts text bytes, not characters: "05" takes ten characters starting at
        // offset 24.
        String lenHex = raw.substring(22, 24);
        list.add(lenHex);
        try {
            int textLen = Integer.parseInt(lenHex, 16);
            String text = raw.substring(24, 24 + textLen * 2);
            // hexToBytes turns the slice into bytes, which are then read as UTF-8.
            list.add(new String(hexToBytes(text), "utf-8"));
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseTimestampFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * Six single bytes at 10-15 follow the identifier, all left as raw hex; needs 32 characters.
     */
    public static List parseSettingsFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        list.add(raw.substring(22, 24));
        list.add(raw.substring(24, 26));
        list.add(raw.substring(26, 28));
        list.add(raw.substring(28, 30));
        list.add(raw.substring(30, 32));
        return list;
    }

    /**
     * Adds only one item, the identifier.
     */
    public static List parseShortFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        raw.substring(20, 22);
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseQueryFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * Same two-item layout as parseQueryFrame.
     */
    public static List parseReplyFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    public static List parseLogFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        // Frames of 28 characters or fewer stop at two items.
        if (raw.length() > 28) {
            String lenHex = raw.substring(22, 24);
            // The length byte is stored as a decimal string, followed by bytes 12 and 13 and then
            // a payload of length − 2 bytes: with "06" the payload is chars 28-36.
            list.add(Integer.parseInt(lenHex, 16) + "");
            list.add(raw.substring(24, 26));
            list.add(raw.substring(26, 28));
            list.add(raw.substring(28, 28 + 2 * Integer.parseInt(lenHex, 16) - 4));
        }
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseConfigFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * The cast unboxes the cached object, so a null result throws NullPointerException and a
     * non-Integer throws ClassCastException.
     */
    public static final int readCachedInt() {
        return (Integer) cache.get("");
    }

    /**
     * 将int转成16进制字符串(补自定义的长度)
     *
     * @param value 数值
     * @return 16进制字符串
     */
    public static String toPaddedHex(int value, int len) {
        // Negative input comes out as eight hex digits of two's complement, e.g. -1 is "FFFFFFFF",
        // which the truncation below reduces to its low bytes: -1 with len 2 gives "FF".
        String str = Integer.toHexString(value).toUpperCase(); // 16进制字符串(全大写)
        int length = str.length();
        if (length > len) { // 长度超出，则取最后几位
            // High digits are dropped silently: 300 is "12C", and with len 2 only "2C" remains.
            return str.substring(length - len, length);
        } else if (length == len) { // 长度刚好
            return str;
        } else { // 长度不够，在前面补0
            // Left-padding with zeros: 5 with len 4 becomes "0005".
            StringBuffer sb = new StringBuffer(str);
            for (int i = 0; i < len - length; i++) {
                sb.insert(0, '0');
            }
            return sb.toString();
        }
    }

    /**
     * 日期打包<br>
     * 使用4个字节，从高位起bit分布如下:<br>
     * bit 1-6: 年 (0-63)<br>
     * bit 7-10: 月 (1-12)<br>
     * bit 11-15: 日 (1-31)<br>
     * bit 16-20: 时 (0-23)<br>
     * bit 21-26: 分 (0-59)<br>
     * bit 27-32: 秒 (0-59)
     *
     * @param year 年
     * @param month 月
     * @param date 日
     * @param hourOfDay 时
     * @param minute 分
     * @param second 秒
     * @return 4字节16进制字符串
     */
    private static String packDateTime(int year, int month, int date, int hourOfDay, int minute, int second) {
        int n;
        // Accepts a full year or an offset; anything above 2000 is reduced, so 2024 and 24 both
        // encode as 24.
        if (year > 2000) {
            year = year - 2000;
        }
        // Each field is shifted to its slot and masked, so an oversized value loses its high bits
        // instead of spilling into its neighbour, and year offsets above 63 wrap; 2024-03-15
        // 10:30:45 adds up to 0x60DEA7AD.
        n = (year << 26) & 0xfc000000;
        n += (month << 22) & 0x3c00000;
        n += (date << 17) & 0x3e0000;
        n += (hourOfDay << 12) & 0x1f000;
        n += (minute << 6) & 0xfc0;
        n += second & 0x3f;
        // A year offset of 32 or more sets the sign bit, but toHexString still gives eight digits,
        // so the result is always eight characters.
        return toPaddedHex(n, 8);
    }

    /**
     * Six-digit code from an encrypted date seed: byte A of the cipher output is split into
     * nibbles and interleaved with the half-hour slots of d1 and d2.
     */
    public static String buildTimeSlotCode(int serial, int index, Date d0, Date d1, Date d2) {
        // 设置日历
        Calendar ca = Calendar.getInstance();
        ca.setTime(d0);
        // 计算时间码
        int year = ca.get(Calendar.YEAR) - 2000;
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        String u = "";
        // Seed string: serial as two bytes, index as one byte, then d0's year offset, month and
        // day as one byte each, 12 hex characters in all.
        u = u + toPaddedHex(serial, 4);
        u = u + toPaddedHex(index, 2);
        u = u + toPaddedHex(year, 2);
        u = u + toPaddedHex(month, 2);
        u = u + toPaddedHex(day, 2);
        String v = CipherUtils.toCipherInput(u); // 中间变量
        String x = CipherUtils.encrypt(v); // 中间变量
        // A 32-character cipher output is cut to its first 16 characters (8 bytes); other lengths
        // are used whole, and only byte 0 is read afterwards.
        String p = x.length() == 32 ? x.substring(0, 16) : x; // 取前一半
        byte[] k = hexToBytes(p);
        byte A = (byte) (k[0] & 0xff);  // 中间变量
        ca.setTime(d1);
        // Half-hour slot of the day, 0-47: 13:45 is 825 minutes, and 825 / 30 = 27.
        int M1 = ((ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE)) / 30) & 0x3f;
        ca.setTime(d2);
        int M2 = ((ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE)) / 30) & 0x3f;

        int N = 0;

        // Layout: A's high nibble in bits 4-7, M1 bits 2-5 in bits 16-19, A's low nibble in bits
        // 12-15, M2's low nibble in bits 8-11, and M2 bits 4-5 with M1 bits 0-1 in bits 0-3.
        N = (((A & 0xf0) >> 4)&0x0f)<<4;

        N=N | (((M1 & 0xfc) >> 2)&0x0f)<<16;
        N=N | (A & 0x0f)<<12;

        N=N | ((M2 & 0x0f)) << 8;
        N=N | (((M2 & 0x30) >> 4) |((M1 & 0x03) << 2)) & 0x0f;

        // M1 is at most 47, so bits 16-19 hold at most 11 and N is at most 786431, which fits six
        // digits once zero-padded.
        String timeCode = String.valueOf(N);


        while (timeCode.length() < 6) {
            timeCode = "0" + timeCode;
        }
        if (timeCode.length() > 6) {
            timeCode = "-12";
        }

        // 得到结果
        return timeCode;
    }

    /**
     * Session frame: type byte "21" when type is 2 and "20" for any other value, then half of the
     * encrypted mac, then the current packed time.
     */
    public static String buildSessionPacket(String mac, int type) {
        String x = "20";
        if (2 == type) {
            x = "21";
        }
        String v = CipherUtils.encrypt(CipherUtils.toCipherInput(mac));
        // Chars 16-32 are the second eight bytes; a cipher output of any other length is used
        // whole.
        if (v.length() == 32) {
            v = v.substring(16, 32); // 取后一半
        }
        // 拼接
        String u = "";
        u = u + x;
        u = u + "";
        u = u + v;
        u = u + buildCurrentTimestamp();
        // 头部包
        String head = toPaddedHex(u.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + u);
        // 最终结果
        String result = "";
        result = result + head;
        result = result + u;
        result = result + tail;
        return result;
    }

    /**
     * validateKeyLength(sec, key) returns sec only when key has eight characters, so the body is
     * sec + key in that case and key alone otherwise; no type byte is added.
     */
    public static String buildSignedPacket(String sec, String key) {
        String v = "";

        String u = validateKeyLength(sec, key);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + key;

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Same body as the two-argument form with puid appended as one byte; only its low byte
     * survives toPaddedHex.
     */
    public static String buildSignedPacket(String sec, String key, int puid) {
        String v = "";

        String u = validateKeyLength(sec, key);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + key;
        v = v + toPaddedHex(puid, 2);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * key is included whatever id's length, since validateKeyLength is not used; then id, code as
     * one byte and value as two bytes.
     */
    public static String buildSignedPacketWithCode(String key, String id, int code, int value) {
        String v = "";

        v = v + extractMiddlePart(key);
        v = v + normalizeId(key);
        v = v + id;
        v = v + toPaddedHex(code, 2);
        v = v + toPaddedHex(value, 4);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Body: sec (only when key has eight characters), key, the current time, then d1 and d2, each
     * packed into four bytes by encodeDateField.
     */
    public static String buildDatePairPacket(String sec, String key, Date d1, Date d2) {
        String v = "";

        String u = validateKeyLength(sec, key);

        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + key;
        v = v + buildCurrentTimestamp(); // 当前时间戳

        v = v + encodeDateField(d1);

        v = v + encodeDateField(d2);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Seven-digit code for a time range: the start time and device identifiers are encrypted into
     * a nine-bit seed, seed bits replace two bits each of the end day and hour, and the displaced
     * date bits choose how far a 20-bit code is rotated.
     */
    public static String buildTimeRangeCode(String mac, String identificationCode, Date startTime, Date endTime, int duration) {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endTime);
        startCal.setTime(startTime);

        int endYear = endCal.get(Calendar.YEAR);
        int startYear = startCal.get(Calendar.YEAR);
        // 2 when the end falls in a later year, else 1 when its month index is later in the same
        // year, else 0; an earlier end month in the same year also gives 0.
        int carry = endYear > startYear ? 2 : endCal.get(Calendar.MONTH) > startCal.get(Calendar.MONTH) ? 1 : 0;

        int day = endCal.get(Calendar.DAY_OF_MONTH);
        int hour = endCal.get(Calendar.HOUR_OF_DAY);

        // 1 only for start hours 13-23; noon gives 0.
        int isPM = startCal.get(Calendar.HOUR_OF_DAY) > 12 ? 1 : 0;

        String ctx = "";
        // Cipher input: mac from character 4 on, the first four characters of identificationCode,
        // and the start's year offset, month, day and hour as one byte each; both strings need at
        // least four characters.
        ctx += mac.substring(4, mac.length());
        ctx += identificationCode.substring(0, 4);
        ctx += toPaddedHex(startCal.get(Calendar.YEAR) - 2000, 2);
        ctx += toPaddedHex(startCal.get(Calendar.MONTH) + 1, 2);
        ctx += toPaddedHex(startCal.get(Calendar.DAY_OF_MONTH), 2);
        ctx += toPaddedHex(startCal.get(Calendar.HOUR_OF_DAY), 2);

        String u = CipherUtils.encrypt(CipherUtils.toCipherInput(ctx));
        if (u.length() == 32) {
            u = u.substring(0, 16);
        }
        byte k = hexToBytes(u)[0];
        // 9 位随机种子
        int seed = (hexToBytes(u)[1] & 1) << 8 | k & 0xff;
        // 0x19 keeps day bits 0, 3 and 4; day bits 1 and 2 are replaced by seed bits 0 and 1.
        int dayPart = (seed & 1) << 1 | (day & 0x1f & 0x19 | (seed & 2) >> 1 << 2);
        // Same for the hour: bits 0, 3 and 4 kept, bits 1 and 2 replaced by seed bits 2 and 3.
        int hourPart = hour & 0x1f & 0x19 | (seed & 8) >> 3 << 2 | (seed & 4) >> 2 << 1;
        // Keeps seed bits 4-8 and stores the displaced hour bits 2 and 1 and day bits 2 and 1 in
        // bits 3 down to 0, so the rotation amount comes from the end date.
        int mixed = seed & 0x1f0 | ((hour & 4) >> 2 << 3 | (hour & 2) >> 1 << 2 | (day & 4) >> 2 << 1 | (day & 2) >> 1);
        int shift = mixed & 0xf;
        // 20-bit code: bits 16-18 carry and duration bit 0, bits 12-15 dayPart bits 1-4, bits 8-11
        // dayPart bit 0, isPM and hourPart bits 3-4, bits 4-7 seed bit 8 and hourPart bits 0-2,
        // bits 0-3 seed bits 4-7.
        int code = ((hourPart & 7) << 1 | (mixed & 0x100) >> 8 & 1) << 4
                | ((carry & 3 | (duration & 1) << 2) << 16 | (dayPart >> 1 & 0xf) << 12
                | ((dayPart & 1) << 3 | (isPM & 1) << 2 | hourPart >> 3 & 3) << 8) | (mixed & 0xf0) >> 4;
        // mode ends as (1 << shift) − 1, a mask of the low shift bits, and 0 when shift is 0.
        int mode = 0;
        for (int i = 0; i < shift; i++) {
            mode += (1 << i);
        }
        // 20 位循环右移
        int rotated = (code & mode) << 19 - shift | code >> shift;
        // shift goes in bits 0-3, rotated nibble 0 in bits 4-7, nibbles 1-3 one place higher and
        // nibble 4 in bits 20-23; values above 9999999 become "-12" below.
        String timeCode = String.valueOf(shift | ((rotated & 0xf) << 4 | ((0xf0000 & rotated) >> 16 << 20
                | (0xf000 & rotated) >> 12 << 16 | (rotated & 0xf00) >> 8 << 12 | (rotated & 0xf0) >> 4 << 8)));
        while (timeCode.length() < 7) {
            timeCode = "0" + timeCode;
        }
        if (timeCode.length() > 7) {
            timeCode = "-12";
        }
        return timeCode;
    }

    /**
     * Six-digit code for a start time and a duration in 15-minute units, capped at what is left of
     * the start day.
     */
    public static String buildTimePacket(String name, String id, Date d1, int minutes) {
        // 设置日历
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTime(d1);
        int startY = tmpCalendar.get(Calendar.YEAR) - 2000;
        int startM = tmpCalendar.get(Calendar.MONTH) + 1;
        int startD = tmpCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = tmpCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = tmpCalendar.get(Calendar.MINUTE);
        // Ten-minute block of the hour, 0-5.
        int tenMinutes = (int) ((tmpCalendar.get(Calendar.MINUTE) + 0.0) / 10.0);
        // Duration rounded to the nearest 15 minutes, halves up: 100 minutes gives 107.5 / 15,
        // truncated to 7.
        int slots = (int) ((minutes + 7.5) / 15.0);
        // 当天剩余的 15 分钟时段数
        int remaining = (int) ((1440 - (hour * 60 + minute) + 45.0) / 15.0);
        // remaining ends as the smaller value, so 22:00 with 100 minutes keeps 7.
        if (slots <= remaining) {
            remaining = slots;
        }
        String u = "";
        // Cipher input: name from character 4 on, the first four characters of id, and the start's
        // year offset, month, day and hour.
        u = u + name.substring(4, name.length());
        u = u + id.substring(0, 4);
        u = u + toPaddedHex(startY, 2);
        u = u + toPaddedHex(startM, 2);
        u = u + toPaddedHex(startD, 2);
        u = u + toPaddedHex(hour, 2);
        String t = CipherUtils.encrypt(CipherUtils.toCipherInput(u));
        String p = t.length() == 32 ? t.substring(0, 16) : t;
        // Fields: hour bits 2-4 in bits 16-19, cipher byte 0's low nibble in bits 12-15,
        // tenMinutes bit 0 and remaining bits 4-6 in bits 8-11, remaining's low nibble in bits
        // 4-7, hour bits 0-1 and tenMinutes bits 1-2 in bits 0-3; hourHigh is at most 5, so the
        // value fits six digits.
        int hourHigh = (hour & 0x1f) >> 2;
        int hourLow = (hour & 3) << 2 | (tenMinutes & 7) >> 1;
        int slotHigh = (tenMinutes & 1) << 3 | (remaining & 0x7f) >> 4;
        int slotLow = remaining & 0xf;
        String timeCode = String.valueOf(slotHigh << 8 | ((hexToBytes(p)[0] & 0xf) << 12 | hourHigh << 16) | slotLow << 4 | hourLow);
        while (timeCode.length() < 6) {
            timeCode = "0" + timeCode;
        }
        if (timeCode.length() > 6) {
            timeCode = "-12";
        }
        return timeCode;
    }

    public static String buildTimePacketB(String key, String sec, Date d1, int index, int upperFlag, int lowerFlag) {
        // 设置日历
        Calendar ca = Calendar.getInstance();
        ca.setTime(d1);
        // 计算时间码
        int y = ca.get(Calendar.YEAR) - 2016;
        int m = ca.get(Calendar.MONTH) + 1;
        int d = ca.get(Calendar.DAY_OF_MONTH);
        String u = "";
        u = u + key.substring(4, key.length());
        u = u + sec.substring(0, 4);
        u = u + toPaddedHex(y, 2);
        u = u + toPaddedHex(m, 2);
        u = u + toPaddedHex(d, 2);
        u = u + toPaddedHex(index, 2);
        String v = CipherUtils.encrypt(CipherUtils.toCipherInput(u));
        byte k = hexToBytes(v.length() == 32 ? v.substring(0, 16) : v)[0];

        // Bits 0-3 k's low nibble, 20-22 k bits 4-6, 16-19 index's low nibble, 12-15 upperFlag,
        // lowerFlag and month bits 2-3, 8-11 month bits 0-1 and day bits 3-4, 4-7 day bits 0-2 and
        // index bit 4; the flags are not masked, so values other than 0 or 1 spill into
        // neighbouring bits.
        String timeCode = String.valueOf(k & 0xf | ((k >> 4 & 7) << 20 | (index & 0xf) << 16
                | (upperFlag << 3 | lowerFlag << 2 | m >> 2 & 3) << 12 | ((m & 3) << 2 | d >> 3 & 3) << 8
                | (1 & index >> 4 | (d & 7) << 1) << 4));
        while (timeCode.length() < 7) {
            timeCode = "0" + timeCode;
        }
        if (timeCode.length() > 7) {
            timeCode = "-12";
        }
        return timeCode;
    }

    public static String buildTimePacketC(String key, String sec, Date d1, int b, int rm, int rw, int action) {
        // 设置日历
        Calendar ca = Calendar.getInstance();
        ca.setTime(d1);
        // 计算时间码
        int y = ca.get(Calendar.YEAR) - 2016;
        int m = ca.get(Calendar.MONTH) + 1;
        int d = ca.get(Calendar.DAY_OF_MONTH);
        String u = "";
        u = u + key.substring(4, key.length());
        u = u + sec.substring(0, 4);

        u = u + toPaddedHex(y, 2);
        u = u + toPaddedHex(m, 2);
        u = u + toPaddedHex(d, 2);

        // b enters both the cipher input and the code, where its five low bits are split between
        // dayPart and bPart.
        u = u + toPaddedHex(b, 2);

        String v = CipherUtils.encrypt(CipherUtils.toCipherInput(u));
        String p = v.length() == 32 ? v.substring(0, 16) : v;

        int rmPart = rm & 7 & 0xf;
        int flagPart = ((rw & 1) << 3 | (action & 1) << 2 | (m & 0xf) >> 2) & 0xf;
        int monthPart = ((m & 3) << 2 | (d & 0x1f) >> 3) & 0xf;
        int dayPart = ((d & 7) << 1 | (b & 0x1f) >> 4) & 0xf;
        int bPart = b & 0xf;
        // Cipher byte 0's low six bits are shifted to bit 16 and rm's low three bits to bit 20,
        // monthPart sits in bits 12-15, dayPart in 8-11, bPart in 4-7 and flagPart in 0-3.
        String timeCode = String.valueOf((hexToBytes(p)[0] & 0x3f) << 16 | rmPart << 20 | monthPart << 12
                | dayPart << 8 | bPart << 4 | flagPart);
        while (timeCode.length() < 7) {
            timeCode = "0" + timeCode;
        }
        if (timeCode.length() > 7) {
            timeCode = "-12";
        }
        return timeCode;
    }

    public static String buildBoolPacket(String name, String id, Date in, int b, boolean state) {
        // 设置日历
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTime(in);
        // Year offset from 2016.
        int startY = tmpCalendar.get(Calendar.YEAR) - 2016;
        int startM = tmpCalendar.get(Calendar.MONTH) + 1;
        int startD = tmpCalendar.get(Calendar.DAY_OF_MONTH);

        // 当前月份作为前缀
        Calendar currentCalendar = Calendar.getInstance();
        // The month prefix comes from the current clock, not from in, so the cipher seed depends
        // on when the method is called.
        int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
        String currentMonthHex = toPaddedHex(currentMonth, 2);

        String u = "";
        u = u + currentMonthHex;
        // name is used from character 2 on, and id is appended whole.
        u = u + name.substring(2, name.length());
        u = u + id;
        String v = CipherUtils.toCipherInput(u);
        String t = CipherUtils.encrypt(v);
        if (t.length() == 32) {
            t = t.substring(0, 16);
        }
        byte[] p = hexToBytes(t);
        byte k = (byte) (p[0] & 0xff); // 中间变量
        // Only bit 0 of cipher byte 1 is used.
        byte j = (byte) (p[1] & 0x01); // 中间变量

        // 计算时间码
        int a1 = startY & 0x0f;
        // b's bits 1-4 here and bit 0 in a3, so b is treated as a five-bit value.
        int a2 = b >> 1 & 0x0f;
        int a3 = ((b & 0x01) << 3 | startD >> 2) & 0x0f;
        int a4 = ((startD & 0x03) << 2 | startM >> 2) & 0x0f;
        int a5 = ((startM & 0x03) << 2 | (state ? 1 : 0) << 1 | j & 0x01) & 0x0f;
        int a6 = (k & 0xf0) >> 4 & 0x0f;
        int a7 = k & 0x0f;

        // The nibbles are joined without separators, so two-digit values run together in the log.
        logDebug("" + a1 + "" + a2 + "" + a3 + "" + a4 + "" + a5 + "" + a6 + "" + a7);
        // a1 in bits 24-27, a3 20-23, a7 16-19, a2 12-15, a4 8-11, a6 4-7 and a5 0-3; anything
        // over eight decimal digits becomes "-12".
        int code = a5 | (a7 << 16 | (a3 << 20 | a1 << 24) | a2 << 12 | a4 << 8 | a6 << 4);
        logDebug("code: " + code);

        String result = String.valueOf(code);
        while (result.length() < 8) {
            result = "0" + result;
        }
        if (result.length() > 8) {
            result = "-12";
        }
        return result;
    }

    /**
     * Inner block: "63", key and id, a count byte, the state byte and each time entry as two
     * bytes; the block is then framed like the others.
     */
    public static String buildListPacket(String name, String id, int state, List time) {
        String v = "";

        String u = validateKeyLength(name, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        String tail = "";
        for (int i = 0; i < time.size(); i++) {
            // Entries must be Integer objects: the cast unboxes them, so any other type throws
            // ClassCastException.
            tail = tail + toPaddedHex((int) time.get(i), 4);
        }

        String stateHex = toPaddedHex(state, 2);
        String head = "";
        // The count covers the state byte and the entries in bytes: two entries give 8 + 2
        // characters, so the count is "05".
        head = head + toPaddedHex((tail.length() + stateHex.length()) / 2, 2);
        head = head + stateHex;

        // 最终十六进制串
        String hex = "";
        hex += "63";
        hex += v;
        hex += head;
        hex += tail;
        // head and tail are reused for the outer length byte and checksum.
        head = toPaddedHex(hex.length() / 2 + 1, 2);
        tail = computeChecksum(head + hex);
        String result = "";
        result = result + head;
        result = result + hex;
        result = result + tail;
        return result;
    }

    public static String buildRecordListPacket(String name, String id, int state, List time, List timeB, List extra) {
        String v = "";
        int count = time.size();
        for (int i = 0; i < count; i++) {
            // extra supplies the date for each time entry, so it needs at least as many elements
            // as time.
            Date d = (Date) extra.get(i);
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(d);
            // Each entry is the caller's hex string followed by its date packed into four bytes.
            v = v + (String) time.get(i) + packDateTime(tmpCal.get(Calendar.YEAR), tmpCal.get(Calendar.MONTH) + 1,
                    tmpCal.get(Calendar.DAY_OF_MONTH), tmpCal.get(Calendar.HOUR_OF_DAY), tmpCal.get(Calendar.MINUTE),
                    tmpCal.get(Calendar.SECOND));
        }
        String u = "";
        // A non-empty timeB must also hold at least count dates; they are appended after all
        // entries, not interleaved.
        if (timeB != null && !timeB.isEmpty()) {
            for (int i = 0; i < count; i++) {
                Date d = (Date) timeB.get(i);
                Calendar tmpCal = Calendar.getInstance();
                tmpCal.setTime(d);
                u = u + packDateTime(tmpCal.get(Calendar.YEAR), tmpCal.get(Calendar.MONTH) + 1,
                        tmpCal.get(Calendar.DAY_OF_MONTH), tmpCal.get(Calendar.HOUR_OF_DAY), tmpCal.get(Calendar.MINUTE),
                        tmpCal.get(Calendar.SECOND));
            }
        }
        // 头码
        String head = "";
        head = head + "27";
        // No validateKeyLength here, so name is included whatever id's length; the two calls
        // together reproduce name.
        head = head + extractMiddlePart(name);
        head = head + normalizeId(name);
        head = head + id;

        String hex0 = "";
        hex0 += toPaddedHex(state, 2);

        // The entry count goes after the state byte, as one byte.
        hex0 += toPaddedHex(count, 2);
        // 最终十六进制串
        String hex = "";
        hex += head;
        hex += hex0;
        hex += v;
        hex += u;
        // 头部包
        String middle = toPaddedHex(hex.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(middle + hex);
        // 得到结果
        String result = "";
        result = result + middle;
        result = result + hex;
        result = result + tail;
        return result;
    }

    /**
     * Type "18"; extra is appended as given, so it must already be hex.
     */
    public static String buildTextPacket(String name, String id, String extra) {
        String v = "";

        String u = validateKeyLength(name, id);
        v = v + "18";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + extra;

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static String buildDataPacket(String key, String id, String code, int num, String text) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + "02";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        // num takes two bytes, followed by code as given and a zero byte.
        v = v + toPaddedHex(num, 4);

        v = v + code;
        v = v + "00";
        // getBytes uses the platform default charset; the length byte keeps only the low byte when
        // the text exceeds 255 bytes.
        String textHex = toHexString(text.getBytes());
        v = v + toPaddedHex(textHex.length() / 2, 2);
        v = v + textHex;

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static String buildPasswordPacket(String name, String id, int num, String password) {
        String v = "";

        String u = validateKeyLength(name, id);
        // Type "24", then key, id, num as one byte and the password hex as given.
        v = v + "24";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + toPaddedHex(num, 2);
        v = v + password;

        // 头部包
        String head = toPaddedHex(v.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        if ("".equals("")) {
            // When this branch runs, the frame above is replaced by a validity frame that keeps
            // the old password, sets "FFFFFFFF" as the new one, has no start date and ends now;
            // normalizeId drops the first four characters of a 12-character key.
            result = buildValidityPacketDates(normalizeId(u), id, num, password, "FFFFFFFF", null, Calendar.getInstance().getTime());
        }
        return result;
    }


    /**
     * Type "23" frame carrying a number, old and new passwords and up to two packed dates.
     */
    public static String buildValidityPacketDates(String name, String id, int num, String oldPassword, String newPassword, Date startDate, Date endDate) {

        String controlCode = "";
        // A null date adds no bytes, so the body varies by 0, 4 or 8 bytes; the end date is
        // written before the start date.
        if (null != endDate) {
            // 转换日期为数字
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(endDate);
            controlCode = packDateTime(tmpCal.get(Calendar.YEAR), tmpCal.get(Calendar.MONTH) + 1, tmpCal.get(Calendar.DAY_OF_MONTH),  // yyyy-MM-dd
                    tmpCal.get(Calendar.HOUR_OF_DAY), tmpCal.get(Calendar.MINUTE), tmpCal.get(Calendar.SECOND));  // HH:mm:ss
        }
        String groupCode = "";
        if (null != startDate) {
            // 转换日期为数字
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(startDate);
            groupCode = packDateTime(tmpCal.get(Calendar.YEAR), tmpCal.get(Calendar.MONTH) + 1, tmpCal.get(Calendar.DAY_OF_MONTH),  // yyyy-MM-dd
                    tmpCal.get(Calendar.HOUR_OF_DAY), tmpCal.get(Calendar.MINUTE), tmpCal.get(Calendar.SECOND));  // HH:mm:ss
        }
        String u = validateKeyLength(name, id);

        String mid = "";
        mid = mid + "23";
        mid = mid + extractMiddlePart(u);
        mid = mid + normalizeId(u);
        mid = mid + id;

        mid = mid + toPaddedHex(num, 2);
        mid = mid + oldPassword;
        mid = mid + newPassword;
        mid = mid + controlCode;
        mid = mid + groupCode;

        // 头部包
        String head = toPaddedHex(mid.length() / 2 + 1, 2);

        // 尾部包
        String tail = computeChecksum(head + mid);
        String result = "";
        result = result + head;
        result = result + mid;
        result = result + tail;
        return result;
    }

    public static String buildValidityPacket(String name, String id, int num, String oldPassword, String newPassword, int year, int month,
                                             int day) {
        // 控制码
        int controlYear = (year > 2000) ? (year - 2000) : year;
        int controlMonth = month;
        int controlDay = day;
        // The end time is fixed at 23:59:59, the last second of the given day.
        int controlHour = 23;
        int controlMinute = 59;
        int controlSecond = 59;
        String controlCode = packDateTime(controlYear, controlMonth, controlDay,  // yyyy-MM-dd
                controlHour, controlMinute, controlSecond);  // HH:mm:ss
        String u = validateKeyLength(name, id);
        String middle = "";
        middle = middle + "23";
        middle = middle + extractMiddlePart(u);
        middle = middle + normalizeId(u);
        middle = middle + id;

        middle = middle + toPaddedHex(num, 2);
        middle = middle + oldPassword;
        middle = middle + newPassword;
        middle = middle + controlCode;
        // 头部包
        String head = toPaddedHex(middle.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + middle);
        // 最终结果
        String result = "";
        result = result + head;
        result = result + middle;
        result = result + tail;
        return result;
    }

    /**
     * Type "42", then key, id, code as given, num as two bytes and count as one byte.
     */
    public static String buildKeyPacket(String key, String id, int num, int count, String code) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + "42";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + code;
        v = v + toPaddedHex(num, 4);

        v = v + toPaddedHex(count, 2);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Same body as buildKeyPacket plus up to two option bytes; the two checks are independent, so
     * option2 alone may follow count.
     */
    public static String buildKeyPacketWithOptions(String key, String id, int num, int count, String code, int option1, int option2) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + "42";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + code;
        v = v + toPaddedHex(num, 4);

        v = v + toPaddedHex(count, 2);
        // -1 表示不附加该字段
        if (-1 != option1) {
            v = v + toPaddedHex(option1, 2);
        }
        if (-1 != option2) {
            v = v + toPaddedHex(option2, 2);
        }

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * num, num2 and num4 take two bytes each and num3 one byte; larger values keep only their low
     * bytes.
     */
    public static String buildSignedPacketWithFields4(String name, String id, int num, int num2, int num3, int num4) {
        String v = "";

        String u = validateKeyLength(name, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + toPaddedHex(num, 4);
        v = v + toPaddedHex(num2, 4);
        v = v + toPaddedHex(num3, 2);
        v = v + toPaddedHex(num4, 4);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Same as buildSignedPacketWithFields4 with num5 appended as one byte.
     */
    public static String buildSignedPacketWithFields5(String name, String id, int num, int num2, int num3, int num4,
                                                      int num5) {
        String v = "";

        String u = validateKeyLength(name, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + toPaddedHex(num, 4);
        v = v + toPaddedHex(num2, 4);
        v = v + toPaddedHex(num3, 2);
        v = v + toPaddedHex(num4, 4);
        v = v + toPaddedHex(num5, 2);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static String buildSignedPacketWithDateTime(String name, String id, int year, int month, int day, int hour, int minute, int second) {
        // 转换日期为数字
        int year1 = (year > 2000) ? (year - 2000) : year;
        // Only the second is wrapped, so 60 becomes 0.
        second = second % 60;

        String v = "";

        String u = validateKeyLength(name, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + toPaddedHex(year1, 2);
        v = v + toPaddedHex(month, 2);
        v = v + toPaddedHex(day, 2);
        v = v + toPaddedHex(hour, 2);
        v = v + toPaddedHex(minute, 2);
        v = v + toPaddedHex(second, 2);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Type "44", key, id, a count byte, then each Integer of time as one byte.
     */
    public static String buildSignedListPacket(String key, String id, List time) {
        String u = validateKeyLength(key, id);
        String v = "";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        String tail = "";
        String head = "";
        head += toPaddedHex(time.size(), 2);
        for (int i = 0; i < time.size(); i++) {
            tail += toPaddedHex((int) time.get(i), 2);
        }
        // 十六进制字符串
        String hex = "";
        hex += "44";
        hex += v;
        hex += head;
        hex += tail;
        head = toPaddedHex(hex.length() / 2 + 1, 2);
        tail = computeChecksum(head + hex);
        String result = "";
        result += head;
        result += hex;
        result += tail;
        return result;
    }

    /**
     * 打包日期
     *
     * @param date 日期
     * @return 4字节16进制字符串
     */
    private static String encodeDateField(Date date) {
        Calendar calenar = Calendar.getInstance();
        calenar.setTime(date);
        int year = calenar.get(Calendar.YEAR);
        int month = calenar.get(Calendar.MONTH) + 1;
        int day = calenar.get(Calendar.DAY_OF_MONTH);
        int hour = calenar.get(Calendar.HOUR_OF_DAY);
        int minute = calenar.get(Calendar.MINUTE);
        int second = calenar.get(Calendar.SECOND);
        // Same layout as packDateTime but always subtracts 2000; subtraction binds before the
        // shift and & before |, so each field is masked before the fields are combined.
        int n = year - 2000 << 26 & (0xfc000000) | month << 22 & (0x3c00000) | day << 17 & (0x3e0000) | hour << 12
                & (0x1f000) | minute << 6 & (0xfc0) | second & (0x3f);
        return toPaddedHex(n, 8);
    }

    /**
     * Six-digit code built from an encrypted date seed and a ten-bit total split across nibbles.
     */
    public static String buildDateCode(Date in, int startY, int bit, int total, int tmpDay) {
        // 设置日历
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(in);

        // 计算时间码
        int year = tmpCal.get(Calendar.YEAR) - 2000;
        int month = tmpCal.get(Calendar.MONTH) + 1;
        int day = tmpCal.get(Calendar.DAY_OF_MONTH);

        String u = "";
        // startY takes two bytes and bit one byte, followed by year offset, month and day.
        u = u + toPaddedHex(startY, 4);
        u = u + toPaddedHex(bit, 2);
        u = u + toPaddedHex(year, 2);
        u = u + toPaddedHex(month, 2);
        u = u + toPaddedHex(day, 2);
        String v = CipherUtils.encrypt(CipherUtils.toCipherInput(u));

        byte[] p = hexToBytes(v.length() == 32 ? v.substring(0, 16) : v);
        byte k = (byte) (p[0] & 0xff);  // 随机位

        // total keeps ten bits, 0-1023.
        total = total & 0x3ff;
        int a = (k & 0x0f);
        // total 300 (0x12C) splits into bits 0-2 = 4 here, bits 3-6 = 5 in bits 8-11 and bits 7-9
        // = 2 in bits 16-19; tmpDay contributes only its bit 0.
        int b = ((((tmpDay & 0x01) | ((total & 0x07) << 1)) & 0x0f) << 4);
        int c = 0;
        c = c | ((((total & 0x380) >> 7) & 0x0f) << 16);
        c = c | (((k & 0xf0) >> 4) << 12);

        c = c | ((((total & 0x78) >> 3) & 0x0f) << 8);

        // k's low nibble in bits 0-3 and high nibble in 12-15; bits 16-19 hold at most 7, so the
        // value fits six digits.
        String result = String.valueOf(b | c | a);
        while (result.length() < 6) {
            result = "0" + result;
        }
        if (result.length() > 6) {
            result = "-12";
        }
        // 得到结果
        return result;
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串(全大写)
     */
    public static String toHexString(byte[] bytes) {
        String str = "";
        if (bytes == null) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes negative bytes print as two digits, e.g. -1 becomes "FF".
            String v = Integer.toHexString(bytes[i] & 0xFF);
            if (v.length() == 1) {
                v = "0" + v;
            }
            str = str + v.toUpperCase();
        }
        return str;
    }

    /**
     * Three items: identifier, byte 10 and byte 11.
     */
    public static List parseStatusFrame(List list, String raw) {
        String data = removeSpaces(raw);
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 24));
        return list;
    }

    /**
     * 十六进制字符串转字节数组
     *
     * @param input 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String input) {
        // Both the array size and the loop use length / 2, so an odd last character is ignored.
        byte[] data = new byte[input.length() / 2];
        byte[] bits = input.getBytes();
        for (int i = 0; i < bits.length / 2; i++) {
            byte high = bits[i * 2];
            byte low = bits[i * 2 + 1];
            // Character.digit gives -1 for anything that is not a hex digit, so the input is
            // expected to be plain ASCII hex.
            byte temp = (byte) (Character.digit(high, 16) << 4);
            // XOR joins the nibbles; for valid digits they do not overlap, so it acts as OR: "A5"
            // gives 0xA5.
            data[i] = (byte) (temp ^ Character.digit(low, 16));
        }
        return data;
    }

    /**
     * 打包当前时间
     *
     * @return 4字节16进制字符串
     */
    public static String buildCurrentTimestamp() {
        // 转换日期为数字
        Calendar tmpCal = Calendar.getInstance();
        // Same layout as packDateTime, using the current local time of the default Calendar.
        int year = tmpCal.get(Calendar.YEAR) - 2000;
        int month = tmpCal.get(Calendar.MONTH) + 1;
        int day = tmpCal.get(Calendar.DAY_OF_MONTH);
        int hour = tmpCal.get(Calendar.HOUR_OF_DAY);
        int minute = tmpCal.get(Calendar.MINUTE);
        int second = tmpCal.get(Calendar.SECOND);
        int n = year << 26 & 0xfc000000 | month << 22 & 0x3c00000 | day << 17 & 0x3e0000 | hour << 12 & 0x1f000
                | minute << 6 & 0xfc0 | second & 0x3f;
        return toPaddedHex(n, 8);
    }

    public static String buildTimeSlotCodeB(int serial, int index, Date d0, Date d1, Date d2) {
        // 设置日历
        Calendar ca = Calendar.getInstance();
        ca.setTime(d0);
        // 计算时间码
        int year = ca.get(Calendar.YEAR) - 2000;
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        String u = "";
        u = u + toPaddedHex(serial, 4);
        u = u + toPaddedHex(index, 2);
        u = u + toPaddedHex(year, 2);
        u = u + toPaddedHex(month, 2);
        u = u + toPaddedHex(day, 2);
        String v = CipherUtils.toCipherInput(u);
        String t = CipherUtils.encrypt(v);
        String p = t.length() == 32 ? t.substring(0, 16) : t;

        byte[] k = hexToBytes(p);

        byte A = (byte) (k[0] & 0xff);  // 中间变量
        ca.setTime(d1);
        int M1 = ((ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE)) / 30) & 0x3f;
        ca.setTime(d2);
        int M2 = ((ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE)) / 30) & 0x3f;

        // Rotation amount is A's low nibble, 0-15.
        int shift = A & 0x0f;
        // 16-bit value: bits 0-2 A bits 4-6, bit 3 M2 bit 0, bits 4-7 M2 bits 1-4, bits 8-11 M2
        // bit 5 and M1 bits 0-2, bits 12-14 M1 bits 3-5.
        int timeCode = (M2 & 0x01) << 3 | A >> 4 & 0x07
                | (((M1 & 0x07) << 1 | M2 >> 5 & 0x01) << 8 | (M1 >> 3 & 0x07) << 12 | (M2 >> 1 & 0x0f) << 4);

        int mode = 0;
        for (int i = 0; i < shift; i++) {
            mode += (1 << i);
        }
        // 16 位循环右移
        timeCode = ((timeCode & mode) << (15 - shift)) | (timeCode >> shift);

        // shift in bits 0-3, nibble 0 in bits 4-7, nibbles 1 and 2 one place higher, nibble 3 in
        // bits 16-19; the result stays within six digits.
        timeCode = (shift & 0x0f) | ((timeCode & 0x0f) << 4) | ((timeCode & 0xf000) >> 12 << 16) | ((timeCode & 0x0f00) >> 8 << 12) | ((timeCode & 0x00f0) >> 4 << 8);

        String timeCodeStr = String.valueOf(timeCode);
        while (timeCodeStr.length() < 6) {
            timeCodeStr = "0" + timeCodeStr;
        }
        if (timeCodeStr.length() > 6) {
            timeCodeStr = "-12";
        }

        // 得到结果
        return timeCodeStr;
    }

    public static String extractShortCode(String value) {
        String v = value.replace(" ", "");
        return 8 <= v.length() && "".equals(
                v.substring(0, 4)) ? v.substring(6, 8)
                : "";
    }

    /**
     * Body is key (when id has eight characters) followed by id.
     */
    public static String buildSimplePacket(String key, String id) {
        String msg = "";

        String u = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;

        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);

        // 尾部包
        String tail = computeChecksum(head + msg);
        // 最终结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * Adds the current packed time, then state as two bytes.
     */
    public static String buildSimplePacketWithTimestamp(String key, String id, int state) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        // 时间戳
        v = v + buildCurrentTimestamp();
        v = v + toPaddedHex(state, 4);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Adds state and code as one byte each.
     */
    public static String buildSimplePacketWithCode(String key, String id, int state, int code) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        v = v + toPaddedHex(state, 2);
        v = v + toPaddedHex(code, 2);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);

        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * key is used without validateKeyLength; num takes two bytes, num2 one, num3 and num4 two
     * each.
     */
    public static String buildFieldsPacket(String key, String id, int num, int num2, int num3, int num4) {
        String v = "";

        v = v + extractMiddlePart(key);
        v = v + normalizeId(key);
        v = v + id;

        v = v + toPaddedHex(num, 4);
        v = v + toPaddedHex(num2, 2);
        v = v + toPaddedHex(num3, 4);
        v = v + toPaddedHex(num4, 4);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * key is used without validateKeyLength; code is one byte and value is appended as given hex.
     */
    public static String buildCodeValuePacket(String key, String id, int code, String value) {
        String v = "";

        v = v + extractMiddlePart(key);
        v = v + normalizeId(key);
        v = v + id;

        v = v + toPaddedHex(code, 2);
        v = v + value;

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static String buildPairListPacket(String key, String id, int code, List values) {
        String v = "";

        v = v + extractMiddlePart(key);
        v = v + normalizeId(key);
        v = v + id;

        v = v + toPaddedHex(code, 2);
        // Only the first two values are read: element 0 as one byte, element 1 as two bytes; fewer
        // than two throws IndexOutOfBoundsException.
        v = v + toPaddedHex((int) values.get(0), 2);
        v = v + toPaddedHex((int) values.get(1), 4);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static String buildTaggedPacket(String key, String id, String extra) {
        String v = "";

        String u = validateKeyLength(key, id);
        // Type "59", then key, id and extra as given hex.
        v = v + "59";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;
        v = v + extra;

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Seven-digit code for a period of days (arg 0) or months (any other arg) from startTime,
     * without a rotation step.
     */
    public static String buildDateOffsetCode(String mac, String identificationCode, Date startTime, int duration, int endHour, int arg) {
        Calendar startTimeCal = Calendar.getInstance();
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTime(startTime);
        startTimeCal.setTime(startTime);
        if (arg == 0) { // 日期
            // Calendar.add clamps to the month's length when months are added, e.g. Jan 31 plus
            // one month ends on the last day of February.
            endTimeCal.add(Calendar.DAY_OF_MONTH, duration);
        } else { // 月份
            endTimeCal.add(Calendar.MONTH, duration);
        }

        // 1 when the end falls in a later year.
        int year = endTimeCal.get(Calendar.YEAR) - startTimeCal.get(Calendar.YEAR) > 0 ? 1 : 0;

        // Either difference can be negative: Jan 30 plus 3 days ends Feb 2, giving a month
        // difference of 1 and a day difference of −28.
        int extraMonth = endTimeCal.get(Calendar.MONTH) - startTimeCal.get(Calendar.MONTH);

        int extraDay = endTimeCal.get(Calendar.DAY_OF_MONTH) - startTimeCal.get(Calendar.DAY_OF_MONTH);

        String org = "";
        org += mac.substring(4, mac.length());
        // Six characters of identificationCode here, where buildTimeRangeCode takes four.
        org += identificationCode.substring(0, 6);
        org += toPaddedHex(startTimeCal.get(Calendar.YEAR) - 2000, 2);
        org += toPaddedHex(startTimeCal.get(Calendar.MONTH) + 1, 2);
        org += toPaddedHex(startTimeCal.get(Calendar.DAY_OF_MONTH), 2);
        // 取密钥
        String v = CipherUtils.toCipherInput(org);
        String t = CipherUtils.encrypt(v);
        if (t.length() == 32) {
            t = t.substring(0, 16);
        }
        byte k = hexToBytes(t)[0];
        byte k2 = hexToBytes(t)[1];

        // Signs become flags and magnitudes become values: the example gives month 1, day 0,
        // extraMonth 1 and extraDay 28.
        int month = extraMonth > 0 ? 1 : 0;
        int day = extraDay > 0 ? 1 : 0;
        extraMonth = Math.abs(extraMonth);
        extraDay = Math.abs(extraDay);

        // 生成最终结果
        int result = (k2 & 0x03 | (extraDay & 0x03) << 2) << 8
                | ((k & 0x0f) << 16 | (month & 0x01 | (endHour << 2 | (year & 0x01) << 1)) << 20
                | ((day & 0x01) << 3 | (extraDay & 0x1f) >> 2) << 12)
                | (k & 0xf0) >> 4 << 4 | extraMonth & 0x0f;
        // 得到结果
        String timeCode = String.valueOf(result);
        while (timeCode.length() < 7) {
            timeCode = "0" + timeCode;
        }
        if (timeCode.length() > 7) {
            timeCode = "-12";
        }
        return timeCode;
    }

    /**
     * Entries must be hex Strings; the count byte is the number of entries, not their byte length.
     */
    public static String buildSimpleRecordPacket(String name, String id, List state) {
        String v = "";

        String u = validateKeyLength(name, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        int count = state.size();
        String a = "";
        for (int i = 0; i < state.size(); i++) {
            a = a + (String) state.get(i);
        }

        v = v + toPaddedHex(count, 2);

        v = v + a;
        // 头部包
        String head = toPaddedHex(v.length() / 2 + 1, 2);

        // 尾部包
        String bit = computeChecksum(head + v);
        // 得到结果
        String result = "";
        result = result + head;
        result = result + v;
        result = result + bit;
        return result;
    }

    public static String buildDateCodeB(Date in, int startY, int bit, int total, int tmpDay) {
        // 设置日历
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(in);

        // 计算时间码
        int year = tmpCal.get(Calendar.YEAR) - 2000;
        int month = tmpCal.get(Calendar.MONTH) + 1;
        int day = tmpCal.get(Calendar.DAY_OF_MONTH);

        String u = toPaddedHex(total & 0xff, 2);
        u = u + "".substring(2, 4);
        u = u + toPaddedHex(startY, 4);
        u = u + toPaddedHex(bit, 2);
        u = u + toPaddedHex(day, 2);
        u = u + toPaddedHex(month, 2);
        u = u + toPaddedHex(year, 2);

        u = CipherUtils.encrypt(CipherUtils.toCipherInput(u));

        byte[] p = hexToBytes(u.length() == 32 ? u.substring(0, 16) : u);
        byte k = (byte) (p[0] & 0xff);  // 随机位

        total = total & 0x3ff;
        // Here k's low nibble is the rotation amount, whereas buildDateCode stores it directly.
        int shift = k & 0x0f;
        // Bits 4-7 total bits 0-2 and tmpDay bit 0, 12-14 total bits 7-9, 8-11 total bits 3-6, 0-3
        // k's high nibble.
        int c = (((total & 0x07) << 1 | tmpDay & 0x01) & 0x0f) << 4
                | (((total & 0x380) >> 7 & 0x0f) << 12 | ((total & 0x78) >> 3 & 0x0f & 0x0f) << 8) | (k & 0xf0) >> 4 & 0x0f;
        int mode = 0;
        for (int i = 0; i < shift; i++) {
            mode += (1 << i);
        }
        // 16 位循环右移
        c = c >> shift | (c & mode) << 15 - shift;

        // Same repacking as buildTimeSlotCodeB: shift in bits 0-3, nibble 0 in 4-7, nibbles 1-2
        // one place higher, nibble 3 in 16-19.
        String result = String.valueOf((c & 0x0f) << 4
                | ((0xf000 & c) >> 12 << 16 | (c & 0x0f00) >> 8 << 12 | (c & 0xf0) >> 4 << 8) | shift & 0x0f);
        while (result.length() < 6) {
            result = "0" + result;
        }
        if (result.length() > 6) {
            result = "-12";
        }
        // 得到结果
        return result;

    }

    /**
     * Reads only the first three bytes, giving six characters; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toHexPrefix(byte[] bytes) {
        String str = "";
        for (int i = 0; i < 3; i++) {
            String v = Integer.toHexString(bytes[i] & 0xFF);
            if (v.length() == 1) {
                v = "0" + v;
            }
            str = str + v.toUpperCase();
        }
        return str;
    }

    /**
     * Everything from char 22 onward, checksum included, is added as one item when present.
     */
    public static List parseLockFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        if (22 < raw.length()) {
            list.add(raw.substring(22, raw.length()));
        }
        return list;
    }

    /**
     * Always returns "05ffffffff05": the length is 4 + 1, and the four 0xFF bytes cancel in the
     * XOR, leaving the length byte; the body stays lowercase.
     */
    public static String buildFfPacket() {
        // 十六进制字符串
        String hex = "";
        hex += "ffffffff";
        // 头部包
        String head = toPaddedHex(hex.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + hex);
        // 得到结果
        String result = "";
        result += head;
        result += hex;
        result += tail;
        return result;
    }

    public static String extractCardNumber(String value) {
        String result = "";
        String v = value.replace(" ", "");
        if (8 <= v.length()) {
            if ("".equals(
                    v.substring(0, 4))
                    || "".equals(
                    v.substring(0, 4))) {
                // c1 is bytes 4-5 and c2 bytes 6-9; a c1 containing "FF" is dropped, otherwise
                // both join into a 12-character number.
                String c1 = v.substring(8, 12);
                String c2 = v.substring(12, 20);
                result = c1.contains("FF") ? c2 : (c1 + c2);
            }
        }
        return result;
    }

    /**
     * Body: key (when id has eight characters), id and the current packed time.
     */
    public static String buildChecksumPacket(String key, String id) {
        String msg = "";

        String u = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;
        msg = msg + buildCurrentTimestamp(); // 当前时间戳
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(head + msg);
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * Body: key (when id has eight characters), id and state as one byte.
     */
    public static String buildChecksumPacketWithCode(String key, String id, int state) {
        String msg = "";

        String u = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;
        msg = msg + toPaddedHex(state, 2);
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(head + msg);
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * 构建位图包
     *
     * @param key 秘钥
     * @param id 用户名
     * @param v 首项之后为 1-56 的序号
     * @return 位图包
     */
    public static String buildBitmapPacket(String key, String id, int state, List v) {
        // Used without validateKeyLength, so key is included whatever id's length.
        String u = extractMiddlePart(key);

        List queue = new ArrayList();
        // 初始化队列
        for (int i = 0; i < 56; i++) {
            queue.add(0);
        }
        // 更新队列
        for (int i = 1; i < v.size(); i++) {
            // Positions are 1-based; values outside 1-56 throw IndexOutOfBoundsException,
            // duplicates set the same flag again, and elements must be Integer.
            queue.set((int) (v.get(i)) - 1, 1);
        }
        String raw = "";
        // 二进制串
        for (int i = 0; i < queue.size(); i++) {
            raw += ((int) (queue.get(i)) == 1) ? "1" : "0";
        }
        String ctx = "";
        // 每 8 位反转后转成一个字节
        for (int i = 0; i < raw.length(); i += 8) {
            // Reversal puts position 1 in bit 0: positions 1 and 3 make the first group
            // "10100000", reversed "00000101", which is 5 and gives "05"; the 56 flags yield seven
            // bytes.
            ctx +=
                    toPaddedHex(
                            Integer.parseInt(new BigInteger(new StringBuilder(raw.substring(i, i + 8)).reverse().toString(), 2)
                                    .toString()),
                            2);
        }
        String p = "";
        p = p + u;
        p = p + normalizeId(key);
        p = p + id;
        p = p + toPaddedHex(state, 2);
        // v's first element, which is not a position, goes in as one byte before the bitmap.
        p = p + toPaddedHex((int) v.get(0), 2);
        p = p + ctx;

        String head = toPaddedHex(p.length() / 2 + 1, 2);
        String tail = computeChecksum(head + p);
        // 信息拼接
        String x = "";
        x = x + head;
        x = x + p;
        x = x + tail;
        // 得到结果
        return x;
    }

    /**
     * The first byte is a fixed "FF", not a length; the body is "70", v's first four characters,
     * key (when id has eight characters), id and the rest of v, so v needs at least four
     * characters.
     */
    public static String buildWrappedPacket(String key, String id, String v) {
        String msg = "";
        String u = validateKeyLength(key, id);
        msg = msg + "70"; // 包类型
        msg = msg + v.substring(0, 4);
        msg = msg + u;
        msg = msg + id;
        msg = msg + v.substring(4, v.length());
        // 头部包
        String head = "FF";
        // 尾部包
        String tail = computeChecksum(head + msg);
        // 得到结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * Seven-digit code like buildDateOffsetCode's, but with the fields rotated within 20 bits by
     * an amount taken from the low bits of the month and day differences.
     */
    public static String buildDateCodeC(String key, String id, Date d, int arg, int bit, int opt) {
        // 设置日历
        Calendar ca1 = Calendar.getInstance();
        Calendar ca2 = Calendar.getInstance();
        ca2.setTime(d);
        ca1.setTime(d);
        // 终止日期
        if (opt == 0) { // 日期
            ca2.add(Calendar.DAY_OF_MONTH, arg);
        } else { // 月份
            ca2.add(Calendar.MONTH, arg);
        }

        // 年
        int year = (ca2.get(Calendar.YEAR) - ca1.get(Calendar.YEAR)) > 0 ? 1 : 0;
        // 月
        int em = ca2.get(Calendar.MONTH) - ca1.get(Calendar.MONTH);
        // 日
        int ed = ca2.get(Calendar.DAY_OF_MONTH) - ca1.get(Calendar.DAY_OF_MONTH);
        // 加密因子
        String u = "";
        u += key.substring(4, key.length());
        u += id.substring(0, 6);
        u += toPaddedHex(ca1.get(Calendar.YEAR) - 2000, 2);
        u += toPaddedHex(ca1.get(Calendar.MONTH) + 1, 2);
        u += toPaddedHex(ca1.get(Calendar.DAY_OF_MONTH), 2);
        // 取密钥
        String v = CipherUtils.toCipherInput(u);
        // 加密
        String x = CipherUtils.encrypt(v);
        // 取密钥前半部分
        String w = x.length() == 32 ? x.substring(0, 16) : x;
        byte[] p = hexToBytes(w);

        byte k = p[0];
        byte k2 = p[1];
        // Signs become flags: Jan 30 plus 3 days ends Feb 2, so em is 1 and ed is −28, giving
        // isEndMoreMonth 1, isEndMoreDay 0 and magnitudes 1 and 28.
        int isEndMoreMonth = em > 0 ? 1 : 0;
        int isEndMoreDay = ed > 0 ? 1 : 0;
        em = Math.abs(em);
        ed = Math.abs(ed);
        int low = k & 0x0f;
        // 循环移位的位数
        int count = ((ed & 0x02) >> 1) << 3 | ((ed & 0x01) << 2) | ((em & 0x02) >> 1) << 1 | (em & 0x01);
        // ed with its low two bits replaced by k bits 3 and 2.
        int mix = ed >> 2 << 2 | (low & 0x08) >> 3 << 1 | (low & 0x04) >> 2;
        // Bits 16 and up: isEndMoreMonth, year flag and bit from bit 18 (unmasked); 12-15 em with
        // its low two bits replaced by k bits 1 and 0; 8-11 isEndMoreDay and mix bits 2-4; 4-7
        // k2's low two bits and mix bits 0-1; 0-3 k's high nibble.
        int left = (k2 & 0x03 | (mix & 0x03) << 2) << 4
                | (((year & 1) << 1 | bit << 2 | isEndMoreMonth & 1) << 16
                | ((em >> 2 << 2 | (low & 0x02) >> 1 << 1 | low & 0x01) & 0x0f) << 12
                | ((isEndMoreDay & 1) << 3 | (mix & 0x1f) >> 2) << 8) | (k & 0xf0) >> 4;
        // 计算结果碎片
        int a = 0;
        for (int i = 0; i < count; i++) {
            a += (1 << i);
        }
        // 20 位循环右移
        left = (left & a) << (19 - count) | (left >> count);
        // Nibble 0 goes to bits 4-7, nibbles 1-3 one place higher and nibble 4 to bits 20-23,
        // freeing bits 0-3 for count.
        left = (left & 0x0f) << 4
                | ((left & 0x0f0000) >> 16) << 20
                | ((left & 0x00f000) >> 12) << 16 | ((left & 0x000f00) >> 8) << 12
                | ((left & 0x0000f0) >> 4) << 8;
        left = left | count;
        // 得到结果
        String result = String.valueOf(left);
        while (result.length() < 7) {
            result = "0" + result;
        }
        if (result.length() > 7) {
            result = "-12";
        }
        // 最终结果
        return (result);
    }

    /**
     * Appends each Integer of msg as one byte with no count byte in front.
     */
    public static String buildChecksumListPacket(String key, String id, List msg) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        for (int i = 0; i < msg.size(); i++) {
            v = v + toPaddedHex((int) msg.get(i), 2);
        }
        // 头部包
        String head = toPaddedHex(v.length() / 2 + 1, 2);
        // 尾部包
        String bit = computeChecksum(head + v);
        // 生成结果
        String result = "";
        result = result + head;
        result = result + v;
        result = result + bit;
        return result;
    }

    /**
     * Needs at least 36 characters; byte 18 is added only when the frame has 40 or more, leaving
     * four characters after it.
     */
    public static List parseRemoteFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 26));
        list.add(data.substring(26, 30));
        list.add(data.substring(30, 32));
        list.add(data.substring(32, 32 + 4));
        if (36 <= data.length() - 4) {
            list.add(data.substring(36, 36 + 2));
        }

        return list;
    }

    /**
     * 解析整数
     *
     * @param content 报文
     * @return 第3个字节的数值
     */
    public static int parseHexField(String content) {
        String temp = content.replace(" ", "");
        // Frames shorter than eight characters give 0 instead of throwing; a non-hex byte still
        // throws NumberFormatException.
        String result = 8 <= temp.length() ? temp.substring(4, 6) : "00";
        return Integer.parseInt(result,
                16);
    }

    /**
     * 获取加密算法
     *
     * @return 算法名
     */
    public static String getCipherAlgorithm() {
        return "AES";
    }

    /**
     * Same frame as buildChecksumPacket: key (when id has eight characters), id and the current
     * packed time.
     */
    public static String buildTimedPacket(String key, String id) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;
        v = v + buildCurrentTimestamp(); // 当前时间戳
        // 头部包
        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Six-digit display code from a hash of key, id, today's date and a 15-minute slot of the
     * current time moved by offset minutes.
     */
    public static String generateDisplayCode(String key, String id, int offset) {
        if (id.length() <= 8 && "ffff".equals("")) {
            id = CipherUtils.encrypt(CipherUtils.toCipherInput(key + id)).substring(0, 16);
        }
        String msg = "";

        String u = validateKeyLength(key, id);
        msg = msg + u;
        msg = msg + id;
        // 当前时间
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR) - 2000;
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        // The −15 and +15 cancel, leaving minutes since midnight plus offset; the cap at 1440
        // keeps the slot at most 96.
        int time = ca.get(Calendar.HOUR_OF_DAY) * 60 + (ca.get(Calendar.MINUTE) - 15) + (offset + 15);
        time = time <= 1440 ? time : 1440;
        // Rounds to the nearest slot: 10:20 with offset 0 is 620 minutes, and (620 + 7.5) / 15
        // truncates to 41.
        int slot = (int) ((time + 7.5) / 15);
        msg = msg + toPaddedHex(year, 2);
        msg = msg + toPaddedHex(month, 2);
        msg = msg + toPaddedHex(day, 2);
        msg = msg + toPaddedHex(slot, 2);
        String temp = msg;
        temp = HashHelper.hash(temp);
        // Only the hash value modulo 10000 is used; parseInt needs the hash text to be hex that
        // fits in an int, or it throws NumberFormatException.
        int code = Integer.parseInt(temp, 16) % 10000;
        String text = code + "";
        while (text.length() < 4) {
            text = "0" + text;
        }
        String str = String.valueOf(slot);
        // Single-digit slots get a leading zero so the string always has six characters.
        if (1 == str.length()) {
            str = "0" + slot;
        }
        String result = text + str;
        char arr[] = result.toCharArray();
        // 打乱顺序
        char shuffled[] = new char[arr.length];
        // Digits are reordered as 0, 4, 2, 3, 5, 1: "123441" becomes "143412".
        if (arr.length >= 6) {
            shuffled[0] = arr[0];
            shuffled[1] = arr[4];
            shuffled[2] = arr[2];
            shuffled[3] = arr[3];
            shuffled[4] = arr[5];
            shuffled[5] = arr[1];
        }
        return String.valueOf(shuffled);
    }

    public static String buildStringPacket(String key, String id, String text) {
        String v = "";

        String u = validateKeyLength(key, id);
        byte[] bytes = text.getBytes();
        // Type "19", then key, id, the text's byte count as one byte and the text bytes in hex.
        v = v + "19";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;
        v = v + toPaddedHex(bytes.length, 2);
        v = v + toHexString(bytes);

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static String buildTextListPacket(String key, String id, List value) {
        String u = validateKeyLength(key, id);
        String v = "";
        // Type "85", then key, id and each String of value appended as given hex.
        v = v + "85";
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;
        for (int i = 0; i < value.size(); i++) {
            v = v + (String) value.get(i);
        }

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        // 最终结果
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseKeyFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * 获取加密模式
     *
     * @return 模式名
     */
    public static String getCipherMode() {
        return "ECB";
    }

    public static String extractPrefix(String preKey) {
        String u = preKey.replace(" ", ""); // 去除空格
        // First four characters of frames of at least eight characters, else an empty string.
        return 8 <= u.length() ?
                u.substring(0, 4) : "";
    }

    /**
     * Same frame as buildSimplePacket.
     */
    public static String buildBasicPacket(String key, String id) {
        String msg = "";

        String u = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;

        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(head + msg);

        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * buildBasicPacket's body with state as one extra byte.
     */
    public static String buildBasicPacketWithCode(String key, String id, int state) {
        String msg = "";

        String v = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(v);
        msg = msg + normalizeId(v);
        msg = msg + id;

        msg = msg + toPaddedHex(state, 2);

        String head = toPaddedHex(msg.length() / 2 + 1, 2);

        String tail = computeChecksum(head + msg);

        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    public static String buildOptionalPacket(String key, String id, String extra) {
        if (null == extra) {
            extra = "";
        }
        String msg;
        // id comes before key here, with no validateKeyLength, then the current packed time and
        // extra; a null extra counts as empty.
        msg = id + key;
        msg = msg + buildCurrentTimestamp();
        msg = msg + extra;

        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String bit = computeChecksum(head + msg);

        String result = "";
        result = result + head;
        result = result + msg;
        result = result + bit;
        return result;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseBindFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    public static int parseHexInt(String content) {
        // Values above 7FFFFFFF such as "80000000" throw NumberFormatException, because parseInt
        // does not wrap.
        return Integer.parseInt(content, 16);
    }

    /**
     * 获取填补模式
     *
     * @return 填补模式名
     */
    public static String getPaddingMode() {
        return "NoPadding";
    }

    /**
     * Same frame as buildSimplePacket.
     */
    public static String buildFramedPacket(String key, String id) {
        String msg = "";
        String v = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(v);
        msg = msg + normalizeId(v);
        msg = msg + id;
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + msg);
        // 生成结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * key is used without validateKeyLength, and command takes two bytes.
     */
    public static String buildFramedPacketWithCode(String key, String id, int command) {
        String msg = "";
        msg = msg + extractMiddlePart(key);
        msg = msg + normalizeId(key);
        msg = msg + id;
        msg = msg + toPaddedHex(command, 4);
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + msg);
        // 最终结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * msg goes between key and id, followed by the current packed time; key is used without
     * validateKeyLength.
     */
    public static String buildReversedPacket(String key, String id, String msg) {
        String v = "";
        v = v + extractMiddlePart(key);
        v = v + normalizeId(key);
        v = v + msg;
        v = v + id;
        v = v + buildCurrentTimestamp(); // 当前时间戳

        // 头部包
        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static List parseMessageFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    /**
     * 逐字节异或得到校验码
     */
    public static String computeChecksum(String content) {
        byte[] data = hexToBytes(content);
        int result = 0;
        for (int i = 0; i < data.length; i++) {
            // Bytes are sign-extended before the XOR, so result can be negative, e.g. 0xFFFFFF80;
            // toPaddedHex keeps the last two digits, "80", so the output is always the XOR of the
            // unsigned bytes.
            result ^= data[i];
        }
        return toPaddedHex(result, 2);
    }

    /**
     * key is used without validateKeyLength, so it is always included.
     */
    public static String buildLengthPacket(String key, String id) {
        String msg = "";
        msg = msg + extractMiddlePart(key);
        msg = msg + normalizeId(key);
        msg = msg + id;
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + msg);
        // 生成结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * buildLengthPacket's body with code as one extra byte.
     */
    public static String buildLengthPacketWithCode(String key, String id, int code) {
        String msg = "";
        msg = msg + extractMiddlePart(key);
        msg = msg + normalizeId(key);
        msg = msg + id;
        msg = msg + toPaddedHex(code, 2);
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + msg);
        // 生成结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * Body: mac (when identificationCode has eight characters), identificationCode and extra as
     * given hex.
     */
    public static String buildHashedPacket(String mac, String identificationCode, String extra) {
        String v = validateKeyLength(mac, identificationCode);
        String msg = "";
        msg = msg + extractMiddlePart(v);
        msg = msg + normalizeId(v);
        msg = msg + identificationCode;
        msg = msg + extra;

        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(head + msg);
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseAuthFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    public static List parseHistoryFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * Same frame as buildLengthPacket.
     */
    public static String buildHeaderPacket(String key, String id) {
        String msg = "";
        msg = msg + extractMiddlePart(key);
        msg = msg + normalizeId(key);
        msg = msg + id;
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(head + msg);
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    public static String buildHexPacket(String key, String id, String text) {
        String v = "";
        String u = validateKeyLength(key, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        // Fixed two-byte flag "0000", then the text's byte count and the text bytes;
        // buildHexPacketB differs only in this flag.
        String flag = "0000";
        String temp = toHexString(text.getBytes());

        v = v + flag;
        v = v + toPaddedHex(temp.length() / 2, 2);
        v = v + temp;

        String head = toPaddedHex(v.length() / 2 + 1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * 日志
     *
     * @param content 日志内容
     */
    public static void logDebug(String content){
        // Writes at error level with the tag "Utils", and only when Constants.DEBUGGABLE is true.
        if(!Constants.DEBUGGABLE){return;}
        Log.e("Utils", content);
    }

    /**
     * content must already be hex; the checksum covers the length byte and content, as in the
     * other builders.
     */
    public static String buildRawPacket(String content) {
        String msg = "";
        msg = msg + content;

        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        // 尾部包
        String result = "";
        result = result + head;
        result = result + msg;
        String tail = computeChecksum(result);

        result = result + tail;
        return result;
    }

    /**
     * Same frame as buildSimplePacket.
     */
    public static String buildPlainPacket(String key, String id) {
        String u = validateKeyLength(key, id);
        String msg = "";
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;

        String temp = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(temp + msg);

        String result = "";
        result = result + temp;
        result = result + msg;
        result = result + tail;
        return result;
    }

    public static String buildHexPacketB(String key, String id, String text) {
        String v = "";

        String u = validateKeyLength(key, id);
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;

        // Flag "0001" here instead of buildHexPacket's "0000".
        String a1 = "0001";
        String a2 = toHexString(text.getBytes());
        v = v + a1;
        v = v + toPaddedHex(a2.length() / 2, 2);
        v = v + a2;

        String temp = toPaddedHex(v.length() / 2 + 1, 2);

        String tail = computeChecksum(temp + v);

        String result = "";
        result = result + temp;
        result = result + v;
        result = result + tail;
        return result;
    }

    public static List parseOptionFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        // Frames of 24 characters or fewer give "00" for the option byte, so the list always gets
        // three items.
        String option = 24 >= data.length() ? "00" : data.substring(22, 24);
        list.add(option);
        return list;
    }

    /**
     * 从十六进制字符串中解析日期
     *
     * @param raw 4字节16进制日期
     * @return 日期字符串
     */
    private static String parseTimestampFromHex(String raw) {
        int year = 0;
        int month = 0;
        int date = 0;
        int hourOfDay = 0;
        int minute = 0;
        int second = 0;
        try {
            // Parsed as a long so eight digits with the top bit set do not overflow.
            long hex = Long.parseLong(raw, 16);
            // Reverses packDateTime's layout: "60DEA7AD" decodes to 2024-03-15 10:30:45.
            year = (int) ((hex & (0xfc000000)) >> 26) + 2000;
            month = (int) ((hex & (0x3c00000)) >> 22);
            date = (int) ((hex & (0x3e0000)) >> 17);
            hourOfDay = (int) ((hex & (0x1f000)) >> 12);
            minute = (int) ((hex & (0xfc0)) >> 6);
            second = (int) (hex & (0x3f));
        } catch (Exception e) {
            // Non-hex input prints a stack trace and gives an empty string.
            e.printStackTrace();
            return "";
        }
        try {
            // 转换为日期
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so a stored month or day of 0 rolls back into the
            // previous month or year instead of failing.
            calendar.set(year, month - 1, date, hourOfDay, minute, second);
            Date d = calendar.getTime();
            return dateTimeFormat.format(d);
        } catch (Exception e) {
        }
        return "";
    }

    public static String buildLengthPacketB(String key, String id) {
        String msg = "";
        String u = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;

        String v = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(v + msg);

        String result = "";
        result = result + v;
        result = result + msg;
        result = result + tail;
        return result;
    }

    public static String buildPrefixedPacket(String key, String id, String mark) {
        String msg = "";

        String v = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(v);
        msg = msg + normalizeId(v);
        msg = msg + id;
        msg = msg + mark;
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        String tail = computeChecksum(head + msg);
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    public static List parseDeviceFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        String valueStr = raw.substring(22, 24);
        int value = Integer.parseInt(valueStr, 16);
        // 大于100时最高位单独拆出
        if (value > 100) {
            list.add(toPaddedHex((value & 0x7f), 2));
            list.add(String.valueOf(value >> 7));
        } else {
            list.add(valueStr);
            list.add("");
        }
        // Adds chars 28-32 (bytes 14-15) only when the frame reaches 32 characters; bytes 12-13
        // are not added.
        if(raw.length()>=32){
            list.add(raw.substring(28, 32));
        }

        return list;
    }

    private static String removeSpaces(String raw) {
        // Removes only space characters; tabs and line breaks stay and shift every offset.
        return raw.replace(" ", "");
    }

    /**
     * Same frame as buildSimplePacket.
     */
    public static String buildSuffixedPacket(String key, String id) {
        String msg = "";

        String u = validateKeyLength(key, id);
        msg = msg + extractMiddlePart(u);
        msg = msg + normalizeId(u);
        msg = msg + id;
        // 头部包
        String head = toPaddedHex(msg.length() / 2 + 1, 2);
        // 尾部包
        String tail = computeChecksum(head + msg);
        // 最终结果
        String result = "";
        result = result + head;
        result = result + msg;
        result = result + tail;
        return result;
    }

    public static String buildBytesPacket(String key, String id, String text) {
        String v = "";
        String u = validateKeyLength(key, id);

        // Type "53", then key, id, the text's byte count as one byte and the text bytes in hex.
        String prefix = "53";
        byte[] bytes = text.getBytes();
        int length = bytes.length;

        v = v + prefix;
        v = v + extractMiddlePart(u);
        v = v + normalizeId(u);
        v = v + id;
        v = v + toPaddedHex(length, 2);
        v = v + toHexString(bytes);

        String head = toPaddedHex(v.length()/2+1, 2);
        String tail = computeChecksum(head + v);
        String result = "";
        result = result + head;
        result = result + v;
        result = result + tail;
        return result;
    }

    /**
     * Three items: identifier, byte 10 and byte 11.
     */
    public static List parseRecordTimeFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 24));

        return list;
    }

    private static String normalizeId(String key) {
        // A 12-character value loses its first four characters through the fall-through into case
        // 8; any other length is returned unchanged.
        switch (key.length()) {
            case 12:
                key = key.substring(4, key.length());
            case 8:
                break;
            default:
                break;
        }
        return key;
    }

    // 第二个参数与前缀匹配时拼接到前面
    private static String prependIfEmpty(String arg1, String arg2) {
        // Returns arg2 + arg1 only when arg2 passes both its hash-code check and its equals check;
        // otherwise arg1 is returned alone.
        int hashCode = arg2.hashCode();
        if (hashCode != 2078883) {
            if (hashCode != 2079843) {
                return arg1;
            }
            if (!arg2.equals("")) {
                return arg1;
            }
        } else if (!arg2.equals("")) {
            return arg1;
        }
        return arg2 + arg1;
    }

    /**
     * Three items: identifier, byte 10 and byte 11.
     */
    public static List parseCardFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        list.add(raw.substring(22, 24));
        return list;
    }

    private static String extractMiddlePart(String key) {
        // Gives the first four characters of a 12-character key; normalizeId gives the rest, so
        // extractMiddlePart(u) + normalizeId(u) equals u for every length.
        switch (key.length()) {
            case 12:
                return key.substring(0, 4);
            case 8:
                return "";
            default:
                return "";
        }
    }

    private static String validateKeyLength(String key, String id) {
        // Builders that use this drop the key entirely whenever id does not have exactly eight
        // characters.
        return id.length() == 8 ? key : "";
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseDoorFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseTimeFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        return list;
    }

    public static List parseLogEntryFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        String major = raw.substring(22, 24);
        String minor = raw.substring(24, 26);
        String yearHex = raw.substring(26, 28);
        String monthHex = raw.substring(28, 30);
        String dayHex = raw.substring(30, 32);
        String hourHex = raw.substring(32, 34);
        // Major and minor stay raw hex, while year, month, day and hour become decimal: "01",
        // "02", 0x18, 3, 0x0F and 0x0A give "01.02 2024-3-15:10".
        list.add(major + "." + minor + " 20" + Integer.parseInt(yearHex, 16) + "-" + Integer.parseInt(monthHex, 16) + "-" + Integer.parseInt(dayHex, 16) + ":" + Integer.parseInt(hourHex, 16));
        // Byte 17 follows as raw hex, so the frame needs 36 characters.
        list.add(raw.substring(34, 36));
        return list;
    }

    /**
     * Bytes 10-12 singly, a four-byte field at bytes 13-16, then byte 17.
     */
    public static List parsePasswordFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        list.add(raw.substring(22, 24));
        list.add(raw.substring(24, 26));
        list.add(raw.substring(26, 34));
        list.add(raw.substring(34, 36));
        return list;
    }

    /**
     * Three single bytes at 10-12 follow the identifier.
     */
    public static List parseStateFrame(List list, String raw) {
        raw = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(raw.substring(12, 20), raw.substring(8, 12)));
        list.add(raw.substring(20, 22));
        list.add(raw.substring(22, 24));
        list.add(raw.substring(24, 26));
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseVersionFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    /**
     * Seven single bytes at 10-16 follow the identifier; needs 34 characters.
     */
    public static List parseEventFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 24));
        list.add(data.substring(24, 26));
        list.add(data.substring(26, 28));
        list.add(data.substring(28, 30));
        list.add(data.substring(30, 32));
        list.add(data.substring(32, 34));
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseSiteFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        return list;
    }

    public static List parseUserFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    public static List parseRoleFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    public static List parseWindowFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    public static List parseExtFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));

        return list;
    }

    /**
     * Needs 70 characters: byte 10, two-byte fields at bytes 11-12 and 13-14, then five four-byte
     * fields covering bytes 15-34.
     */
    public static List parseBatchFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        list.add(data.substring(22, 26));
        list.add(data.substring(26, 30));
        list.add(data.substring(30, 38));
        list.add(data.substring(38, 46));
        list.add(data.substring(46, 54));
        list.add(data.substring(54, 62));
        list.add(data.substring(62, 70));
        return list;
    }

    /**
     * Two items: identifier and byte 10.
     */
    public static List parseChunkFrame(List list, String raw) {
        String data = removeSpaces(raw); // 去除空格
        list.add(prependIfEmpty(data.substring(12, 20), data.substring(8, 12)));
        list.add(data.substring(20, 22));
        return list;
    }
}
