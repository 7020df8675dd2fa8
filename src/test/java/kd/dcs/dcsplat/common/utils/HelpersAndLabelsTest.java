/*
 * Pins the observable behaviour of static helpers with literal expectations: timestamp and
 * date-text conversion in MetaDataOperationUtil, calendar arithmetic and formatting in DateUtil,
 * number parsing and random text, APIException messages built from ResultCode lookups, and the
 * label lookups in TestReportUtil and DcsApiResponseEnum. Each test calls static methods only and
 * needs no fixture or shared state.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.dcs.dcsplat.common.constant.DcsApiResponseEnum;
import kd.dcs.dcsplat.common.openapi.sdk.exception.APIException;
import kd.dcs.dcsplat.common.openapi.sdk.response.result.ResultCode;
import kd.dcs.dcsplat.common.openapi.sdk.util.DateUtil;
import kd.dcs.dcsplat.common.openapi.sdk.util.StringUtils;

/** Jobs 23 and 24: date, number and text helpers, and the labels. */
class HelpersAndLabelsTest {

    @Test
    void versionsAndTimestampsConvertBothWays() throws Exception {
        // ms is parsed in the JVM's default time zone, and every later check is either relative to
        // ms or converts back the same way, so the test does not depend on the zone.
        long ms = MetaDataOperationUtil.getTimeStampByDatetime("2024-03-01 10:20:30");
        assertEquals("2024-03-01 10:20:30", MetaDataOperationUtil.getDateTimeByVersion(ms));
        // The int overload must treat its argument as seconds, because ms / 1000 has to render the
        // same text as the millisecond long.
        assertEquals(MetaDataOperationUtil.getDateTimeByVersion(ms),
                MetaDataOperationUtil.getDateTimeByVersion((int) (ms / 1000)));
        // Blank text gives 0 rather than an exception here, unlike convertToTimestamp below.
        assertEquals(0L, MetaDataOperationUtil.getTimeStampByDatetime(" "));
        // The fraction is read as a decimal part of a second: ".9" becomes 900 ms, and ".1234"
        // keeps only three digits, 123 ms.
        assertEquals(ms + 900, MetaDataOperationUtil.convertToTimestamp("2024-03-01 10:20:30.9"));
        assertEquals(ms + 123, MetaDataOperationUtil.convertToTimestamp("2024-03-01 10:20:30.1234"));
        assertEquals(ms + 5, MetaDataOperationUtil.getTimeStampMillByDatetime("2024-03-01 10:20:30.005"));
        // A comma before the fraction fails parsing, while blank input fails earlier with
        // IllegalArgumentException.
        assertThrows(ParseException.class, () -> MetaDataOperationUtil.convertToTimestamp("2024-03-01 10:20:30,9"));
        assertThrows(IllegalArgumentException.class, () -> MetaDataOperationUtil.convertToTimestamp(" "));
        // Any fraction length is stripped, and text with no fraction comes back unchanged.
        assertEquals("2024-03-01 10:20:30", MetaDataOperationUtil.removeMilliseconds("2024-03-01 10:20:30.123"));
        assertEquals("2024-03-01 10:20:30", MetaDataOperationUtil.removeMilliseconds("2024-03-01 10:20:30.5"));
        assertEquals("x", MetaDataOperationUtil.removeMilliseconds("x"));
    }

    @Test
    void datesMoveByCalendarFields() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = f.parse("2024-02-28 23:59:00");
        // addDay moves exactly one calendar day, so the leap day is kept rather than skipped.
        assertEquals("2024-02-29 23:59:00", f.format(MetaDataOperationUtil.addDay(d)));
        // Adding 90 seconds to one minute before midnight spends 60 seconds reaching midnight and
        // leaves 30 seconds.
        assertEquals("2024-02-29 00:00:30", f.format(DateUtil.addDateSeconds(d, 90)));
        // Going back 61 days takes 31 days back into January and 30 more across the year boundary;
        // the time of day is untouched.
        assertEquals("2023-12-29 23:59:00", DateUtil.format(DateUtil.addDateDays(d, -61), "yyyy-MM-dd HH:mm:ss"));
        assertNull(DateUtil.format(d, " "));
        assertTrue(MetaPushQueryHelper.today().getTime() - System.currentTimeMillis() < 1000);
        // The expected stamp is 14 digits, the same width as the digit run inside getTrace's
        // result below.
        assertTrue(MetaDataOperationUtil.getTimeStampFormat().matches("\\d{14}"));
    }

    @Test
    void numbersAndRandomText() {
        // A double is truncated, not rounded: 3.9 becomes 3. Text must be a whole integer, so
        // "3.0" gives null, as null input does.
        assertEquals(3L, MetaDataOperationUtil.getAsLong(3.9));
        assertEquals(12L, MetaDataOperationUtil.getAsLong("12"));
        assertNull(MetaDataOperationUtil.getAsLong("3.0"));
        assertNull(MetaDataOperationUtil.getAsLong(null));
        assertTrue(MetaDataOperationUtil.generateRandomString(10).matches("[0-9a-f]{10}"));
        // getTrace yields the prefix, then 14 digits, then six letters.
        assertTrue(StringUtils.getTrace("app").matches("app\\d{14}[A-Za-z]{6}"));
        assertTrue(StringUtils.isEmpty(""));
        // Only a zero-length string counts as empty; whitespace does not.
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    void apiExceptionsCarryCodeAndMessage() {
        // The code text is trimmed before lookup, and the message is the result code's name, a
        // colon, then the argument.
        APIException e = APIException.of(ResultCode.getResultCodeByCode(" 500103 "), "name");
        assertEquals("500103", e.getErrorCode());
        assertEquals("BUSINESS_PARAM_NULL_EXCEPTION:name", e.getMessage());
        // The expected message shows the array argument rendered as a bracketed, comma-separated
        // list in place of %s.
        assertEquals("bad [a, b]", new APIException("1", "bad %s", new String[]{"a", "b"}, null).getMessage());
        // A null message becomes an empty string, not null.
        assertEquals("", APIException.of("1", null).getMessage());
        assertNull(ResultCode.getResultCodeByCode(""));
        assertNull(ResultCode.getResultCodeByCode(-1));
    }

    @Test
    void labels() {
        // Two different operation keys map to the pass and fail labels, and unknown keys give
        // null.
        assertEquals("审核通过", TestReportUtil.getOperationNameByKey("bar_audit"));
        assertEquals("审核不通过", TestReportUtil.getOperationNameByKey("baritemap"));
        assertNull(TestReportUtil.getOperationNameByKey("other"));
        assertEquals("代码质量扫描", TestReportUtil.getCheckcontentByCheckId(3));
        assertNull(TestReportUtil.getCheckcontentByCheckId(6));
        assertNotNull(TestReportUtil.getEventdescByCheckId(1));
        assertEquals("评审不通过", TestReportUtil.getStatusByItem("D"));
        // A known enum name returns its message text, while an unknown name is echoed back
        // unchanged.
        assertEquals("项目不存在，请检查项目ID是否正确。", DcsApiResponseEnum.convertToKDString("PROJECTNOTEXIST"));
        assertEquals("X1", DcsApiResponseEnum.convertToKDString("X1"));
        assertNull(DcsApiResponseEnum.getName(null));
    }
}
