package com.zalnoren.mbsa.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;

/**
 * A class to help formatting/encode/decode simple types
 * data to/from output/input streams
 *
 */
public class DataFormatter {

  /**
   * Simple data type id for char type
   */
  public static final byte ID_C_CHAR = 1;
  /**
   * Simple data type id for short type
   */
  public static final byte ID_C_SHORT = 2;
  /**
   * Simple data type id for int type
   */
  public static final byte ID_C_INT = 3;
  /**
   * Simple data type id for long type
   */
  public static final byte ID_C_LONG = 4;
  /**
   * Simple data type id for byte type
   */
  public static final byte ID_C_BYTE = 5;
  /**
   * Simple data type id for word (unsigned short) type
   */
  public static final byte ID_C_WORD = 6;
  /**
   * Simple data type id for dword (unsigned int) type
   */
  public static final byte ID_C_DWORD = 7;
  /**
   * Simple data type id for qword (unsigned long) type
   */
  public static final byte ID_C_QWORD = 8;
  /**
   * Simple data type id for string (unicode)
   */
  public static final byte ID_STRING = 9;

  /**
   * Simple data type array flag. <br/>
   * If this flag is set then a simple type is
   * considered to be an array
   */
  public static final byte ARRAY_FLAG = (byte)0x80;

  public static final int CHAR_SIZE  = 1;
  public static final int SHORT_SIZE = 2;
  public static final int INT_SIZE   = 4;
  public static final int LONG_SIZE  = 8;

  public static final int BYTE_SIZE  = 1;
  public static final int WORD_SIZE  = 2;
  public static final int DWORD_SIZE = 4;
  public static final int QWORD_SIZE = 8;

  private static final int INITIAL_CAPACITY = 1024;

  /**
   * Every array length on the wire is a 4-byte big-endian int. Negative values are rejected here,
   * so callers may size arrays from the result.
   */
  private static int getLength(final InputStream is) throws IOException {
    int len = getInt(is);
    if (len < 0) throw new IOException("Invalid array length: " + len);
    return len;
  }

  /**
   * Returns a larger copy of a primitive or object array holding the first Array.getLength(array)
   * elements. The rest stay at their default value.
   */
  private static Object grow(final Object array, final int len) {
    int size = Array.getLength(array);
    // Computed in long so that doubling a large size cannot overflow int. The result never exceeds
    // len, so the last grow yields an array of exactly len. For example, with len 5000 an array of
    // 1024 becomes 2048, then 4096, then 5000.
    int newSize = (int)Math.min((long)len, Math.max(2L * size, (long)INITIAL_CAPACITY));
    Object ret = Array.newInstance(array.getClass().getComponentType(), newSize);
    System.arraycopy(array, 0, ret, 0, size);
    return ret;
  }

  /**
   * Read a byte value from a stream
   *
   * @param is an input stream to read a byte value from
   *
   * @return byte value read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendByte(OutputStream, byte)
   */
  public static byte getByte(final InputStream is) throws IOException {
    int res = is.read();
    if (res < 0) throw new EOFException();
    return (byte)res;
  }

  /**
   * Read a byte[] array from a stream
   *
   * @param is an input stream to read a byte[] array from
   *
   * @return byte[] array read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendByteArray(OutputStream, byte[], int, int)
   */
  public static byte[] getByteArray(final InputStream is) throws IOException {

    int len = getLength(is);
    // Allocation starts at no more than INITIAL_CAPACITY and grows only as data actually arrives.
    // A large length header on a short stream therefore fails with EOFException instead of
    // reserving the whole size up front. For len 0 the result is an empty array, never null.
    byte[] ret = new byte[Math.min(len, INITIAL_CAPACITY)];
    int totalRes = 0;
    while (totalRes < len) {
      if (totalRes == ret.length) ret = (byte[])grow(ret, len);
      int res = is.read(ret, totalRes, ret.length - totalRes);
      // A read that returns 0 or -1 before len bytes have arrived is treated as end of stream, so
      // the loop cannot spin forever.
      if (res <= 0) throw new EOFException();
      totalRes += res;
    }

    return ret;
  }

  /**
   * Append a byte to a stream
   *
   * @param os an output stream to write a byte to
   * @param value a byte value to write
   *
   * @throws IOException on write error
   *
   * @see #getByte(InputStream)
   */
  public static void appendByte(final OutputStream os, final byte value) throws IOException {
    os.write(value);
  }

