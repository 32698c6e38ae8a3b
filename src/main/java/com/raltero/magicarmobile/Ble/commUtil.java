/*
 * Static, stateless helpers for converting between ints, byte arrays and hex text, which
 * StartStatusInfo uses to parse and print its record. byteArrayToInteger and IntTobyteArray are
 * inverses for lengths 1, 2 and 4, with a flag choosing which end of the array holds the most
 * significant byte; other lengths give 0 or an all-zero array. Hex output goes through
 * HalfHexToAscii one nibble at a time. hexStringToByteArray and AsciiToHex parse text back into
 * values.
 */
package com.raltero.magicarmobile.Ble;

public class commUtil implements DefCode
{

    /**
     * When bBigEndian is false, byte 0 is the most significant; when it is true, byte 0 is the
     * least significant. For example {0x12, 0x34} gives 0x1234 with false and 0x3412 with true.
     * Only the first byLen bytes are read, and any length other than 1, 2 or 4 returns 0.
     */
    public static int byteArrayToInteger( byte abyData[], int byLen, boolean bBigEndian )
    {

        int nRet = 0;

        if( !bBigEndian )
        {

            // Byte 0 is the most significant
            switch( byLen )
            {

                case 1:
                    nRet |= (abyData[ 0 ] & 0xFF);
                    break;

                case 2:
                    // Masking after the shift drops the sign extension of negative bytes, so
                    // {0xFF, 0x01} gives 0xFF01 rather than a negative number.
                    nRet |= (((abyData[ 0 ] << 8) & 0xFF00) | (abyData[ 1 ] & 0xFF));
                    break;

                case 4:
                    // For four bytes, ~0xFFFFFF keeps only the top eight bits, so the result can
                    // be negative; for example {0x80, 0, 0, 0} gives Integer.MIN_VALUE.
                    nRet |= (((abyData[ 0 ] << 24) & ~0xFFFFFF) | ((abyData[ 1 ] << 16) & 0xFF0000) |
                            ((abyData[ 2 ] << 8) & 0xFF00) | (abyData[ 3 ] & 0xFF));
                    break;

                default:
                    break;

            }

        }
        else if( bBigEndian )
        {

            // Byte 0 is the least significant
            switch( byLen )
            {

                case 1:
                    nRet |= (abyData[ 0 ] & 0xFF);
                    break;

                case 2:
                    nRet |= (((abyData[ 1 ] << 8) & 0xFF00) | (abyData[ 0 ] & 0xFF));
                    break;

                case 4:
                    nRet |= (((abyData[ 3 ] << 24) & ~0xFFFFFF) | ((abyData[ 2 ] << 16) & 0xFF0000) |
                            ((abyData[ 1 ] << 8) & 0xFF00) | (abyData[ 0 ] & 0xFF));
                    break;

                default:
                    break;

            }

        }

        return nRet;

    }

    /**
     * Inverse of byteArrayToInteger, with the same meaning for the flag. Value bits beyond byLen
     * bytes are dropped, so 0x1234 with byLen 1 gives {0x34}. Other lengths return byLen zero
     * bytes, and a negative byLen throws NegativeArraySizeException.
     */
    public static byte[] IntTobyteArray( int nValue, int byLen, boolean bBigEndian )
    {

        byte[] abyRetData = new byte[ byLen ];

        if( !bBigEndian )
        {

            switch( byLen )
            {

                case 1:
                    abyRetData[ 0 ] = (byte)(nValue & 0xFF);
                    break;

                case 2:
                    abyRetData[ 0 ] = (byte)((nValue >> 8) & 0xFF);
                    abyRetData[ 1 ] = (byte)((nValue >> 0) & 0xFF);
                    break;

                case 4:
                    abyRetData[ 0 ] = (byte)((nValue >> 24) & 0xFF);
                    abyRetData[ 1 ] = (byte)((nValue >> 16) & 0xFF);
                    abyRetData[ 2 ] = (byte)((nValue >> 8) & 0xFF);
                    abyRetData[ 3 ] = (byte)((nValue >> 0) & 0xFF);
                    break;

                default:
                    break;

            }

        }
        else if( bBigEndian )
        {

            switch( byLen )
            {

                case 1:
                    abyRetData[ 0 ] = (byte)(nValue & 0xFF);
                    break;

                case 2:
                    abyRetData[ 1 ] = (byte)((nValue >> 8) & 0xFF);
                    abyRetData[ 0 ] = (byte)((nValue >> 0) & 0xFF);
                    break;

                case 4:
                    abyRetData[ 3 ] = (byte)((nValue >> 24) & 0xFF);
                    abyRetData[ 2 ] = (byte)((nValue >> 16) & 0xFF);
                    abyRetData[ 1 ] = (byte)((nValue >> 8) & 0xFF);
                    abyRetData[ 0 ] = (byte)((nValue >> 0) & 0xFF);
                    break;

                default:
                    break;

            }

        }

        return abyRetData;

    }

