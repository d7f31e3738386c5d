/*
 * Builds and parses fixed 18-byte frames for a three-stage exchange: a first authentication with a
 * random value and user id, a second that DES-encrypts the peer's challenge, then a command. A
 * frame is 0xAA, a length byte, a type byte, payload from index 3, a CRC-16 written from index 15
 * and 0xCC at index 17. Every built packet reuses one buffer, so the next build overwrites the
 * previous array. handlePDU checks length and CRC, dispatches on the type byte and reports to the
 * PduCallback, comparing the first reply with a value saved by getAuth1Packet and reading command
 * replies per the action given to getCommandPacket.
 */
package ir.belremex.locklibrary.protocol;

import ir.belremex.locklibrary.Util;
import ir.belremex.locklibrary.protocol.encryption.DESUtil;

import java.util.Arrays;

public class Protocol {

    private final int CONTENT_LEN = 12;// 发送的原始数据长度

    private final int FRAME_MAX_LEN = 18;// 发送的数据帧长度

    private final byte TYPE_AUTH1 = 0X00; // 第一次认证

    private final byte TYPE_AUTH2 = 0X01; // 第二次认证

    private final byte TYPE_CMD = 0X02; // 指令
    private final byte FRAME_START = (byte) 0XAA;
    private final int OFFSET = 3;
    private byte[] mData = new byte[FRAME_MAX_LEN];
    /**
     * First four bytes of the encrypted random/user-id block; the first authentication reply
     * succeeds only if its payload starts with these bytes.
     */
    private int mPhoneValue;//认证时自己生成数据
    private PduCallback mPduCallback;
    private String DES_KEY = "DESKEY00";
    private byte action;

    public interface PduCallback {
        void onSuccess(TransportStep step, byte[] result);

        void onFailed(byte code);
    }

    public void setPduCallback(PduCallback callback) {
        mPduCallback = callback;
    }

    public byte[] getAuth1Packet(int userId) {
        return getAuth1Data(userId);
    }

    private byte[] getAuth1Data(int userId) {
        RandomGenerator randomGenerator = new RandomGenerator();
        int random = randomGenerator.generateRandom();
        byte[] src = new byte[8];// 随机数和 userID 各占 4字节
        DataTypeConverter.intTobyteArray(random, src, 0);
        DataTypeConverter.intTobyteArray(userId, src, 4);
        byte[] dest = new byte[8];
        // The plain block is what goes into the frame, while only the encrypted copy is kept to
        // check the reply.
        DESUtil.Encrypt(src, 0, src.length, dest, 0, DES_KEY.getBytes(),
                'e');
        mPhoneValue = DataTypeConverter.byteArrayToInt(dest, 0);
        return createPacket(TYPE_AUTH1, src, src.length);
    }

    public byte[] getAuth2Packet(byte[] recv) {
        byte[] tempData = new byte[8];

        // The received frame is passed in from its start byte, so the eight bytes after the start,
        // length and type bytes are its payload.
        System.arraycopy(recv, OFFSET, tempData, 0, 8);

        return getAuth2Data(tempData);
    }

    private byte[] getAuth2Data(byte[] data) {
        byte[] dest = new byte[8];
        DESUtil.Encrypt(data, 0, data.length, dest, 0, DES_KEY.getBytes(),
                'e');
        // Only the first four of the eight encrypted bytes go into the frame; the rest of the
        // payload is zero-filled.
        return createPacket(TYPE_AUTH2, dest, 4);
    }

    public byte[] getCommandPacket(String bikeNumber, String time, byte action) {
        this.action = action;
        return getCommandData(bikeNumber, time, action);
    }

    private byte[] getCommandData(String bikeNumber, String time, byte action) {
        byte[] data = new byte[CONTENT_LEN];
        if (bikeNumber != null)
            DataTypeConverter.string_to_hex(bikeNumber, data, 0);
        // Payload layout: bike number from byte 0, action at byte 5, and only for action 0xB0 the
        // time from byte 6; untouched bytes stay zero.
        data[5] = action;
        if (action == (byte) 0xB0)
            DataTypeConverter.string_to_hex(time, data, 6);
        return createPacket(TYPE_CMD, data, data.length);
    }