  /**
   * Append a byte[] array to a stream
   *
   * @param os an output stream to write a byte[] array to
   * @param array a byte[] array to write
   * @param off a copy offset within the array
   * @param len a number of bytes to copy
   *
   * @throws IOException on write error
   *
   * @see #getByteArray(InputStream)
   */
  public static void appendByteArray(final OutputStream os, final byte[] array, final int off, final int len) throws IOException {
    // With len 0 a null array is accepted and only the length 0 is written. Readers then get an
    // empty array back, not null.
    if (len < 0 || off < 0) throw new IOException("Invalid off/len");
    if (len > 0 && array == null) throw new IOException("Invalid array/len");
    if (len > 0 && off + len > array.length) throw new IOException("Invalid array/off/len");

    // The length prefix is written before the data. getByteArray reads it back first to know how
    // many bytes follow.
    appendInt(os, len);
    if (len > 0) {
      os.write(array, off, len);
    }
  }

  /**
   * Read an integer value from a stream
   *
   * @param is an input stream to read an integer value from
   *
   * @return int value read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendInt(OutputStream, int)
   */
  public static int getInt(final InputStream is) throws IOException {
    int ch0 = is.read();
    int ch1 = is.read();
    int ch2 = is.read();
    int ch3 = is.read();

    // All four bytes are read before the check. The OR is negative if any read returned -1, so one
    // test covers EOF on any byte.
    if ((ch0 | ch1 | ch2 | ch3) < 0) throw new EOFException();

    // Big-endian: the first byte read is the most significant.
    return (((ch0 & 0xff) << 24) | ((ch1 & 0xff) << 16) | ((ch2 & 0xff) << 8) | (ch3 & 0xff));
  }

  /**
   * Read an int[] array from a stream
   *
   * @param is an input stream to read an int[] array from
   *
   * @return int[] array read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendIntArray(OutputStream, int[])
   */
  public static int[] getIntArray(final InputStream is) throws IOException {
    int len = getLength(is);
    // Grows like getByteArray, so a truncated stream ends in EOFException before a huge array is
    // allocated.
    int[] ret = new int[Math.min(len, INITIAL_CAPACITY)];

    for (int i = 0; i < len; i++) {
      if (i == ret.length) ret = (int[])grow(ret, len);
      ret[i] = getInt(is);
    }

    return ret;
  }

  /**
   * Append an int value to a stream
   *
   * @param os an output stream to write an int value to
   * @param value an int value to write
   *
   * @throws IOException on write error
   *
   * @see #getInt(InputStream)
   */
  public static void appendInt(final OutputStream os, final int value) throws IOException {
    // The shift may sign-extend, but OutputStream.write keeps only the low 8 bits, so the byte
    // written is still correct.
    os.write((value & 0xff000000) >> 24);
    os.write((value & 0x00ff0000) >> 16);
    os.write((value & 0x0000ff00) >> 8);
    os.write(value & 0x000000ff);
  }

  /**
   * Append an int[] array to a stream
   *
   * @param os an output stream to write an int[] array to
   * @param array an int[] array to write
   *
   * @throws IOException on write error
   *
   * @see #getIntArray(InputStream)
   */
  public static void appendIntArray(final OutputStream os, final int[] array) throws IOException {
    int len = (array == null) ? 0 : array.length;

    //write array len
    appendInt(os, len);

    if (len > 0) {
      for (int i = 0; i < len; i++) {
        //write element
        appendInt(os, array[i]);
      }
    }

  }

  /**
   * Read a short value from a stream
   *
   * @param is an input stream to read a short value from
   *
   * @return short value read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendShort(OutputStream, short)
   */
  public static short getShort(final InputStream is) throws IOException {
    int ch0 = is.read();
    int ch1 = is.read();
    if ((ch0 | ch1) < 0) throw new EOFException();
    return (short)(((ch0 & 0xff) << 8) | (ch1 & 0xff));
  }

  /**
   * Read a short[] array from a stream
   *
   * @param is an input stream to read a short[] array from
   *
   * @return short[] array read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendShortArray(OutputStream, short[])
   */
  public static short[] getShortArray(final InputStream is) throws IOException {
    int len = getLength(is);
    short[] ret = new short[Math.min(len, INITIAL_CAPACITY)];

    for (int i = 0; i < len; i++) {
      if (i == ret.length) ret = (short[])grow(ret, len);
      ret[i] = getShort(is);
    }

    return ret;
  }

