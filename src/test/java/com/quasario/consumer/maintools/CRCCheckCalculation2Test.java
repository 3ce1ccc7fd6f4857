/*
 * Checks the QR text that CRCCheckCalculation2.checkNewCRC builds for a member card and for a
 * voucher. The expected text is rebuilt here from tagged hex fields, a CRC-16 over the bytes of
 * those fields, and a trailer with its own CRC. The consumer and device-token ids are read from
 * static CommonUtil fields, so they are set before either object is built.
 */
package com.quasario.consumer.maintools;

import com.quasario.consumer.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CRCCheckCalculation2Test {

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF, MSB first, no final XOR. */
    private static String crc16(int... bytes) {
        int crc = 0xFFFF;
        for (int b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Only bit 15 is tested, so bits above it pile up in the int and the mask drops them; %04x
        // pads the result to four hex digits.
        return String.format("%04x", crc & 0xFFFF);
    }

    /**
     * Country 191 gives the prefix T1Xbf. country >> 8 and country are passed unmasked because
     * crc16 keeps only the low byte of each value.
     */
    private static String trailer(int country, int consumer) {
        return "T1X" + Integer.toHexString(country) + "V1Y01I"
                + crc16(0, 1, country >> 8, country, 0, 1, 0, 1, consumer >> 8, consumer);
    }

    @Test
    public void memberCardAndVoucherQrTextsCarryTheirIdsAndCrc16() {
        CommonUtil.CONSUMER_ID = 0x1234;
        CommonUtil.DEVICE_TOKEN_ID = 0x2a;

        String card = new CRCCheckCalculation2(0x100, 5, "ms", 191).checkNewCRC(6);
        assertEquals("ML061234O05J2aR0100Z" + crc16(0, 6, 0x12, 0x34, 0, 5, 0, 0x2a, 1, 0) + trailer(191, 0x1234), card);

        String voucher = new CRCCheckCalculation2(0x132, 0x30d4b, "rv", 191).checkNewCRC(6);
        assertEquals("ML061234O030d4bJ2aR0132Z" + crc16(0, 6, 0x12, 0x34, 0x0d, 0x4b, 0, 0x2a, 1, 0x32)
                + trailer(191, 0x1234), voucher);
    }
}
