package com.zalnoren.mbsa.impl.utils;

import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The debugging logger.
 */
public class Logger {

	/** Debugging constant */
  public static final boolean DEBUG = Boolean.getBoolean("mbsa.debug");
  
	/** Full stack trace in messages arrays */
  public static final boolean STACKTRACE = Boolean.getBoolean("mbsa.stacktrace");
  
	/** Turn OFF all logging */
  public static final boolean QUIET = Boolean.getBoolean("mbsa.quiet");

	/** Debugging Data transfering */
  public static final boolean DEBUG_DATA = Boolean.getBoolean("mbsa.debug.data");
	
	private static String MODULE = "[mBSA]";
	
  /**
   * Read once at class load, like the flags above; the times in the line prefix count from this
   * moment.
   */
  static long timeBeg = System.currentTimeMillis();
  
  /**
   * Builds the line prefix: seconds right-aligned in 6 characters, milliseconds zero-padded to 3,
   * then the thread hash in 8 hex digits. Example: 5007 ms elapsed on a thread hashing to 0x1a2b
   * gives "     5.007  [00001a2b]".
   */
  public static String timeThPrefix() {
    long timeEnd = System.currentTimeMillis();    
    long diff = timeEnd - timeBeg;

    String ds = ""+diff/1000;
    String dms = ""+diff%1000;
    
    int len = 6 - ds.length();
    for (int i = 0; i < len; i++) ds = ' ' + ds;

    len = 3 - dms.length();
    for (int i = 0; i < len; i++) dms = '0' + dms;
    
    // The hash code only tells threads apart in the log; it is not guaranteed unique.
    String thID = Integer.toHexString(Thread.currentThread().hashCode());
    len = 8 - thID.length();
    for (int i = 0; i < len; i++) thID = '0' + thID;
    
    StringBuffer sb = new StringBuffer(64);
    sb.append(ds).append('.').append(dms).append("  [").append(thID).append("]");
    
    return sb.toString();
  }

	/**
	 * <-------------------------------------------------------------> <br>
 	 * Creates simple information message on the standard output
	 * @param msg The information message
	 */
	public static void INFO(String msg) {
		if (!QUIET) {
      System.out.println(timeThPrefix() + "[INF]" + MODULE + msg);
		}
	}
	
	/**
	 * Creates simple warning message on the standard output
	 * @param msg The warning message
	 */
	public static void WARNING(String msg) {
	  WARNING(msg, null);
	}
	
	/**
	 * Creates simple warning message on the standard output
	 * @param msg The warning message
	 * @param t the warning exception	 
	 */
	public static void WARNING(String msg, Throwable t) {
		if (!QUIET) {
			System.out.println(timeThPrefix() + "[WRN]" + MODULE + msg);
			if (t != null) t.printStackTrace();
		}
	}
	
	/**
	 * <-------------------------------------------------------------> <br>
 	 * Creates simple debug message on the standard output
	 * @param msg The debug message
	 */
	public static void DEBUG(String msg) {
	  DEBUG(msg, null);
	}
	
	/**
	 * Creates simple debug message on the standard output
	 * @param msg The debug message
	 * @param t the error exception
	 */
	public static void DEBUG(String msg, Throwable t) {
		// QUIET wins over DEBUG, so with both set nothing is printed.
		if (DEBUG && !QUIET) {
			System.out.println(timeThPrefix() + "[DBG]" + MODULE + msg);
			if (t != null) t.printStackTrace();
		}
	}

	/**
   * <-------------------------------------------------------------> <br>
   * Creates simple error message on the standard output
   * @param msg The error message
   */
	public static void ERROR(String msg) {
		ERROR(msg, null);
	}

	/**
   * <-------------------------------------------------------------> <br>
   * Creates simple error message on the standard output
   * @param msg The error message
   * @param t the error exception
   */
	public static void ERROR(String msg, Throwable t) {
		if (!QUIET) {
			System.out.println(timeThPrefix() + "[ERR]" + MODULE + msg);
			if (t != null) t.printStackTrace();
		}
	}
	
  /**
   * Returns "" when QUIET, "\n" for null or empty input, and otherwise the formatted dump with
   * every line starting with the dot prefix.
   */
  public static String DUMP_DATA(byte[] buff) { 
    if (QUIET) return "";
    
    StringBuffer resSB = null;
    if (buff == null || buff.length == 0) {
      //nothing to dump
    } else {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      String res;
  	  try {
        DataFormatter.dumpStream(new ByteArrayInputStream(buff), ps);
        res = new String(baos.toByteArray());
      } catch (Exception e) {
        // A fresh stream drops any partial dump written before the failure, so the result holds
        // only the error marker and the stack trace.
        baos = new ByteArrayOutputStream();
        ps = new PrintStream(baos);
        
        ps.println("[ERROR]");
        e.printStackTrace(ps);

        res = new String(baos.toByteArray());
      }
      
      String prefix = "............";
      resSB = new StringBuffer();
      resSB.append(prefix);
      char ic;
      int size = res.length();
      for (int i = 0; i < size; i++) {
        ic = res.charAt(i);
        resSB.append(ic);
        // No prefix is added after the final newline, so a dump ending in "\n" does not end in a
        // dangling prefix.
        if (ic == '\n' && i+1 < size) resSB.append(prefix);
      } 
    }
    return resSB != null ? resSB.toString() : "\n";
  }
}