  /**
   * Append a short value to a stream
   *
   * @param os an output stream to write a short value to
   * @param value an short value to write
   *
   * @throws IOException on write error
   *
   * @see #getShort(InputStream)
   */
  public static void appendShort(final OutputStream os, final short value) throws IOException {
    // The short is sign-extended to int before masking. The mask keeps only the high byte, so
    // negative values encode correctly.
    os.write((value & 0xff00) >> 8);
    os.write(value & 0x00ff);
  }

  /**
   * Append a short[] array to a stream
   *
   * @param os an output stream to write a short[] array to
   * @param array a short[] array to write
   *
   * @throws IOException on write error
   *
   * @see #getShortArray(InputStream)
   */
  public static void appendShortArray(final OutputStream os, final short[] array) throws IOException {
    int len = (array == null) ? 0 : array.length;

    //write array len
    appendInt(os, len);

    if (len > 0) {
      for (int i = 0; i < len; i++) {
        //write element
        appendShort(os, array[i]);
      }
    }

  }

  /**
   * Read a long value from a stream
   *
   * @param is an input stream to read a long value from
   *
   * @return long value read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendLong(OutputStream, long)
   */
  public static long getLong(final InputStream is) throws IOException {
    int ch0 = is.read();
    int ch1 = is.read();
    int ch2 = is.read();
    int ch3 = is.read();
    int ch4 = is.read();
    int ch5 = is.read();
    int ch6 = is.read();
    int ch7 = is.read();

    if ((ch0 | ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7) < 0) throw new EOFException();

    // Each byte is widened to long before shifting. An int shift by 32 or more would wrap around
    // and corrupt the value.
    return ((((long)ch0 & 0xff) << 56) | (((long)ch1 & 0xff) << 48) |
            (((long)ch2 & 0xff) << 40) | (((long)ch3 & 0xff) << 32) |
            (((long)ch4 & 0xff) << 24) | (((long)ch5 & 0xff) << 16) |
            (((long)ch6 & 0xff) << 8)  |  ((long)ch7 & 0xff));
  }

  /**
   * Read a long[] array from a stream
   *
   * @param is an input stream to read a long[] array from
   *
   * @return long[] array read from the stream
   *
   * @throws IOException on read error likes EOF read
   *
   * @see #appendLongArray(OutputStream, long[])
   */
  public static long[] getLongArray(final InputStream is) throws IOException {
    int len = getLength(is);
    long[] ret = new long[Math.min(len, INITIAL_CAPACITY)];

    for (int i = 0; i < len; i++) {
      if (i == ret.length) ret = (long[])grow(ret, len);
      ret[i] = getLong(is);
    }

    return ret;
  }

  /**
   * Append a long value to a stream
   *
   * @param os an output stream to write a long value to
   * @param value a long value to write
   *
   * @throws IOException on write error
   *
   * @see #getLong(InputStream)
   */
  public static void appendLong(final OutputStream os, final long value) throws IOException {
    // As in appendInt, only the low 8 bits of each write reach the stream, so the sign-extending
    // shift is harmless.
    os.write((int)((value & 0xff00000000000000L) >> 56));
    os.write((int)((value & 0x00ff000000000000L) >> 48));
    os.write((int)((value & 0x0000ff0000000000L) >> 40));
    os.write((int)((value & 0x000000ff00000000L) >> 32));
    os.write((int)((value & 0x00000000ff000000L) >> 24));
    os.write((int)((value & 0x0000000000ff0000L) >> 16));
    os.write((int)((value & 0x000000000000ff00L) >> 8));
    os.write((int)(value & 0x00000000000000ffL));
  }

  /**
   * Append a long[] array to a stream
   *
   * @param os an output stream to write a long[] array to
   * @param array a long[] array to write
   *
   * @throws IOException on write error
   *
   * @see #getLongArray(InputStream)
   */
  public static void appendLongArray(final OutputStream os, final long[] array) throws IOException {
    int len = (array == null) ? 0 : array.length;

    //write array len
    appendInt(os, len);

    if (len > 0) {
      for (int i = 0; i < len; i++) {
        //write element
        appendLong(os, array[i]);
      }
    }

  }

  /**
   * Each typed value is written as a one-byte type id followed by its big-endian payload. The
   * matching read method rejects any other id with IOException.
   */
  public static void writeByte(final OutputStream os, final byte value) throws IOException {
    appendByte(os, ID_C_BYTE);
    appendByte(os, value);
  }

