/*
 * Builds and parses framed byte packets for a BLE link, keeping the last packet and its decoded
 * header fields in one shared instance. parsingData copies a received frame into mabyPacket,
 * splits out two leading key bytes, the SOF, SRC, DST, code, count, data, checksum and EOF, and
 * then validates the frame marker bytes, the checksum and the code. The three makePacket variants
 * write an outgoing frame into the same buffer, and getPacketData returns a copy of it. Parsing
 * and building overwrite the same fields, so each call replaces the results of the one before it.
 */
package com.raltero.magicarmobile.Ble;

import android.util.Log;

import java.util.Random;

public class PacketInfo implements DefCode
{
    private final static String TAG = "ljh";

    /**
     * Offsets for the outgoing frame layout. In received frames each of these fields sits two
     * bytes later, because the two key-table bytes come first.
     */
    private final static int PACKET_NORMAL_POS_SOF          = 0;
    private final static int PACKET_NORMAL_POS_SRC          = 1;
    private final static int PACKET_NORMAL_POS_DST          = 2;
    private final static int PACKET_NORMAL_POS_CODE         = 3;
    private final static int PACKET_NORMAL_POS_COUNT        = 4;
    private final static int PACKET_NORMAL_POS_CS           = 5;
    private final static int PACKET_NORMAL_POS_EOF          = 6;

    /** Packet 상태 최소길이 <br>    SOM(1byte) + SRC(1byte) + DST(1byte) + Code(1byte) + Count(1byte) + CS(1byte) + EOM(1byte) = 7 byte */
    public final static int MINIMUM_PACKET_LENGTH           = 7;


    /**
     * Shared by parsing and building, so 41 bytes is the largest frame either can hold.
     */
    private byte[]  mabyPacket = new byte[41];
    /**
     * Zero means no packet is held, and getPacketData then returns null.
     */
    private int mnPacketLength = 0;

    // 공동 사용변수
    private byte[] mabyData = new byte[32];

    /**
     * Filled only from bytes 0 and 1 of a received frame. Outgoing frames do not carry them.
     */
    private byte mbykeyTable1 = 0;
    private byte mbykeyTable2 = 0;

    // RSP Packet
    private byte mbySof = 0;                // 패킷의 시작 Byte

    private byte mbySrc = 0;                // 패킷 송신 개체 ID
    private byte mbyDst = 0;                // 패킷 수신 개체 ID
    private int  mnCode = 0;             // 패킷 코드

    private byte mbyCount = 0;              // 패킷 데이터 갯수
    /**
     * Refreshed only when getCommandData is called; parsing never sets it.
     */
    private byte mbyFirstData = 0;          // 패킷 데이터
    private byte mbyCs = 0;                 // 데이터 합
    private byte mbyEof = 0;                // 패킷 끝 부분

    /** Bl 모듈 자신의 제품코드 */
    private int     mnMainProductId = 0;
    /** Bl 모듈 제품 버전 */
    private int     mnMainFwVersion = 0;
    /** BLE 모듈의 제품코드 */
    private int     mnBLEProductId = 0;
    /** BLE 모듈의 제품 버전 */
    private int     mnBLEFwVersion = 0;
    /** BLE 모듈의 프로토콜 버전 */
    private int     mnBLEProtocolMode = 0;

    /**
     * Static, so it is shared by every instance. While true, all three builders return -4 before
     * writing anything.
     */
    private static boolean mBTest = false;       // BLE T.E.S.T mode check

    public PacketInfo()
    {
        clear();
    }

    /**
     * Resets the frame buffer and header fields. The product and version fields set by code 11
     * keep their values.
     */
    public void clear()
    {
        int i;

        for(i = 0; i < 41; i++)
            mabyPacket[i] = 0;

        mnPacketLength = 0;

        for(i = 0; i < 32; i++)
            mabyData[i] = 0;

        mbykeyTable1 = 0;
        mbykeyTable2 = 0;

        mbySof = 0;
        mbySrc = 0;
        mbyDst = 0;
        mnCode = 0;
        mbyCount = 0;
        mbyFirstData = 0;
        mbyCs = 0;
        mbyEof = 0;
    }

    public int getPacketLength() { return mnPacketLength; }
    /**
     * Returns a new array holding only the first mnPacketLength bytes, so changes to the result do
     * not reach the internal buffer.
     */
    public byte[] getPacketData()
    {
        if(mnPacketLength != 0)
        {
            byte[] abyPacket = new byte[mnPacketLength];

            for(int i = 0; i < mnPacketLength; i++)
                abyPacket[i] = mabyPacket[i];

            return abyPacket;
        }
        return null;
    }

