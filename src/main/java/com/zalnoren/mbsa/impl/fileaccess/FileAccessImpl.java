/*
 * Proxy that runs file system operations on a remote target by message exchange: each public
 * method checks its arguments, packs them with DataFormatter into a byte payload, and sends one
 * request. The request is tagged ID_MODULE_IFILEACCESS plus an action code and goes through the
 * Comms object and target held in fields from CommsClientImpl. The reply is decoded into the
 * caller's out-array or Vector, and every method returns an int status with 0 meaning success. A
 * transfer is a sequence: startFileTransfer yields an ID that setNextFileData, getNextFileData and
 * closeFileTransfer send back as the first int of their requests. This class keeps no per-transfer
 * state, so matching those calls is left to the caller and the target, and all requests share the
 * single short-operation timeout set in the constructor.
 */
package com.zalnoren.mbsa.impl.fileaccess;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.fileaccess.FileAccess;
import com.zalnoren.mbsa.impl.comms.CommsClientImpl;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * FileAccess implementation.
 */
public class FileAccessImpl
extends CommsClientImpl
implements FileAccess {
    /**
     * Constructor for FileAccessImpl.
     */
    public FileAccessImpl() {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][constructor]");
        }

        // Stores the timeout used by every request in this class under the key
        // TIMEOUT_SHORT_TIME_OPERATION. Long.getLong reads the system property named by that key
        // and falls back to 5000 when the property is absent or not a valid number, so the value
        // can be tuned at launch. The property is looked up only when this constructor runs.
        setTimeout(TIMEOUT_SHORT_TIME_OPERATION,
            Long.getLong(TIMEOUT_SHORT_TIME_OPERATION,
                5000L).longValue());
    }

    // API
    /**
     * Start file transfer, return transfer ID in the oTransferID[0]
     */
    public int startFileTransfer(String iPath, int iMode, int[] oTransferID) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][startFileTransfer]"
                +"\n  iPath: "+iPath+"\n  iMode: "+iMode
                +"\n  oTransferID: "+oTransferID);
        }

        // Arguments are checked before any state or network access, so a bad call costs no round
        // trip; oTransferID needs room for one element because only index 0 is written.
        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        if (oTransferID == null || oTransferID.length == 0) {
            return ERR_INVALID_ARG;
        }

        // Only the two mode constants are accepted; any other int is rejected here instead of
        // being forwarded to the target.
        if (iMode != FILE_ACCESS_MODE_READ && iMode != FILE_ACCESS_MODE_WRITE) {
            return ERR_INVALID_ARG;
        }

        // The inherited fields are read once into locals so the null check and the later
        // sendMessage use the same references even if another thread reassigns the fields during
        // the call.
        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            // When Logger.STACKTRACE is set, a new Throwable is attached only to record this call
            // site's stack; nothing is thrown, and the method still returns a status code.
            Logger.ERROR("[FileAccessImpl][startFileTransfer] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Fields are written back to back with no names, so their order (path, then mode) is
            // the request layout and must stay matched with what the target reads.
            DataFormatter.writeString(baos, iPath);
            DataFormatter.writeInt(baos, iMode);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_START_FILE_TRANSFER, data, null);
        // An empty CommsMessage is passed in as a holder that sendMessage fills with the reply; it
        // is only inspected when sendMessage returns 0.
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        // A non-zero result means the request did not complete at the transport level; it is
        // returned as is, so callers get the Comms layer's own code rather than an ERR_ constant
        // from this class.
        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][startFileTransfer] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        // The reply's message int carries the target's own status; any non-zero value is forwarded
        // unchanged and oTransferID is left as the caller supplied it.
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][startFileTransfer] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        data = rsp.getDataBuffer();
        // A zero status with no data buffer counts as a malformed reply and becomes ERR_GENERAL,
        // since a transfer ID must come back.
        if (data == null) {
            Logger.ERROR("[FileAccessImpl][startFileTransfer] Expect non empty response data.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_GENERAL;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // Only the first int of the reply is consumed and any later bytes are left unread; if
            // readInt throws, the result is ERR_GENERAL and oTransferID[0] keeps its old value.
            oTransferID[0] = DataFormatter.readInt(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[FileAccessImpl][startFileTransfer] Failed to parse response.", ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][startFileTransfer] Return"
                +"\n  oTransferID[0]: "+oTransferID[0]);
        }

        return 0;
    }

    /**
     * Write next data to file.
     */
    public int setNextFileData(int iTransferID, byte[] iData, int iOff, int iSize) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][setNextFileData]"
                +"\n  iTransferID: "+iTransferID+"\n  iData: "+iData
                +"\n  iOff: "+iOff+"\n  iSize: "+iSize);
        }

        // Data may be null or empty only when nothing is to be sent; a positive iSize with no
        // bytes fails here.
        if ((iData == null || iData.length == 0) && iSize>0) {
            return ERR_INVALID_ARG;
        }

        // Negative sizes or offsets are rejected before the zero-size shortcut, so a call with
        // iOff -1 and iSize 0 fails rather than succeeding.
        if (iSize<0 || iOff<0) {
            return ERR_INVALID_ARG;
        }

        // A zero-size write succeeds at once without contacting the target and without needing
        // comms to be set, even with null iData: a call with null data, offset 0 and size 0
        // returns 0.
        if (iSize == 0) {
            return 0;
        }

        // Reached only with iSize above 0, so the first check means iData is non-null here. The
        // slice must end inside the array: with length 10 and iOff 4, iSize 6 ends at 10 and
        // passes, while iSize 7 gives 11 and returns ERR_INVALID_ARG.
        if (iOff+iSize>iData.length) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][setNextFileData] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The request is the transfer ID followed by the slice of iSize bytes starting at
            // iOff, handed to writeByteArray with those bounds.
            DataFormatter.writeInt(baos, iTransferID);
            DataFormatter.writeByteArray(baos, iData, iOff, iSize);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_SET_NEXT_FILE_DATA, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][setNextFileData] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        // No data is expected back; success rests on the status int alone, and any reply buffer is
        // ignored.
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][setNextFileData] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][setNextFileData] Operation finished.");
        }

        return 0;
    }

    /**
     * Read next data from file.
     */
    public int getNextFileData(int iTransferID, int iDesiredSize, byte[][] oData) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][getNextFileData]"
                +"\n  iTransferID: "+iTransferID+"\n  iDesiredSize: "+iDesiredSize
                +"\n  oData: "+oData);
        }

        // Only oData[0] is ever written, so a one-element array suffices; its prior content is
        // kept on every failure path.
        if (oData == null || oData.length == 0) {
            return ERR_INVALID_ARG;
        }

        // Zero or negative sizes are rejected here; positive values are sent as they are, and the
        // length of the returned array is not compared with iDesiredSize.
        if (iDesiredSize<=0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][getNextFileData] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeInt(baos, iTransferID);
            // The request is the transfer ID and then the wanted chunk size, both as ints.
            DataFormatter.writeInt(baos, iDesiredSize);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_GET_NEXT_FILE_DATA, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][getNextFileData] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        // End of file comes as a non-zero status rather than an empty buffer. ERR_NO_MORE_FOUND is
        // still returned, so a read loop should treat it as its normal stop condition, but it is
        // logged only at debug level so that reading a file to its end does not fill the error
        // log. oData[0] is not touched in that case.
        if (rspRes != 0) {
            // -510 means the end of the file was reached
            if (rspRes != ERR_NO_MORE_FOUND) {
                Logger.ERROR("[FileAccessImpl][getNextFileData] Action execute failed err: "+rspRes,
                    Logger.STACKTRACE?new Throwable("<from here>"):null);
            }
            else {
                if (Logger.DEBUG) {
                    Logger.DEBUG("[FileAccessImpl][getNextFileData] Action execute : ERR_NO_MORE_FOUND ");
                }
            }
            return rspRes;
        }

        data = rsp.getDataBuffer();
        // Unlike end of file, a zero status with no buffer is a malformed reply and becomes
        // ERR_GENERAL.
        if (data == null) {
            Logger.ERROR("[FileAccessImpl][getNextFileData] Expect non empty response data.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_GENERAL;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // The chunk is whatever array readByteArray decodes from the reply; a caller reading a
            // whole file appends each oData[0] in turn until ERR_NO_MORE_FOUND.
            oData[0] = DataFormatter.readByteArray(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[FileAccessImpl][getNextFileData] Failed to parse response.", ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][getNextFileData] Return"
                +"\n  oData[0]: "+oData[0]);
        }

        return 0;
    }

    /**
     * Close file transfer.
     */
    public int closeFileTransfer(int iTransferID) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][closeFileTransfer]"
                +"\n  iTransferID: "+iTransferID);
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][closeFileTransfer] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The request carries only the transfer ID, and no local check is made on it, so an
            // unknown or already closed ID is caught only by the target and reaches the caller as
            // its non-zero status.
            DataFormatter.writeInt(baos, iTransferID);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_CLOSE_FILE_TRANSFER, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][closeFileTransfer] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][closeFileTransfer] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][closeFileTransfer] Operation finished.");
        }

        return 0;
    }

    /**
     * Return size of a file.
     */
    public int getFileSize(String iPath, long[] oSize) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][getFileSize]"
                +"\n  iPath: "+iPath+"\n  oSize: "+oSize);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        // oSize is a long array so sizes beyond the int range fit; only index 0 is written.
        if (oSize == null || oSize.length == 0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][getFileSize] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The file is addressed by path directly, so no open transfer is needed to query its
            // size.
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_GET_FILE_SIZE, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][getFileSize] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][getFileSize] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[FileAccessImpl][getFileSize] Expect non empty response data.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_GENERAL;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // The size is decoded with readLong to match the long element of oSize; any bytes
            // after it are left unread.
            oSize[0] = DataFormatter.readLong(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[FileAccessImpl][getFileSize] Failed to parse response.", ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][getFileSize] Return"
                +"\n  oSize[0]: "+oSize[0]);
        }

        return 0;
    }

    /**
     * Check whether a file or directory exists.
     */
    public int isExists(String iPath, boolean[] oFlag) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][isExists]"
                +"\n  iPath: "+iPath+"\n  oFlag: "+oFlag);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        if (oFlag == null || oFlag.length == 0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][isExists] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_IS_EXISTS, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][isExists] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][isExists] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[FileAccessImpl][isExists] Expect non empty response data.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_GENERAL;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // The answer is a single boolean: a zero status with the flag false means the path is
            // absent, which is distinct from a non-zero status meaning the query itself failed.
            oFlag[0] = DataFormatter.readBoolean(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[FileAccessImpl][isExists] Failed to parse response.", ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][isExists] Return"
                +"\n  oFlag[0]: "+oFlag[0]);
        }

        return 0;
    }

    /**
     * Check whether a path is a file.
     */
    public int isFile(String iPath, boolean[] oFlag) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][isFile]"
                +"\n  iPath: "+iPath+"\n  oFlag: "+oFlag);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        if (oFlag == null || oFlag.length == 0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][isFile] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_IS_FILE, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][isFile] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][isFile] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[FileAccessImpl][isFile] Expect non empty response data.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_GENERAL;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // Same reply shape as isExists; a false flag only says the target does not report a
            // file here, so telling a directory from a missing path needs isExists as well.
            oFlag[0] = DataFormatter.readBoolean(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[FileAccessImpl][isFile] Failed to parse response.", ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][isFile] Return"
                +"\n  oFlag[0]: "+oFlag[0]);
        }

        return 0;
    }

    /**
     * List the contents of a directory.
     */
    public int listDirectory(String iPath, Vector oItems) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][listDirectory]"
                +"\n  iPath: "+iPath+"\n  oItems: "+oItems);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        // Unlike the array out-parameters, oItems is a Vector whose contents are replaced on
        // success, so it need not be empty on entry.
        if (oItems == null) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][listDirectory] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_LIST_DIR, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][listDirectory] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][listDirectory] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[FileAccessImpl][listDirectory] Expect non empty response data.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_GENERAL;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // Parsing happens before oItems is cleared, so when readStringArray throws, the
            // caller's Vector keeps its old contents. Once parsing succeeds, the Vector is emptied
            // first, and a null array leaves it empty rather than failing.
            String[] items = DataFormatter.readStringArray(bais);

            oItems.removeAllElements();
            if (items != null) {
                for (int i=0; i<items.length; i++) {
                    // Entries are added in the order the reply lists them, with no sorting or
                    // filtering.
                    oItems.addElement(items[i]);
                }
            }

        } catch (IOException ioe) {
            Logger.ERROR("[FileAccessImpl][listDirectory] Failed to parse response.", ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][listDirectory] Return"
                +"\n  oItems: "+oItems);
        }

        return 0;
    }

    /**
     * Create a new directory.
     */
    public int makeDirectory(String iPath) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][makeDirectory]"
                +"\n  iPath: "+iPath);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][makeDirectory] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The path is the whole request; this call, like deleteFile and deleteDirectory,
            // expects no data back, so its outcome is only the status int.
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_MAKE_DIR, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][makeDirectory] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][makeDirectory] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][makeDirectory] Operation finished.");
        }

        return 0;
    }

    /**
     * Delete a file.
     */
    public int deleteFile(String iPath) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][deleteFile]"
                +"\n  iPath: "+iPath);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][deleteFile] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        // deleteFile and deleteDirectory send identical payloads and differ only in the action
        // code, so the target decides what happens when the path is the other kind.
        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_DELETE_FILE, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][deleteFile] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][deleteFile] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][deleteFile] Operation finished.");
        }

        return 0;
    }

    /**
     * Delete a directory.
     */
    public int deleteDirectory(String iPath) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][deleteDirectory]"
                +"\n  iPath: "+iPath);
        }

        if (iPath == null || iPath.length() == 0) {
            return ERR_INVALID_ARG;
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[FileAccessImpl][deleteDirectory] Comms or target info is not set.",
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return ERR_INVALID_STATE;
        }

        int res = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iPath);
        } catch (IOException ioe) {
            // expect not happens - ByteArrayOutputStream is used
        }
        byte[] data = baos.toByteArray();

        // Whether a non-empty directory can be removed is up to the target; any refusal comes back
        // through rspRes below.
        CommsMessage msg = new CommsMessage(
            ID_MODULE_IFILEACCESS, ACTION_DELETE_DIR, data, null);
        CommsMessage rsp = new CommsMessage();
        res = lComms.sendMessage(lTargetInfo, msg,
            getTimeout(TIMEOUT_SHORT_TIME_OPERATION), rsp);

        if (res != 0) {
            Logger.ERROR("[FileAccessImpl][deleteDirectory] Send message failed err: "+res,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return res;
        }

        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[FileAccessImpl][deleteDirectory] Action execute failed err: "+rspRes,
                Logger.STACKTRACE?new Throwable("<from here>"):null);
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[FileAccessImpl][deleteDirectory] Operation finished.");
        }

        return 0;
    }
}