  public static byte readByte(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_BYTE) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_BYTE));
    return getByte(is);
  }

  public static void writeByteArray(final OutputStream os, final byte[] value) throws IOException {
    appendByte(os, (byte)(ID_C_BYTE | ARRAY_FLAG));
    appendByteArray(os, value, 0, (value != null) ? value.length : 0);
  }

  public static void writeByteArray(final OutputStream os, final byte[] value, final int off, final int size) throws IOException {
    appendByte(os, (byte)(ID_C_BYTE | ARRAY_FLAG));
    appendByteArray(os, value, off, size);
  }

  public static byte[] readByteArray(final InputStream is) throws IOException {
    // ARRAY_FLAG is the byte -128, so the OR is a negative int. getByte returns a signed byte, and
    // both sides are sign-extended the same way, so the comparison matches. The message masks with
    // 0xff to print two hex digits instead of a sign-extended int.
    if (getByte(is) != (ID_C_BYTE | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_BYTE | ARRAY_FLAG) & 0xff));
    return getByteArray(is);
  }

  public static void writeChar(final OutputStream os, final byte value) throws IOException {
    appendByte(os, ID_C_CHAR);
    appendByte(os, value);
  }

  public static byte readChar(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_CHAR) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_CHAR));
    return getByte(is);
  }

  public static void writeCharArray(final OutputStream os, final byte[] value) throws IOException {
    appendByte(os, (byte)(ID_C_CHAR | ARRAY_FLAG));
    appendByteArray(os, value, 0, (value != null) ? value.length : 0);
  }

  public static void writeCharArray(final OutputStream os, final byte[] value, final int off, final int len) throws IOException {
    appendByte(os, (byte)(ID_C_CHAR | ARRAY_FLAG));
    appendByteArray(os, value, off, len);
  }

  public static byte[] readCharArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_CHAR | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_CHAR | ARRAY_FLAG) & 0xff));
    return getByteArray(is);
  }

  public static void writeShort(final OutputStream os, final short value) throws IOException {
    appendByte(os, ID_C_SHORT);
    appendShort(os, value);
  }

  public static short readShort(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_SHORT) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_SHORT));
    return getShort(is);
  }

  public static void writeShortArray(final OutputStream os, final short[] value) throws IOException {
    appendByte(os, (byte)(ID_C_SHORT | ARRAY_FLAG));
    appendShortArray(os, value);
  }

  public static short[] readShortArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_SHORT | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_SHORT | ARRAY_FLAG) & 0xff));
    return getShortArray(is);
  }

  /**
   * WORD shares the short encoding and differs only in its type id. No unsigned conversion is
   * done; readWord returns the raw short.
   */
  public static void writeWord(final OutputStream os, final short value) throws IOException {
    appendByte(os, ID_C_WORD);
    appendShort(os, value);
  }

  public static short readWord(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_WORD) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_WORD));
    return getShort(is);
  }

  public static void writeWordArray(final OutputStream os, final short[] value) throws IOException {
    appendByte(os, (byte)(ID_C_WORD | ARRAY_FLAG));
    appendShortArray(os, value);
  }

  public static short[] readWordArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_WORD | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_WORD | ARRAY_FLAG) & 0xff));
    return getShortArray(is);
  }

  public static void writeInt(final OutputStream os, final int value) throws IOException {
    appendByte(os, ID_C_INT);
    appendInt(os, value);
  }

  public static int readInt(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_INT) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_INT));
    return getInt(is);
  }

  public static void writeIntArray(final OutputStream os, final int[] value) throws IOException {
    appendByte(os, (byte)(ID_C_INT | ARRAY_FLAG));
    appendIntArray(os, value);
  }

  public static int[] readIntArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_INT | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_INT | ARRAY_FLAG) & 0xff));
    return getIntArray(is);
  }

  /**
   * DWORD uses the int encoding under its own id. The value is not treated as unsigned.
   */
  public static void writeDWord(final OutputStream os, final int value) throws IOException {
    appendByte(os, ID_C_DWORD);
    appendInt(os, value);
  }

  public static int readDWord(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_DWORD) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_DWORD));
    return getInt(is);
  }

  public static void writeDWordArray(final OutputStream os, final int[] value) throws IOException {
    appendByte(os, (byte)(ID_C_DWORD | ARRAY_FLAG));
    appendIntArray(os, value);
  }

  public static int[] readDWordArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_DWORD | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_DWORD | ARRAY_FLAG) & 0xff));
    return getIntArray(is);
  }

  public static void writeLong(final OutputStream os, final long value) throws IOException {
    appendByte(os, ID_C_LONG);
    appendLong(os, value);
  }

  public static long readLong(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_LONG) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_LONG));
    return getLong(is);
  }

  public static void writeLongArray(final OutputStream os, final long[] value) throws IOException {
    appendByte(os, (byte)(ID_C_LONG | ARRAY_FLAG));
    appendLongArray(os, value);
  }

  public static long[] readLongArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_LONG | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_LONG | ARRAY_FLAG) & 0xff));
    return getLongArray(is);
  }

  /**
   * QWORD uses the long encoding under its own id.
   */
  public static void writeQWord(final OutputStream os, final long value) throws IOException {
    appendByte(os, ID_C_QWORD);
    appendLong(os, value);
  }

  public static long readQWord(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_QWORD) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_QWORD));
    return getLong(is);
  }

  public static void writeQWordArray(final OutputStream os, final long[] value) throws IOException {
    appendByte(os, (byte)(ID_C_QWORD | ARRAY_FLAG));
    appendLongArray(os, value);
  }

  public static long[] readQWordArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_QWORD | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_QWORD | ARRAY_FLAG) & 0xff));
    return getLongArray(is);
  }

  /**
   * Null and empty strings are both written as a zero-length array, so readString returns "" for
   * either. Null is not preserved.
   */
  public static void writeString(final OutputStream os, final String value) throws IOException {
    byte[] data = null;
    if (value != null && value.length() != 0) {
      data = value.getBytes("UTF8");
    }

    appendByte(os, ID_STRING);
    // The UTF-8 bytes carry their own byte-array header. A string record is therefore ID_STRING,
    // then the byte-array id, then the length, then the bytes, and readString expects exactly that
    // order.
    writeByteArray(os, data);
  }

  /**
   * Writes one header and a count, then each element as a complete byte-array record, including
   * its own type id.
   */
  public static void writeStringArray(final OutputStream os, final String[] value) throws IOException {
    int len = (value == null) ? 0 : value.length;

    //write type id
    appendByte(os, (byte)(ID_STRING | ARRAY_FLAG));

    //write array len
    appendInt(os, len);

    if (len > 0) {
      for (int i = 0; i < len; i++) {
        byte[] data = null;
        if (value[i] != null && value[i].length() != 0) {
          data = value[i].getBytes("UTF8");
        }

        // A null or empty element is written as length 0 and reads back as "".
        writeByteArray(os, data);
      }
    }
  }

  public static String readString(final InputStream is) throws IOException {
    if (getByte(is) != ID_STRING) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_STRING));
    byte[] data = readByteArray(is);
    if (data == null || data.length == 0) {
      return "";
    }
    return new String(data, "UTF8");
  }

  public static String[] readStringArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_STRING | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_STRING | ARRAY_FLAG) & 0xff));
    int len = getLength(is);
    // Grows like the primitive array readers, so a bad count fails at the first missing element
    // instead of allocating in advance.
    String[] ret = new String[Math.min(len, INITIAL_CAPACITY)];

    for (int i = 0; i < len; i++) {
      if (i == ret.length) ret = (String[])grow(ret, len);
      byte[] data = readByteArray(is);
      if (data == null || data.length == 0) {
        ret[i] = "";
      } else {
        ret[i] = new String(data, "UTF8");
      }
    }

    return ret;
  }

  /**
   * Booleans reuse the ID_C_CHAR id, so they cannot be told apart from a char on the wire.
   * dumpStream prints them as ID_C_CHAR.
   */
  public static void writeBoolean(final OutputStream os, final boolean value) throws IOException {
    appendByte(os, ID_C_CHAR);
    appendByte(os, (value) ? (byte)1 : (byte)0);
  }

  public static boolean readBoolean(final InputStream is) throws IOException {
    if (getByte(is) != ID_C_CHAR) throw new IOException("Expects data type: 0x" + Integer.toHexString(ID_C_CHAR));
    // Any non-zero byte reads as true, not only 1.
    return getByte(is) != 0;
  }

  public static void writeBooleanArray(final OutputStream os, final boolean[] value) throws IOException {
    writeBooleanArray(os, value, 0, (value != null) ? value.length : 0);
  }

  public static void writeBooleanArray(final OutputStream os, final boolean[] value, final int off, final int len) throws IOException {
    if (len < 0 || off < 0) throw new IOException("Invalid off/len");
    if (len > 0 && value == null) throw new IOException("Invalid array/len");
    if (len > 0 && off + len > value.length) throw new IOException("Invalid array/off/len");

    appendByte(os, (byte)(ID_C_CHAR | ARRAY_FLAG));
    // Only the range off..off+len is copied, one byte per element, 1 for true and 0 for false.
    byte[] data = (value != null) ? new byte[len] : null;
    if (data != null) {
      for (int i = off, j = 0; i < off + len; i++, j++) {
        data[j] = (value[i] == true) ? (byte)1 : (byte)0;
      }
    }

    // A null value with len 0 writes a zero-length array, which reads back as an empty boolean
    // array.
    appendByteArray(os, data, 0, (data != null) ? data.length : 0);
  }

  public static boolean[] readBooleanArray(final InputStream is) throws IOException {
    if (getByte(is) != (ID_C_CHAR | ARRAY_FLAG)) throw new IOException("Expects data type: 0x" + Integer.toHexString((ID_C_CHAR | ARRAY_FLAG) & 0xff));
    boolean[] ret = null;

    byte[] data = getByteArray(is);
    if (data != null) {
      ret = new boolean[data.length];
      for (int i = 0; i < data.length; i++) {
        ret[i] = (data[i] != 0);
      }
    } else {
      ret = new boolean[0];
    }

    return ret;
  }

  /**
   * Write all data available on a stream as simple types data
   *
   * @param is an input stream to read simple types data from
   * @param out a printing stream to write data to
   *
   * @throws Exception on dump error
   */
  public static void dumpStream(final InputStream is, final PrintStream out) throws Exception {
    if (is != null && out != null) {
      // Mark and reset are needed to peek at the type byte without consuming it. The typed read
      // methods below read and check that byte again themselves.
      if (!is.markSupported()) throw new Exception("InputStream does not support mark(...)");

      while (is.available() != 0) {
        // Only one byte is read between mark and reset, so a read limit of 1 is enough.
        is.mark(1);
        boolean isArray = false;
        int hdr = is.read();
        if (hdr == -1) break;
        hdr = hdr & 0xff;
        // Only a high nibble of exactly 0x8 counts as an array. The id is then taken from the low
        // nibble, which is where all the type ids fit.
        if ((hdr & 0xf0) == (ARRAY_FLAG & 0xff)) {
          isArray = true;
          hdr = hdr & 0xf;
        }
        // Rewinds to the type byte so the read method sees the full record.
        is.reset();

        switch (hdr) {
        case ID_C_BYTE: {
          if (isArray) {
            byte[] arr = DataFormatter.readByteArray(is);
            out.println("[ID_C_BYTE][arrayLen] " + arr.length);
            dumpByteArr(arr, out);
          } else {
            byte res = DataFormatter.readByte(is);
            out.println("[ID_C_BYTE] " + res);
          }
          break;
        }
        case ID_C_CHAR: {
          if (isArray) {
            byte[] arr = DataFormatter.readCharArray(is);
            out.println("[ID_C_CHAR][arrayLen] " + arr.length);
            dumpByteArr(arr, out);
          } else {
            byte res = DataFormatter.readChar(is);
            out.println("[ID_C_CHAR] " + res);
          }
          break;
        }
        case ID_C_SHORT: {
          if (isArray) {
            short[] arr = DataFormatter.readShortArray(is);
            out.println("[ID_C_SHORT][arrayLen] " + arr.length);
            dumpShortArr(arr, out);
          } else {
            short res = DataFormatter.readShort(is);
            out.println("[ID_C_SHORT] " + res);
          }
          break;
        }
        case ID_C_WORD: {
          if (isArray) {
            short[] arr = DataFormatter.readWordArray(is);
            out.println("[ID_C_WORD][arrayLen] " + arr.length);
            dumpShortArr(arr, out);
          } else {
            short res = DataFormatter.readWord(is);
            out.println("[ID_C_WORD] " + res);
          }
          break;
        }
        case ID_C_INT: {
          if (isArray) {
            int[] arr = DataFormatter.readIntArray(is);
            out.println("[ID_C_INT][arrayLen] " + arr.length);
            dumpIntArr(arr, out);
          } else {
            int res = DataFormatter.readInt(is);
            out.println("[ID_C_INT] " + res);
          }
          break;
        }
        case ID_C_DWORD: {
          if (isArray) {
            int[] arr = DataFormatter.readDWordArray(is);
            out.println("[ID_C_DWORD][arrayLen] " + arr.length);
            dumpIntArr(arr, out);
          } else {
            int res = DataFormatter.readDWord(is);
            out.println("[ID_C_DWORD] " + res);
          }
          break;
        }
        case ID_C_LONG: {
          if (isArray) {
            long[] arr = DataFormatter.readLongArray(is);
            out.println("[ID_C_LONG][arrayLen] " + arr.length);
            dumpLongArr(arr, out);
          } else {
            long res = DataFormatter.readLong(is);
            out.println("[ID_C_LONG] " + res);
          }
          break;
        }
        case ID_C_QWORD: {
          if (isArray) {
            long[] arr = DataFormatter.readQWordArray(is);
            out.println("[ID_C_QWORD][arrayLen] " + arr.length);
            dumpLongArr(arr, out);
          } else {
            long res = DataFormatter.readQWord(is);
            out.println("[ID_C_QWORD] " + res);
          }
          break;
        }
        case ID_STRING: {
          if (isArray) {
            String[] arr = DataFormatter.readStringArray(is);
            out.println("[ID_STRING][arrayLen] " + arr.length);
            dumpStringArr(arr, out);
          } else {
            String res = DataFormatter.readString(is);
            out.println("[ID_STRING] " + res);
          }
          break;
        }
        // A byte with the array flag and an unknown id reaches here with the flag already
        // stripped, so the printed id has no 0x80 bit.
        default: throw new Exception("Unknown type: 0x" + Integer.toHexString(hdr));
        }
      }
    }
  }

  /**
   * Prints eight values per line, each line prefixed with the index of its first element. Bytes
   * are printed as unsigned 0..255.
   */
  private static void dumpByteArr(final byte[] arr, final PrintStream out) {
    for (int i = 0; i < arr.length; i++) {
      if (i % 8 == 0) {
        if (i != 0) out.println();
        out.print("arr[" + addSpace(i, arr.length) + "] ");
      } else if (i != 0) {
        out.print(", ");
      }

      out.print(arr[i] & 0xff);

      // Ends the last line, which may hold fewer than eight values. An empty array prints nothing.
      if (i + 1 >= arr.length) {
        out.println();
      }
    }
  }

  /**
   * Same layout as dumpByteArr. Values are printed signed.
   */
  private static void dumpShortArr(final short[] arr, final PrintStream out) {
    for (int i = 0; i < arr.length; i++) {
      if (i % 8 == 0) {
        if (i != 0) out.println();
        out.print("arr[" + addSpace(i, arr.length) + "] ");
      } else if (i != 0) {
        out.print(", ");
      }

      out.print(arr[i]);

      if (i + 1 >= arr.length) {
        out.println();
      }
    }
  }

  private static void dumpIntArr(final int[] arr, final PrintStream out) {
    for (int i = 0; i < arr.length; i++) {
      if (i % 8 == 0) {
        if (i != 0) out.println();
        out.print("arr[" + addSpace(i, arr.length) + "] ");
      } else if (i != 0) {
        out.print(", ");
      }

      out.print(arr[i]);

      if (i + 1 >= arr.length) {
        out.println();
      }
    }
  }

  private static void dumpLongArr(final long[] arr, final PrintStream out) {
    for (int i = 0; i < arr.length; i++) {
      if (i % 8 == 0) {
        if (i != 0) out.println();
        out.print("arr[" + addSpace(i, arr.length) + "] ");
      } else if (i != 0) {
        out.print(", ");
      }

      out.print(arr[i]);

      if (i + 1 >= arr.length) {
        out.println();
      }
    }
  }

  /**
   * One element per line, with the index padded as in the other dumps.
   */
  private static void dumpStringArr(final String[] arr, final PrintStream out) {
    for (int i = 0; i < arr.length; i++) {
      out.println("arr[" + addSpace(i, arr.length) + "] " + arr[i]);
    }
  }

  /**
   * Left-pads index with spaces to the digit count of length so the columns line up. For example,
   * index 5 with length 120 gives "  5".
   */
  private static String addSpace(final int index, final int length) {
    String maxSpace = "" + length;
    String space = "" + index;
    while (maxSpace.length() > space.length()) {
      space = " " + space;
    }

    return space;
  }

}