    /**
     * Maps a value from 0 to 15 to its uppercase hex digit and returns null for anything else; the
     * callers in this class mask with 0x0F first, so they stay in range.
     */
    public static String HalfHexToAscii( byte nHalfHex )
    {

        switch( nHalfHex )
        {

            case 0x0: return "0";
            case 0x01: return"1";
            case 0x02: return"2";
            case 0x03: return"3";
            case 0x04: return"4";
            case 0x05: return"5";
            case 0x06: return"6";
            case 0x07: return"7";
            case 0x08: return"8";
            case 0x09: return"9";
            case 0x0A: return"A";
            case 0x0B: return"B";
            case 0x0C: return"C";
            case 0x0D: return"D";
            case 0x0E: return"E";
            case 0x0F: return"F";

        }

        return null;

    }

    public static String HexToAscii( byte byHex )
    {

        // Masking after the shift removes the sign extension of a negative byte, so 0xA5 splits
        // into 0xA and 0x5 and gives "A5".
        byte byTemp01 = (byte)((byHex >> 4) & 0x0F);
        byte byTemp02 = (byte)((byHex >> 0) & 0x0F);

        return HalfHexToAscii( byTemp01 ) + HalfHexToAscii( byTemp02 );

    }

    /**
     * Only the low eight bits of nHex are used; for example 0x1A5 gives "A5".
     */
    public static String HexToAscii( int nHex )
    {

        byte byTemp01 = (byte)((nHex >> 4)  & 0x0F);
        byte byTemp02 = (byte)((nHex >> 0)  & 0x0F);

        return HalfHexToAscii( byTemp01 ) + HalfHexToAscii( byTemp02 );

    }

    /**
     * Encodes the first nLen bytes as two uppercase digits each, adding a trailing space after
     * every byte when bBlank is set. For example {0x01, 0x2C} gives "01 2C " with bBlank and
     * "012C" without. An nLen larger than the array throws ArrayIndexOutOfBoundsException.
     */
    public static String HexToString( byte abyData[], int nLen, boolean bBlank )
    {

        StringBuilder stringBuilder = new StringBuilder();

        for( int nIdx = 0; nIdx < nLen; nIdx ++ )
        {

            byte byTemp01 = (byte)((abyData[ nIdx ] >> 4)  & 0x0F);
            byte byTemp02 = (byte)((abyData[ nIdx ] >> 0)  & 0x0F);

            stringBuilder.append( HalfHexToAscii( byTemp01 ) );
            stringBuilder.append( HalfHexToAscii( byTemp02 ) );

            if( bBlank )
                stringBuilder.append( " " );

        }

        return stringBuilder.toString();

    }

    /**
     * Reads two characters per byte, high digit first, and accepts upper or lower case, so "2c"
     * gives 0x2C. An odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException
     * on the last pair.
     */
    public  static byte[] hexStringToByteArray( String s )
    {

        int len = s.length();
        byte[] data = new byte[len / 2];
        for( int i = 0; i < len; i += 2 )
        {

            data[i / 2] = (byte)((Character.digit( s.charAt( i ), 16 ) << 4)
                    + Character.digit( s.charAt( i + 1 ), 16 ));

        }

        return data;

    }

    /**
     * Converts the ASCII code of one hex digit, upper or lower case, to its value from 0 to 15;
     * any other byte matches no case and yields 0, the same as '0'.
     */
    public static byte AsciiToHex( byte nData )
    {

        int  nRet = 0;
        byte byte1 = nData;

        switch( byte1 )
        {

            case 0x30 : nRet = 0x0; break;

            case 0x31 : nRet = 0x1; break;

            case 0x32 : nRet = 0x2; break;

            case 0x33 : nRet = 0x3; break;

            case 0x34 : nRet = 0x4; break;

            case 0x35 : nRet = 0x5; break;

            case 0x36 : nRet = 0x6; break;

            case 0x37 : nRet = 0x7; break;

            case 0x38 : nRet = 0x8; break;

            case 0x39 : nRet = 0x9; break;

            case 0x41 : nRet = 0xA; break;

            case 0x42 : nRet = 0xB; break;

            case 0x43 : nRet = 0xC; break;

            case 0x44 : nRet = 0xD; break;

            case 0x45 : nRet = 0xE; break;

            case 0x46 : nRet = 0xF; break;

            case 0x61 : nRet = 0xA; break;

            case 0x62 : nRet = 0xB; break;

            case 0x63 : nRet = 0xC; break;

            case 0x64 : nRet = 0xD; break;

            case 0x65 : nRet = 0xE; break;

            case 0x66 : nRet = 0xF; break;
        }

        return (byte)nRet;

    }

}
