package unnamed;

/**
 * Helper class for decoding Base64 data.
 */
public final class Base64Decoder
{
	private final static byte[] decodeTable;
	private final static char[] encodeTable;
	
    static
    {
        decodeTable = new byte[128];
        for (int i = 0; i < 128; i++)
            decodeTable[i] = -1;
        for (int i = (int)'Z'; i >= (int)'A'; i--)
            decodeTable[i] = (byte)(i - (int)'A');
        for (int i = (int)'z'; i >= (int)'a'; i--)
            decodeTable[i] = (byte)(i - (int)'a' + 26);
        for (int i = (int)'9'; i >= (int)'0'; i--)
            decodeTable[i] = (byte)(i - (int)'0' + 52);
        decodeTable[(int)'+'] = 62;
        decodeTable[(int)'/'] = 63;
    	
        encodeTable = new char[64];
        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char)((int)'A' + i);
        for (int i = 26, j = 0; i <= 51; i++, j++)
            encodeTable[i] = (char)((int)'a' + j);
        for (int i = 52, j = 0; i <= 61; i++, j++)
            encodeTable[i] = (char)((int)'0' + j);
        encodeTable[62] = '+';
        encodeTable[63] = '/';    	
    }
	
	/**
	 * Test to determine whether the given char is whitespace. 
	 *
	 * @param octect	The char to test
	 *
	 * @return True if the char is whitespace, false otherwise.
	 */
	private static boolean isWhitespace(char octect)
	{
		return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
	}

	/**
	 * Test to determine whether the given
	 * char is a padding character.
	 *
	 * @param octect	The char to test
	 *
	 * @return True if the char is padding, false otherwise.
	 */
	private static boolean isPadding(char octect)
	{
		return (octect == '=');
	}

	/**
	 * Test to determine whether the given char is a Base64 char.
	 *
	 * @param octect	The char to test
	 *
	 * @return True if the char is a Base64 char, false otherwise.
	 */
	private static boolean isValidBase64Char(char octect)
	{
		return ((octect < (char)128) && (decodeTable[octect] != -1));
	}

	/**
	 * Decodes a byte array from a Base64-coded String.
	 *
	 * @param base64String	The Base64-coded String
	 *
	 * @return The decoded byte[]
	 */
	public static byte[] decode(String base64String)
	{
        if (base64String == null)
            return (null);

        char[] base64Data = base64String.toCharArray();

        // Remove Whitespace
        int len = removeWhitespace(base64Data);

        if ((len % 4) != 0)
        {
            // should be divisible by four
            return null;
        }

        int numberQuadruple = (len / 4);

        if (numberQuadruple == 0)
            return new byte[0];

        byte[] decodedData = null;

        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;
        char d1 = 0;
        char d2 = 0;
        char d3 = 0;
        char d4 = 0;

        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        decodedData = new byte[(numberQuadruple) * 3];

        for (; i < numberQuadruple - 1; i++)
        {
            if (!isValidBase64Char(d1 = base64Data[dataIndex++]) ||
                    !isValidBase64Char(d2 = base64Data[dataIndex++]) ||
                    !isValidBase64Char(d3 = base64Data[dataIndex++]) ||
                    !isValidBase64Char(d4 = base64Data[dataIndex++]))
            {
                return null;
            } //if found "no data" just return null

            b1 = decodeTable[d1];
            b2 = decodeTable[d2];
            b3 = decodeTable[d3];
            b4 = decodeTable[d4];

            decodedData[encodedIndex++] = (byte)(b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] =
                    (byte)(((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte)(b3 << 6 | b4);
        }

        if (!isValidBase64Char(d1 = base64Data[dataIndex++]) ||
                !isValidBase64Char(d2 = base64Data[dataIndex++]))
        {
            return null;//if found "no data" just return null
        }

        b1 = decodeTable[d1];
        b2 = decodeTable[d2];

        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        if (!isValidBase64Char(d3) || !isValidBase64Char(d4))
        {
            if (isPadding(d3) && isPadding(d4))
            {
                if ((b2 & 0xf) != 0)//last 4 bits should be zero
                    return null;
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte)(b1 << 2 | b2 >> 4);
                return tmp;
            }
            else if (!isPadding(d3) && isPadding(d4))
            {
                b3 = decodeTable[d3];
                if ((b3 & 3) != 0)//last 2 bits should be zero
                    return null;
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte)(b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte)(((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            }
            else
            {
                return null;//found "no data" just return null
            }
        }

        b3 = decodeTable[d3];
        b4 = decodeTable[d4];
        decodedData[encodedIndex++] = (byte)(b1 << 2 | b2 >> 4);
        decodedData[encodedIndex++] = (byte)(((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        decodedData[encodedIndex++] = (byte)(b3 << 6 | b4);

        return decodedData;	
	}

	/**
	 * Remove whitespace from Base64 encoded data.
	 *
	 * @param data			The Base64-encoded data
	 *
	 * @return The number of non-whitespace chars left at the start of data
	 */
	private static int removeWhitespace(char[] data)
	{
		if (data == null)
			return 0;

		// Count number of non-whitespace chars
		int newSize = 0;
		int len = data.length;
		for (int i = 0; i < len; i++)
		{
			if (!isWhitespace(data[i]))
				data[newSize++] = data[i];
		}
		
		return newSize;
	}
}
