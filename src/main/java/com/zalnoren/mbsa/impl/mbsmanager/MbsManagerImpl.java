/*
 * Client-side proxy that runs runtime lifecycle operations on a remote core by exchanging
 * request/response messages over the inherited comms channel. Each operation validates its
 * arguments and then snapshots the inherited fComms and fTargetInfo fields. It encodes any inputs
 * into a byte payload and sends one ID_COMMS_MBSMANAGER_LIFECYCLE message with its own action
 * code, waiting up to the long or short timeout. It then checks, in order, the transport result,
 * the response status integer and the response payload. Results come back through caller-supplied
 * holders, arrays or vectors, and the int return carries 0 or an error code.
 */
package com.zalnoren.mbsa.impl.mbsmanager;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.impl.comms.CommsClientImpl;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.mbsmanager.MbsManager;
import com.zalnoren.mbsa.runtimecontroller.RuntimeEntry;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
*  The {@link MbsManager} implementation.
*/
public class MbsManagerImpl extends CommsClientImpl implements MbsManager {

    /**
     * Creates a new instance and sets the timeouts.
     */
    public MbsManagerImpl() {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][constructor]"); //$NON-NLS-1$
        }
        // Each timeout comes from a system property whose name is the timeout key constant itself.
        // Long.getLong falls back to the default when that property is missing or not a valid
        // number. With no properties set, the start and stop calls wait 120000 and every other
        // call waits 5000, in whatever unit Comms.sendMessage applies. The properties are read
        // only when the instance is built, so later changes to them have no effect unless
        // setTimeout is called again.
        setTimeout(TIMEOUT_LONG_TIME_OPERATION, Long.getLong(
            TIMEOUT_LONG_TIME_OPERATION, 120000L).longValue());
        setTimeout(TIMEOUT_SHORT_TIME_OPERATION, Long.getLong(
            TIMEOUT_SHORT_TIME_OPERATION, 5000L).longValue());
    }

    /**
     * Asks the remote core to start the runtime chosen by target type and mode. On success,
     * oTargetID is overwritten with the identifier the core returns. The caller owns oTargetID,
     * and it is filled only after TargetID.readComms succeeds. A transport error, a nonzero status
     * or an empty response therefore leaves it as it was.
     */
    public int startRuntime(String iTargetType, String iMode, TargetID oTargetID) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][startRuntime]\n" //$NON-NLS-1$
                + "  iTargetType: " + iTargetType + "\n" //$NON-NLS-1$
                + "  iMode: " + iMode + "\n" //$NON-NLS-1$
                + "  oTargetID: " + oTargetID); //$NON-NLS-1$
        }

        // An empty or null target type is rejected locally without a round trip. iMode is not
        // checked and goes to DataFormatter.writeString as given, even when null.
        if (iTargetType == null || iTargetType.length() == 0
                || oTargetID == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        // Reading the two inherited fields once into locals means the null check and the later
        // send use the same references, even if another thread replaces the fields in between.
        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The payload layout is the target type string followed by the mode string, and reordering
        // these writes changes the request that is sent. The bytes go to an in-memory stream, so
        // the empty catch exists only because DataFormatter declares IOException.
        try {
            DataFormatter.writeString(baos, iTargetType);
            DataFormatter.writeString(baos, iMode);
        } catch (IOException ioe) { //NOPMD
            // should never happen
        }
        byte[] data = baos.toByteArray();
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_RUNTIME_START, data, null);
        // The empty response object is filled by sendMessage. Its status and data buffer are read
        // only after the send has returned 0.
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_LONG_TIME_OPERATION), rsp);
        // A nonzero result here is a transport-level failure from Comms.sendMessage and is
        // returned unchanged. Callers therefore receive comms error codes and remote action codes
        // through the same int.
        if (res != 0) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Send message failed err: " //$NON-NLS-1$
                    + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        // The status integer is the outcome of the action on the remote side. Any nonzero value is
        // passed straight back, and the payload is not inspected.
        if (rspRes != 0) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Action execute failed err: " //$NON-NLS-1$
                    + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        // react on the response
        data = rsp.getDataBuffer();
        // A success status with no payload does not fit this action, so it is mapped to
        // ERR_GENERAL rather than reported as success with an untouched oTargetID.
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Expect non empty response " //$NON-NLS-1$
                    + "data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // Decoding into a fresh TargetID and copying afterwards keeps oTargetID unchanged if
            // readComms throws partway through the bytes.
            TargetID id = TargetID.readComms(bais);
            id.copyTo(oTargetID);
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Failed to parse response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][startRuntime] Return\n" //$NON-NLS-1$
                + "  oTargetID: " + oTargetID); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * This overload sends the start-default action with no payload at all, so the remote core
     * decides which runtime to start. The returned identifier is copied into oTargetID exactly as
     * in the typed overload, with the same error mapping.
     */
    public int startRuntime(TargetID oTargetID) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][startRuntime] Default runtime target.\n" //$NON-NLS-1$
                + "  oTargetID: " + oTargetID); //$NON-NLS-1$
        }

        if (oTargetID == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        // The request carries only the action code. Its data argument is null because there are no
        // inputs to encode.
        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_RUNTIME_START_DEFAULT, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_LONG_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Send message failed err: " //$NON-NLS-1$
                    + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Action execute failed err: " //$NON-NLS-1$
                    + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        // react on the response
        byte[] data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Expect non empty response " //$NON-NLS-1$
                    + "data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }

        // Only a TargetID is read from the payload; any bytes after it are ignored.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            TargetID id = TargetID.readComms(bais);
            id.copyTo(oTargetID);
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][startRuntime] Failed to parse response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][startRuntime] Return\n" //$NON-NLS-1$
                + "  oTargetID: " + oTargetID); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * Sends the stop action with no payload and reports only a status. The result is 0 when both
     * the send and the remote action succeed, otherwise the first nonzero code from either stage.
     * The response payload is never read.
     */
    public int stopRuntime() {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][stopRuntime]"); //$NON-NLS-1$
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][stopRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        // Stop uses the long timeout, as the two start calls do; every other operation in this
        // class uses the short one.
        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_RUNTIME_STOP, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_LONG_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR("[MbsManagerImpl][stopRuntime] Send message failed err: " //$NON-NLS-1$
                    + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR("[MbsManagerImpl][stopRuntime] Action execute failed err: " //$NON-NLS-1$
                    + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][stopRuntime] Finish."); //$NON-NLS-1$
        }
        return 0;
    }

    /**
     * Queries the running runtime. On success, oTargetID receives the decoded identifier and
     * oMode[0] receives the mode string that follows it in the payload. A nonzero response status
     * is returned as is, with both outputs unchanged.
     */
    public int isRunningRuntime(TargetID oTargetID, String[] oMode) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][isRunningRuntime]\n" //$NON-NLS-1$
                + "  oTargetID: " + oTargetID + "\n" //$NON-NLS-1$
                + "  oMode: " + oMode); //$NON-NLS-1$
        }

        // oMode is a one-slot output array, so it must be non-null with at least one element. Only
        // index 0 is written.
        if (oTargetID == null || oMode == null || oMode.length == 0) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][isRunningRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        // The query uses the short timeout, unlike start and stop.
        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_IS_RUNNING_RUNTIME, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][isRunningRuntime] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        // Unlike the other methods, a nonzero status here is logged only at debug level, not as an
        // error. It is still returned to the caller unchanged.
        if (rspRes != 0) {
            Logger.DEBUG("[MbsManagerImpl][isRunningRuntime] Action execute res: " //$NON-NLS-1$
                + rspRes);
            return rspRes;
        }

        // react on the response
        byte[] data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][isRunningRuntime] Expect non empty " //$NON-NLS-1$
                    + "response data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // The identifier is copied into oTargetID before the mode is read. If readString then
            // fails, the method returns ERR_GENERAL with oTargetID already updated and oMode[0]
            // unchanged.
            TargetID id = TargetID.readComms(bais);
            id.copyTo(oTargetID);
            oMode[0] = DataFormatter.readString(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][isRunningRuntime] Failed to parse " //$NON-NLS-1$
                + "response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][isRunningRuntime] Return\n" //$NON-NLS-1$
                + "  oTargetID: " + oTargetID + "\n" //$NON-NLS-1$
                + "  oMode: " + oMode[0]); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * Registers a runtime description with the remote core. The whole entry is encoded by
     * RuntimeEntry.writeComms, and only the response status is checked; no payload is read back.
     */
    public int addRuntime(RuntimeEntry iEntry) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][addRuntime]\n" //$NON-NLS-1$
                + "  iEntry: " + iEntry); //$NON-NLS-1$
        }

        if (iEntry == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][addRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The entry defines its own wire encoding, and no fields are added around it. The
            // payload is exactly what writeComms produces.
            RuntimeEntry.writeComms(baos, iEntry);
        } catch (IOException ioe) { //NOPMD
            // should never happen
        }
        byte[] data = baos.toByteArray();
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_ADD_RUNTIME, data, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR("[MbsManagerImpl][addRuntime] Send message failed err: " //$NON-NLS-1$
                    + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        // A rejected entry surfaces only as the remote status code; no detail beyond that int
        // reaches the caller.
        if (rspRes != 0) {
            Logger.ERROR("[MbsManagerImpl][addRuntime] Action execute failed err: " //$NON-NLS-1$
                    + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][addRuntime] Finish."); //$NON-NLS-1$
        }
        return 0;
    }

    /**
     * Removes one registered runtime. Only a null iTargetType is rejected, so an empty string is
     * sent to the core, and iMode is not validated at all. Both strings are encoded in the same
     * type-then-mode order as startRuntime.
     */
    public int removeRuntime(String iTargetType, String iMode) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][removeRuntime]\n" //$NON-NLS-1$
                + "  iTargetType: " + iTargetType + "\n" //$NON-NLS-1$
                + "  iMode: " + iMode); //$NON-NLS-1$
        }

        if (iTargetType == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][removeRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iTargetType);
            DataFormatter.writeString(baos, iMode);
        } catch (IOException ioe) { //NOPMD
            // should never happen
        }
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_REMOVE_RUNTIME, baos.toByteArray(), null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][removeRuntime] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][removeRuntime] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][removeRuntime] Finish."); //$NON-NLS-1$
        }
        return 0;
    }

    /**
     * Clears all registered runtimes on the remote side with one request that has no payload. Like
     * removeRuntime, it reports only a status code.
     */
    public int removeAllRuntimes() {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][removeAllRuntimes]"); //$NON-NLS-1$
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][removeAllRuntimes] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_REMOVE_ALL_RUNTIMES, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][removeAllRuntimes] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][removeAllRuntimes] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][removeAllRuntimes] Finish."); //$NON-NLS-1$
        }
        return 0;
    }

    /**
     * Fetches the stored description for one target type and mode and copies it into the caller's
     * oInfo. The request payload uses the same type-then-mode layout as startRuntime.
     */
    public int getRuntimeInfo(String iTargetType, String iMode,
            RuntimeEntry oInfo) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getRuntimeInfo]\n" //$NON-NLS-1$
                + "  iTargetType: " + iTargetType + "\n" //$NON-NLS-1$
                + "  iMode: " + iMode + "\n" //$NON-NLS-1$
                + "  oInfo: " + oInfo); //$NON-NLS-1$
        }

        // Argument checks run before the state check. When both the arguments and the comms setup
        // are bad, the caller gets ERR_INVALID_ARG, not ERR_INVALID_STATE.
        if (iTargetType == null || iTargetType.length() == 0 || oInfo == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][getRuntimeInfo] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iTargetType);
            DataFormatter.writeString(baos, iMode);
        } catch (IOException ioe) { //NOPMD
            // should never happen
        }
        byte[] data = baos.toByteArray();
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_GET_RUNTIME_INFO, data, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getRuntimeInfo] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getRuntimeInfo] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        // react on the response
        data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][getRuntimeInfo] Expect non empty response " //$NON-NLS-1$
                    + "data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // Decoding into a new entry before copyTo leaves oInfo untouched when the payload
            // cannot be parsed.
            RuntimeEntry entry = RuntimeEntry.readComms(bais);
            entry.copyTo(oInfo);
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][getRuntimeInfo] Failed to parse response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getRuntimeInfo] Return\n" //$NON-NLS-1$
                + "  oInfo: " + oInfo); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * Fills oTargetTypes with the type names returned for action 1104, replacing its previous
     * content on success.
     */
    public int listRuntimes(Vector oTargetTypes) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][listRuntimes]\n" //$NON-NLS-1$
                + "  oTargetTypes: " + oTargetTypes); //$NON-NLS-1$
        }

        if (oTargetTypes == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][listRuntimes] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_GET_RUNTIME_TARGETS, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][listRuntimes] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][listRuntimes] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        // react on the response
        byte[] data = rsp.getDataBuffer();
        // Even an empty list must arrive with a payload. A null buffer yields ERR_GENERAL and
        // leaves the caller's vector as it was.
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][listRuntimes] Expect non empty response " //$NON-NLS-1$
                    + "data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }

        // The vector is cleared as soon as a payload is present, before parsing. A parse failure
        // therefore returns ERR_GENERAL with oTargetTypes empty, while any earlier failure leaves
        // its old content in place.
        oTargetTypes.removeAllElements();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // A null or zero-length array is accepted as a valid answer: the vector stays empty
            // and the method still returns 0. If the array holds three names, the vector ends up
            // with those three strings in the same order.
            String[] strArr = DataFormatter.readStringArray(bais);
            if (strArr != null && strArr.length > 0) {
                for (int i = 0; i < strArr.length; i++) {
                    oTargetTypes.addElement(strArr[i]);
                }
            }
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][listRuntimes] Failed to parse response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][listRuntimes] Return\n" //$NON-NLS-1$
                + "  oTargetTypes: " + oTargetTypes); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * Lists the modes known for one target type into oModes, using the same clear-then-fill
     * handling as listRuntimes. Only a non-empty type is sent.
     */
    public int getRuntimeModes(String iTargetType, Vector oModes) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getRuntimeModes]\n" //$NON-NLS-1$
                + "  iTargetType: " + iTargetType + "\n" //$NON-NLS-1$
                + "  oModes: " + oModes); //$NON-NLS-1$
        }

        if (iTargetType == null || iTargetType.length() == 0 || oModes == null) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][getRuntimeModes] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Only the target type is written for this action; the payload has no mode field.
            DataFormatter.writeString(baos, iTargetType);
        } catch (IOException ioe) { //NOPMD
            // should never happen
        }
        byte[] data = baos.toByteArray();
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_GET_RUNTIME_MODES, data, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getRuntimeModes] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getRuntimeModes] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        // react on the response
        data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][getRuntimeModes] Expect non empty " //$NON-NLS-1$
                    + "response data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }

        // The vector is cleared before parsing, so a parse failure leaves oModes empty and returns
        // ERR_GENERAL. On success the strings are appended in array order.
        oModes.removeAllElements();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            String[] strArr = DataFormatter.readStringArray(bais);
            if (strArr != null && strArr.length > 0) {
                for (int i = 0; i < strArr.length; i++) {
                    oModes.addElement(strArr[i]);
                }
            }
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][getRuntimeModes] Failed to parse " //$NON-NLS-1$
                + "response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getRuntimeModes] Return\n" //$NON-NLS-1$
                + "  oModes: " + oModes); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * Sends the target type and mode that the core should store as its default. An empty type is
     * rejected locally, iMode is passed through even when null, and only the response status is
     * examined.
     */
    public int setDefaultRuntime(String iTargetType,
            String iMode) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][setDefaultRuntime]\n" //$NON-NLS-1$
                + "  iTargetType: " + iTargetType + "\n" //$NON-NLS-1$
                + "  iMode: " + iMode); //$NON-NLS-1$
        }

        if (iTargetType == null || iTargetType.length() == 0) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][setDefaultRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataFormatter.writeString(baos, iTargetType);
            DataFormatter.writeString(baos, iMode);
        } catch (IOException ioe) { //NOPMD
            // should never happen
        }
        byte[] data = baos.toByteArray();
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_SET_DEFAULT_RUNTIME, data, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][setDefaultRuntime] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][setDefaultRuntime] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][setDefaultRuntime] Finish."); //$NON-NLS-1$
        }
        return 0;
    }

    /**
     * Reads the core's default runtime back as two strings: oTargetType[0] gets the type and
     * oMode[0] the mode, in that payload order. Both arrays need at least one slot, and only index
     * 0 of each is written.
     */
    public int getDefaultRuntime(String[] oTargetType, String[] oMode) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getDefaultRuntime]\n" //$NON-NLS-1$
                + "  oTargetType: " + oTargetType + "\n" //$NON-NLS-1$
                + "  oMode: " + oMode); //$NON-NLS-1$
        }

        if (oTargetType == null || oTargetType.length == 0 || oMode == null
                || oMode.length == 0) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][getDefaultRuntime] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_GET_DEFAULT_RUNTIME, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getDefaultRuntime] Send message failed err: " //$NON-NLS-1$
                        + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code
        int rspRes = rsp.getMessageInt();
        if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getDefaultRuntime] Action execute failed err: " //$NON-NLS-1$
                        + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            return rspRes;
        }

        // react on the response
        byte[] data = rsp.getDataBuffer();
        if (data == null) {
            Logger.ERROR("[MbsManagerImpl][getDefaultRuntime] Expect non empty " //$NON-NLS-1$
                    + "response data.", new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_GENERAL; // unexpected response
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // oTargetType[0] is assigned before the mode is read. A failure on the second string
            // returns ERR_GENERAL with the type slot already overwritten and oMode[0] unchanged.
            oTargetType[0] = DataFormatter.readString(bais);
            oMode[0] = DataFormatter.readString(bais);
        } catch (IOException ioe) {
            Logger.ERROR("[MbsManagerImpl][getDefaultRuntime] Failed to parse " //$NON-NLS-1$
                + "response.", //$NON-NLS-1$
                ioe);
            return ERR_GENERAL;
        }

        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getDefaultRuntime] Return\n" //$NON-NLS-1$
                + "  oTargetType[0]: " + oTargetType[0] + "\n" //$NON-NLS-1$
                + "  oMode[0]: " + oMode[0]); //$NON-NLS-1$
        }

        return 0;
    }

    /**
     * Reads the core's version string into oVersion[0]. Unlike the other methods, it collects the
     * outcome in res and returns once at the end, so the final debug line runs on every path after
     * a successful send. It also maps one specific response status to ERR_NOT_SUPPORTED instead of
     * passing it through.
     */
    public int getCoreVersion(String[] oVersion) {
        if (Logger.DEBUG) {
            Logger.DEBUG("[MbsManagerImpl][getCoreVersion]"); //$NON-NLS-1$
        }

        if (oVersion == null || oVersion.length == 0) {
            return ERR_INVALID_ARG; // invalid parameters
        }

        Comms lComms = fComms;
        TargetInfo lTargetInfo = fTargetInfo;
        if (lComms == null || lTargetInfo == null) {
            Logger.ERROR("[MbsManagerImpl][getCoreVersion] Comms or target info " //$NON-NLS-1$
                    + "is not set.", //$NON-NLS-1$
                    new Throwable("<from here>")); //$NON-NLS-1$
            return ERR_INVALID_STATE; // not initialized
        }

        int res = 0;
        // prepare the request
        CommsMessage msg = new CommsMessage(ID_COMMS_MBSMANAGER_LIFECYCLE,
            ACTION_LIFECYCLE_GET_CORE_VERSION, null, null);
        CommsMessage rsp = new CommsMessage();

        // send the request
        res = lComms.sendMessage(lTargetInfo, msg, getTimeout(
            TIMEOUT_SHORT_TIME_OPERATION), rsp);
        if (res != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getCoreVersion] Send message failed err: " //$NON-NLS-1$
                    + res, new Throwable("<from here>")); //$NON-NLS-1$
            return res;
        }

        // check the response code; -500 means the core does not know this action
        int rspRes = rsp.getMessageInt();
        // If the status equals ERR_GENERAL, oVersion[0] becomes the empty string and res becomes
        // ERR_NOT_SUPPORTED, so the parse block below is skipped. Any other nonzero status, say 7,
        // gives res = 7 with oVersion[0] left as the caller had it. A status of 0 leaves res at 0,
        // and the payload is then parsed.
        if (rspRes == ERR_GENERAL) {
            Logger.DEBUG(
                "[MbsManagerImpl][getCoreVersion] mBSA Core too old (get core action not supported). res:" //$NON-NLS-1$
                    + res);
            oVersion[0] = ""; //$NON-NLS-1$
            res = ERR_NOT_SUPPORTED;
        } else if (rspRes != 0) {
            Logger.ERROR(
                "[MbsManagerImpl][getCoreVersion] Action execute failed err: " //$NON-NLS-1$
                    + rspRes, new Throwable("<from here>")); //$NON-NLS-1$
            res = rspRes;
        }

        // res is still 0 here only when both the send and the remote action succeeded, so the
        // payload is read on that path alone.
        if (res == 0) {
            // react on the response
            byte[] data = rsp.getDataBuffer();
            // A missing payload sets res to ERR_GENERAL. Because the assignment to oVersion[0]
            // happens only after readString returns, a parse failure also leaves that slot at its
            // prior value.
            if (data == null) {
                Logger.ERROR("[MbsManagerImpl][getCoreVersion] Expect non empty " //$NON-NLS-1$
                        + "response data.", new Throwable("<from here>")); //$NON-NLS-1$
                res = ERR_GENERAL;
            } else {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                try {
                    oVersion[0] = DataFormatter.readString(bais);
                } catch (IOException ioe) {
                    Logger.ERROR("[MbsManagerImpl][getCoreVersion] Failed to parse " //$NON-NLS-1$
                        + "response.", //$NON-NLS-1$
                        ioe);
                    res = ERR_GENERAL;
                }
            }
        }

        if (Logger.DEBUG) {
            Logger.DEBUG(
                "[MbsManagerImpl][getCoreVersion] Return res: " + res //$NON-NLS-1$
                    + ", oVersion[0]: " + oVersion[0]); //$NON-NLS-1$
        }

        // A caller can tell a core without this action from a real failure by checking for
        // ERR_NOT_SUPPORTED. That result is the only one that also comes with an empty version
        // string.
        return res;
    }
}