    public byte getKeytable1() { return mbykeyTable1; }
    public byte getKeytable2() { return mbykeyTable2; }

    public byte getCommandSrc() { return mbySrc; }
    public byte getCommandDst() { return mbyDst; }
    public int  getCommandCode() { return mnCode; }
    public byte getCommandCount() { return mbyCount; }
    /**
     * Returns the internal array itself rather than a copy. Bytes past the current count still
     * hold data from earlier parses or builds.
     */
    public byte[] getCommandArrayData() { return mabyData; }
    /**
     * Reads index 0 even when the count is zero, which can return a stale byte.
     */
    public byte getCommandData() {
        mbyFirstData = mabyData[0];
        return mbyFirstData;
    }
    public byte getCommandCs() { return mbyCs; }

    public int setCommandSrc(byte bySrc)
    {
        mbySrc = bySrc;
        return 1;       // 값을 제대로 입력한 경우
    }

    public int setCommandDst(byte byDst)
    {
        mbyDst = byDst;
        return 1;
    }

    public int setCommandCode(int code)
    {
        mnCode = code;
        return 1;
    }

    public int setCommandData(byte[] byData, int nCount)
    {
        return 0;
    }

    public int setCommandCount(byte byCount)
    {
        mbyCount = byCount;
        return 1;
    }

    public int setCommandCs(byte byCs)
    {
        mbyCs = byCs;
        return 1;
    }

    /**
     * @brief 데이터 파싱 함수
     * @param abyOriginData  :   원본
     * @param nCount        :   원본의 갯수
     * @return              :   정상파싱 - 1 , -1~n < 에러내용
     */
    public int parsingData(byte[] abyOriginData, int nCount)
    {
        int i;
        int nLen = 0;
        byte byTmp = 0;

        // 1. 길이 확인
        if((nCount < MINIMUM_PACKET_LENGTH))
            return -3;

        // Frames longer than the 41-byte buffer are rejected before anything is copied.
        if(abyOriginData == null || nCount > abyOriginData.length || nCount > mabyPacket.length)
            return -3;

        // 2. 정상이라면 데이터를 옮긴다.
        for(i = 0; i < nCount; i++)
            mabyPacket[i] = abyOriginData[i];

        // Set before validation, so after a later error the raw bytes are still available through
        // getPacketData.
        mnPacketLength = nCount;

        // 3. Packet Store
        mbykeyTable1 = mabyPacket[0];
        mbykeyTable2 = mabyPacket[1];

        // Received layout: key1, key2, SOF, SRC, DST, code, count, then count data bytes, CS and
        // EOF.
        mbySof = mabyPacket[2];
        mbySrc = mabyPacket[3];
        mbyDst = mabyPacket[4];
        // Masked so codes 128 to 255 match the unsigned case labels, such as 163 and 241.
        mnCode = mabyPacket[5] & 0xFF;
        mbyCount = mabyPacket[6];

        nLen = 7;

        // A negative count byte is treated as zero. The frame must hold 7 header bytes, the data,
        // CS and EOF. For count 3 that is 7+3+2=12, so nCount must be at least 12, and a count of
        // zero still needs 9 bytes.
        int nDataCount = (mbyCount > 0) ? mbyCount : 0;
        if(nDataCount > mabyData.length || nLen + nDataCount + 2 > nCount)
            return -3;
        
        // 4. data 복사
        if(mbyCount > 0)
        {
            for (i = 0; i < mbyCount; i++, nLen++)
            {
                mabyData[i] = mabyPacket[nLen];
            }
        }

        // nLen now points just past the data. With count 3, CS is at 10 and EOF is at 11.
        mbyCs = mabyPacket[nLen];
        mbyEof = mabyPacket[nLen+1];

        // 5. Packet parsing check (SOF 12, EOF 13)
        if(12 != mbySof)
            return -7;

        if(13 != mbyEof)
        {
            return -7;
        }

        // 6. check sum check
        byTmp = 0;
        // Unlike outgoing frames, this sum starts at byte 0, so it includes both key bytes and
        // SOF. Byte addition wraps modulo 256; for example, bytes summing to 300 give a checksum
        // of 44.
        for(i = 0; i < nLen; i++)
            byTmp += (byte)(mabyPacket[i] & 0xFF);

        if(mbyCs != (byte)(byTmp & 0xFF))
            return -8;

        // 7. Command 별 수신 구조 확인 (DST 29 는 확인하지 않음)
        if(mbyDst == 29)
            return 1;

        // Only listed codes are accepted; any other code returns -4, even though the fields above
        // are already stored.
        switch (mnCode)
        {
            case 0:
            case 5:
            case 7:
            case 9:
            case 14:
            case 63:
            case 75:
            case 81:
            case 82:
            case 86:
            case 163:
            case 177:
            case 179:
            case 180:
            case 182:
            case 200:
            case 202:
            case 204:
            case 206:
            case 209:
            case 211:
            case 213:
            case 224:
            case 226:
            case 241:
            case 245:
                return 1;

            case 11:
                // Code 11 reads four data bytes as unsigned values. The count check does not
                // require four bytes, so shorter payloads leave stale bytes in these fields.
                mnMainProductId     = mabyData[0] & 0xFF;
                mnMainFwVersion     = mabyData[1] & 0xFF;
                mnBLEProductId      = mabyData[2] & 0xFF;
                mnBLEFwVersion      = mabyData[3] & 0xFF;
                Log.i(TAG, "RSP_CMD_PRODUCT_INFORMATION code : 0x"
                        + commUtil.HexToAscii(mnCode) + ", pcaket:"
                        + commUtil.HexToString(mabyPacket, mnPacketLength, true));
                break;

            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                return 1;

            case 186:
            case 187:
            case 188:
                return 1;

            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
                return 1;

            default :
                return -4;
        }

        return 1;
    }


