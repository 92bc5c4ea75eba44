/*
 * Holds the TCP transport's string identifier and thirteen negative error codes, numbered without
 * gaps from -5101 to -5113.
 */
package com.zalnoren.mbsa.transport;

/**
 * Identifier and error codes of the TCP transport.
 */
public class TCPTransport
{
  /**
   * Uses the same dotted naming as the identifiers declared in TargetManager.
   */
  public static final String ID_ITCPTRANSPORT           = "com.zalnoren.mbsa.transport.tcp";

  /**
   * The error codes are negative integers in the -51xx block, counting down by one per entry.
   */
  public static final int    ERR_TCP_SOCKET_ACCEPT_FAILED    =(-5101);

  public static final int    ERR_TCP_SOCKET_CONNECT_FAILED   =(-5102);

  public static final int    ERR_TCP_SOCKET_FAILED           =(-5103);

  public static final int    ERR_TCP_SOCKET_LISTEN_FAILED    =(-5104);

  public static final int    ERR_TCP_SOCKET_SEND_FAILED      =(-5105);

  public static final int    ERR_TCP_SOCKET_CLOSE_FAILED     =(-5106);

  public static final int    ERR_TCP_SOCKET_BIND_FAILED      =(-5107);

  public static final int    ERR_TCP_SOCKET_RECV_FAILED      =(-5108);

  public static final int    ERR_TCP_INVALID_SOCKET          =(-5109);

  public static final int    ERR_TCP_ISNOT_CLIENT            =(-5110);

  public static final int    ERR_TCP_ISNOT_NONE              =(-5111);

  public static final int    ERR_TCP_ISNOT_SERVER            =(-5112);

  /**
   * Last code of the block, so the range ends at -5113.
   */
  public static final int    ERR_TCP_SOCKET_CLOSED           =(-5113);
}