    private byte[] createPacket(byte type, byte[] data, int len) {
        // Any payload of up to 18 bytes gives length 16, the count of bytes between the start byte
        // and the end byte; processPDU requires the same 16.
        byte frameLen = (byte) (len > FRAME_MAX_LEN ? len : (FRAME_MAX_LEN - 2));

        mData[0] = FRAME_START;
        mData[1] = frameLen;
        mData[2] = type;

        System.arraycopy(data, 0, mData, OFFSET, len);
        for (int i = len + OFFSET; i < FRAME_MAX_LEN; i++) {
            mData[i] = 0x00;
        }

        // The CRC covers the 14 bytes at indices 1 to 14, length byte through last payload byte,
        // so it must follow the zero fill.
        short crc16 = (short) Crc.CRC_16(mData, 1, frameLen - 2);

        DataTypeConverter.shortTobyteArray(crc16, mData,
                FRAME_MAX_LEN - 3);
        mData[FRAME_MAX_LEN - 1] = (byte) 0xCC;
        return mData;
    }

    public int handlePDU(byte[] pData, int count) {
        // 1. Check PDU
        int index = 0;
        int i = 0;
        int frameSize = FRAME_MAX_LEN - 1;
        boolean bFindStart = false;
        for (i = 0; i < count; ++i) {
            if (pData[i] == FRAME_START) {
                bFindStart = true;
                index = i;
                break;
            }
        }
        // Needs 18 bytes from the first 0xAA: a start at index 2 with 20 bytes gives 2 + 17 < 20,
        // so the frame is processed and 20 bytes are reported used, even if its checks fail.
        if (bFindStart && index + frameSize < count) {
            // 2. Process PDU
            processPDU(pData, index, frameSize);
            return index + frameSize + 1;
        }
        // Keeps a frame that has not fully arrived, from its start byte on.
        return index;
    }

    private int processPDU(byte[] pData, int startPos, int frameSize) {
        int crc16 = 0;
        short sCrc16 = 0;
        int len = pData[startPos + 1];
        // The length byte must be 16, the value createPacket writes.
        if (len != (frameSize - 1)) {
            Util.log("TAG", "the length is not correct");
            return -1;
        }

        // 2. Check Crc
        int start = startPos + 1;
        // Recomputes the CRC over the same 14 bytes createPacket covered and reads the stored
        // value right after them, at startPos + 15.
        crc16 = Crc.CRC_16(pData, start, len - 2);
        sCrc16 = DataTypeConverter.byteArrayToShort(pData, start + len - 2);
        // CRC_16 returns an int up to 0xFFFF, so it is narrowed to short before comparing with the
        // stored value.
        if ((short) crc16 != sCrc16) {
            Util.log("TAG", "Check Crc error 0x" + Integer.toHexString(crc16) + "/0x"
                    + Integer.toHexString(sCrc16));
            return -1;
        }

        // 3. Process pdu
        switch (pData[startPos + 2]) {
            case TYPE_AUTH1:
                processAuth1Pdu(pData, startPos + OFFSET);
                break;
            case TYPE_AUTH2:
                processAuth2Pdu(pData, startPos + OFFSET);
                break;
            case TYPE_CMD:
                processCommandPdu(pData, startPos + OFFSET);
                break;
            default:
                break;
        }
        return 0;
    }

    private int processAuth1Pdu(byte[] pData, int pos) {
        int value = DataTypeConverter.byteArrayToInt(pData, pos);
        if (value == mPhoneValue) {
            if (mPduCallback != null) {
                mPduCallback.onSuccess(TransportStep.Auth1, Arrays.copyOfRange(pData, pos - OFFSET, pData.length));
            }
        } else {
            if (mPduCallback != null) {
                mPduCallback
                        .onFailed((byte) 4);
            }
        }

        return 0;
    }

    private int processAuth2Pdu(byte[] pData, int pos) {
        if (pData[pos] == (byte) 0x00) {
            if (mPduCallback != null) {
                mPduCallback.onSuccess(TransportStep.Auth2, null);
            }
        } else {
            if (mPduCallback != null) {
                mPduCallback
                        .onFailed((byte) 4);
            }
        }

        return 0;
    }

    private int processCommandPdu(byte[] pData, int pos) {
        byte stateCode = pData[pos];
        if (stateCode != (byte) 0x00) {
            if (mPduCallback != null) {
                mPduCallback.onFailed(stateCode);
            }
            return -1;
        } else {
            if (mPduCallback == null)
                return -2;
            byte[] content = new byte[1];
            // For the query action 0xBA the byte after the status is reported; for any other
            // action the status byte itself, which is 0 here.
            if (action == (byte) 0xBA) {
                content[0] = pData[pos + 1];
            } else {
                content[0] = pData[pos];
            }
            mPduCallback.onSuccess(TransportStep.Content, content);
        }

        return 0;
    }

}