    /**
     * @brief Packet 생성
     * @param code      : Code
     * @return          : 설정 결과 성공 - 1 , 오류 n < 0 >
     */
    public int makePacket(int code)
    {
        byte byType = 0;
        byte byTmp = 0;
        int i;

        // Checked before mnCode is touched.
        if(mBTest)
            return -4;

        // Assigned before the code is validated, so an unknown code still replaces mnCode while
        // returning -4.
        mnCode = code;
        // The code group selects the DST byte: 3 for the first list and 11 for the second.
        switch(code)
        {
            case 10:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 57:
            case 58:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 80:
            case 83:
            case 84:
            case 85:
            case 96:
            case 160:
            case 161:
            case 162:
            case 164:
            case 165:
            case 166:
            case 172:
            case 176:
            case 178:
            case 181:
            case 185:
            case 189:
            case 190:
            case 193:
            case 224:
            case 239:
                byType = 3;
                break;

            case 100:
            case 102:
            case 103:
            case 104:
            case 105:
            case 107:
            case 226:
                byType = 11;
                break;

            default :
                Log.i(TAG, "makePacket cmd error : " + commUtil.HexToAscii(mnCode));
                return -4;
        }

        // 2. Packet 구성 (SOF 12, SRC 8)
        mabyPacket[PACKET_NORMAL_POS_SOF] = 12;
        mabyPacket[PACKET_NORMAL_POS_SRC] = 8;

        mabyPacket[PACKET_NORMAL_POS_DST] = byType;
        mabyPacket[PACKET_NORMAL_POS_CODE] = (byte)(code & 0xFF);

        // count 0 -> data none
        mabyPacket[PACKET_NORMAL_POS_COUNT] = 0;

        // check sum 은 SOF 를 제외한 SRC ~ COUNT
        byTmp = 0;
        // Sums SRC, DST, CODE and COUNT. For code 10: 8+3+10+0=21, so the frame is
        // 12,8,3,10,0,21,13.
        for (i = PACKET_NORMAL_POS_SRC; i < PACKET_NORMAL_POS_CS; i++)
        {
            byTmp += (byte)(mabyPacket[i] & 0xFF);
        }

        mbyCs = (byte)(byTmp & 0xFF);

        mabyPacket[PACKET_NORMAL_POS_CS] = mbyCs;
        mabyPacket[PACKET_NORMAL_POS_EOF] = 13;

        // Frames from this method never carry data, so they are always exactly 7 bytes.
        mnPacketLength = MINIMUM_PACKET_LENGTH;

        return 1;
    }

    /**
     * @brief Packet 생성
     * @param code      : Code
     * @param pData     : data pointer
     * @param nLen      : data count
     * @return          : 설정 결과 성공 - 1 , 오류 n < 0 >
     */
    public int makePacket(int code, byte[] pData, int nLen)
    {
        byte byType = 0;
        byte byTmp = 0;

        int i, nCnt = 0;

        // Returns before any field changes when the test flag is set.
        if(mBTest)
            return -4;

        // 1. Packet Info 설정
        mnCode = code;

        // This list differs from the no-data variant. Code 6, for example, is accepted only here,
        // and 107 only there.
        switch (code)
        {
            case 6:
            case 8:
            case 10:
            case 13:
            case 160:
            case 161:
            case 162:
            case 164:
            case 165:
            case 166:
            case 176:
            case 178:
            case 181:
            case 183:
            case 185:
            case 189:
            case 190:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
            case 199:
            case 201:
            case 203:
            case 205:
            case 208:
            case 210:
            case 212:
                byType = 3;
                break;

            case 100:
            case 102:
            case 103:
            case 104:
            case 105:
            case 226:
                byType = 11;
                break;

            default:
                Log.i(TAG, "makePacket(int cmd, byte[] data, int nLen) cmd error : " + commUtil.HexToAscii(mnCode));
                return -4;
        }

        // 2. data 설정
        mbyCount = (byte)(nLen & 0xFF);
        // pData must hold at least nLen bytes, and nLen must not exceed 32, the size of mabyData.
        // Otherwise the copy throws ArrayIndexOutOfBoundsException.
        if(mbyCount > 0)
        {
            for(i = 0; i < mbyCount; i++)
            {
                mabyData[i] = pData[i];
            }
        }


        // 3. Packet field setting (SOF 12, SRC 8)
        mabyPacket[PACKET_NORMAL_POS_SOF] = 12;
        mabyPacket[PACKET_NORMAL_POS_SRC] = 8;

        mabyPacket[PACKET_NORMAL_POS_DST] = byType;

        mabyPacket[PACKET_NORMAL_POS_CODE] = (byte)(mnCode & 0xFF);

        mabyPacket[PACKET_NORMAL_POS_COUNT] = mbyCount;
        // Data starts right after COUNT at index 5. CS and EOF follow the last data byte.
        nCnt = PACKET_NORMAL_POS_COUNT + 1;

        // 4 data copy
        if(mabyPacket[PACKET_NORMAL_POS_COUNT] > 0)
            for(i = 0; i < mbyCount; i++, nCnt++)
                mabyPacket[nCnt] = pData[i];

        // 5. check sum (SOF 제외)
        byTmp = 0;
        // Sums from SRC through the last data byte. For code 6 with data {1,2}: 8+3+6+2+1+2=22,
        // giving 12,8,3,6,2,1,2,22,13.
        for (i = PACKET_NORMAL_POS_SRC; i < nCnt; i++)
        {
            byTmp += (byte)(mabyPacket[i] & 0xFF);
        }

        mbyCs = (byte)(byTmp & 0xFF);

        mabyPacket[nCnt++] = mbyCs;
        mabyPacket[nCnt++] = 13;

        // nCnt has moved past EOF, so the length is 7 plus the data count.
        mnPacketLength = nCnt;

        return 1;
    }

    public int makeAutodoorPacket(int code)
    {
        byte byType = 0;
        byte byTmp = 0;

        int i, nCnt = 0;

        if(mBTest)
            return -4;

        Random rand = new Random();

        // 1. Packet 기본세팅
        mnCode = code;
        // Any code is accepted without a check, and DST is always 3.
        byType = 3;

        // 2. 무조건 2바이트 (SOF 12, SRC 8)
        mabyPacket[PACKET_NORMAL_POS_SOF] = 12;
        mabyPacket[PACKET_NORMAL_POS_SRC] = 8;

        mabyPacket[PACKET_NORMAL_POS_DST] = byType;

        mabyPacket[PACKET_NORMAL_POS_CODE] = (byte)(mnCode & 0xFF);
        mabyPacket[PACKET_NORMAL_POS_COUNT] = 2;
        // Two random bytes fill the data slots at indices 5 and 6. nextInt(255) yields 0 to 254,
        // so 255 never appears. These bytes are not stored in mabyData or mbyCount.
        nCnt = PACKET_NORMAL_POS_COUNT + 1;

        // 3. 랜덤두개
        mabyPacket[nCnt++] = (byte)(rand.nextInt(255) & 0xFF);
        mabyPacket[nCnt++] = (byte)(rand.nextInt(255) & 0xFF);

        // 4. check sum (SOF 제외)
        byTmp = 0;
        // Sums SRC through the second random byte, so it changes with each call.
        for (i = PACKET_NORMAL_POS_SRC; i < nCnt; i++)
        {
            byTmp += (byte)(mabyPacket[i] & 0xFF);
        }

        mbyCs = (byte)(byTmp & 0xFF);
        mabyPacket[nCnt++] = mbyCs;
        mabyPacket[nCnt++] = 13;

        // Always 9: five header bytes, two data bytes, CS and EOF.
        mnPacketLength = nCnt;

        return 1;
    }
}
