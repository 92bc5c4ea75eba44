/*
 * Client-side proxy for a configuration store on the target named by fTargetInfo. Each public
 * method validates its arguments and serializes them into a byte payload with DataFormatter. It
 * then sends one CommsMessage, tagged with the config-manager module ID and a per-operation action
 * code, through the inherited fComms, and waits up to the short-operation timeout for a reply. The
 * reply's message int is the target's result code; for read operations the reply's data buffer is
 * then parsed into the caller's output Vector or String array. Every method returns 0 on success,
 * or the first error met in this order: bad argument, missing comms state, transport error, the
 * target's nonzero result, or ERR_GENERAL for a missing or unparsable reply.
 */
package com.zalnoren.mbsa.impl.configmanager;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.configmanager.ConfigManager;
import com.zalnoren.mbsa.impl.comms.CommsClientImpl;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Client side implementation of the configuration manager.
 */
public class ConfigManagerImpl extends CommsClientImpl implements ConfigManager {

	/**
	 * Registers the single timeout that every request in this class uses.
	 */
	public ConfigManagerImpl() {
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][constructor]");
		}
		
		// Long.getLong reads the system property whose name is the TIMEOUT_SHORT_TIME_OPERATION
		// key and parses it as a long, falling back to 5000 when it is absent or not a number. It
		// is read only here, so the property must be set before construction to have any effect;
		// each request later fetches the stored value through getTimeout with the same key.
		setTimeout(TIMEOUT_SHORT_TIME_OPERATION, Long.getLong(TIMEOUT_SHORT_TIME_OPERATION, 5000L));
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#listIDs(java.util.Vector)
	 */
	public int listIDs(Vector oIDs) {
		// Fetches the list of IDs from the target and replaces the contents of oIDs with it. The
		// Logger.DEBUG guard keeps the message string from being built when debug logging is off.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][listIDs]"
						+ "\n  oIDs: " + oIDs);
		}
		
		// oIDs is the only argument, so only null is rejected; a non-empty vector is accepted
		// because its contents are overwritten on success.
		if (oIDs == null) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		// Each shared field is read once into a local, so the null check below and the send use
		// the same references even if fComms or fTargetInfo is changed by another thread during
		// the call.
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// The list request takes no arguments, so the message is sent with a null payload.
			byte[] data = null;
				
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_LIST_IDS, data, null);
			CommsMessage rsp = new CommsMessage();
						
			// sendMessage blocks for at most the short timeout and fills rsp in place. Its return
			// value reports only transport failure; the target's own outcome arrives inside rsp.
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			// A transport error code is passed back unchanged, so the caller sees the Comms error
			// rather than a config-manager code.
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][listIDs] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// The reply's message int is the target's result code. When it is nonzero, it
				// becomes this method's return value and the reply data is not read.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][listIDs] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					// ------------------------------
					// Deserialize response messages
					// ------------------------------
					data = rsp.getDataBuffer();
					
					// A successful reply with no data buffer is treated as malformed: ERR_GENERAL
					// is returned and oIDs keeps its old contents.
					if (data == null) {
						logicalError = ERR_GENERAL;
						Logger.ERROR("[ConfigManagerImpl][listIDs] Expect non empty response data.", new Throwable("<from here>"));
					} else {
						
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						try {
							// The array is parsed before oIDs is touched, so a parse failure
							// leaves the caller's vector exactly as it was.
							String[] arr = DataFormatter.readStringArray(bais);
							
							// Holding the vector's monitor makes the clear and refill a single
							// step for any other code that also synchronizes on oIDs; such code
							// would otherwise be able to see the vector empty or half filled.
							synchronized (oIDs) {
				    			oIDs.removeAllElements();
				    			// A null array from the reader leaves oIDs empty rather than
				    			// failing. A reply listing two IDs yields a vector holding exactly
				    			// those two strings, in reply order.
				    			if (arr != null) {
		    	    				for (int i = 0; i < arr.length; i++) {
		    	    					oIDs.addElement(arr[i]);
		    	    				}
				    			}
							}
						} catch (IOException ioe) {
							Logger.ERROR("[ConfigManagerImpl][listIDs] Failed to parse response.", ioe);
							// Returns directly rather than through logicalError, so the debug log
							// of the result below is skipped.
							return ERR_GENERAL;
						}

						if (Logger.DEBUG) {
							Logger.DEBUG("[ConfigManagerImpl][listIDs] Return"
										+ "\n  oIDs: " + oIDs);
						}
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][listIDs] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// Zero means the send, the target result and the parse all succeeded and oIDs now holds
		// the target's list.
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#getAttribute(java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
	 */
	public int getAttribute(String iID, String iKey, String iAttribute, String[] oValue) {
		// Fetches one attribute value of a key under an ID from the target and writes it into
		// oValue[0].
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][getAttribute]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iAttribute: " + iAttribute
						+ "\n  oValue: " + oValue);
		}
		
		// All three names must be non-null and non-empty. oValue needs at least one slot because
		// only element 0 is written; any extra slots are left alone.
		if (iID == null || iID.length() == 0
			|| iKey == null || iKey.length() == 0
			|| iAttribute == null || iAttribute.length() == 0
			|| oValue == null || oValue.length == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The payload is the ID, the key and the attribute, written in that order;
				// reordering these calls changes the wire format of this request. If a write
				// throws, the bytes already written are still sent.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iAttribute);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// The action code selects the operation on the target; every method in this class uses
			// the same module ID.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_GET_ATTRIBUTE, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][getAttribute] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// As in listIDs, a nonzero target result is returned unchanged, and oValue[0] is
				// not touched.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][getAttribute] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					// ------------------------------
					// Deserialize response messages
					// ------------------------------
					data = rsp.getDataBuffer();
					
					// A reply without data gives ERR_GENERAL, with oValue[0] keeping whatever the
					// caller put there.
					if (data == null) {
						logicalError = ERR_GENERAL;
						Logger.ERROR("[ConfigManagerImpl][getAttribute] Expect non empty response data.", new Throwable("<from here>"));
					} else {
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						try {
			    			// Exactly one string is read, and any bytes after it in the reply are
			    			// ignored. If reading throws, oValue[0] is not assigned and
			    			// ERR_GENERAL is returned.
			    			oValue[0] = DataFormatter.readString(bais);
						} catch (IOException ioe) {
							Logger.ERROR("[ConfigManagerImpl][getAttribute] Failed to parse response.", ioe);
							return ERR_GENERAL;
						}
						
						if (Logger.DEBUG) {
							Logger.DEBUG("[ConfigManagerImpl][getAttribute] Return"
										+ "\n  oValue[0]: " + oValue[0]);
						}
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][getAttribute] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// Stays 0 only when the value has been stored in oValue[0].
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#getKey(java.lang.String, java.lang.String, java.lang.String[])
	 */
	public int getKey(String iID, String iKey, String[] oValue) {
		// Follows the same request and reply flow as getAttribute but without an attribute name:
		// reads the value of iKey under iID into oValue[0].
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][getKey]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  oValue: " + oValue);
		}
		
		// Empty strings are rejected as well as nulls, so a blank ID or key never reaches the
		// target.
		if (iID == null || iID.length() == 0
			|| iKey == null || iKey.length() == 0
			|| oValue == null || oValue.length == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The payload is the ID followed by the key. getKey, listAttributes, removeSetKey
				// and removeStoredKey all use this same two-string layout, and only the action
				// code tells them apart.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// ACTION_CM_GET_KEY tells the target to answer with a single value string instead of
			// the attribute-level lookup.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_GET_KEY, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][getKey] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// The target's nonzero result code short-circuits the parse and becomes the return
				// value.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][getKey] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					// ------------------------------
					// Deserialize response messages
					// ------------------------------
					data = rsp.getDataBuffer();
					
					// A reply with no data buffer is reported as ERR_GENERAL even though the
					// target reported success.
					if (data == null) {
						logicalError = ERR_GENERAL;
						Logger.ERROR("[ConfigManagerImpl][getKey] Expect non empty response data.", new Throwable("<from here>"));
					} else {
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						try {
			    			// Only element 0 is assigned, so a caller can reuse one String[1]
			    			// across calls; on a parse failure the slot keeps its previous
			    			// content.
			    			oValue[0] = DataFormatter.readString(bais);
						} catch (IOException ioe) {
							Logger.ERROR("[ConfigManagerImpl][getKey] Failed to parse response.", ioe);
							return ERR_GENERAL;
						}
						
						if (Logger.DEBUG) {
							Logger.DEBUG("[ConfigManagerImpl][getKey] Return"
										+ "\n  oValue[0]: " + oValue[0]);
						}
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][getKey] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// The return value is 0, a transport code, a target code, ERR_GENERAL or
		// ERR_INVALID_STATE; ERR_INVALID_ARG returns earlier.
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#listAttributes(java.lang.String, java.lang.String, java.util.Vector)
	 */
	public int listAttributes(String iID, String iKey, Vector oAttributes) {
		// Fetches the attribute names of one key under one ID and replaces the contents of
		// oAttributes with them.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][listAttributes]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  oAttributes: " + oAttributes);
		}
		
		// ID and key must be non-empty strings; for the output vector only null is rejected, since
		// its old contents are discarded on success.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0 || oAttributes == null) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// Uses the same two-string payload as getKey; the action code below is what
				// requests a list instead of a value.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_LIST_ATTRIBUTES, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][listAttributes] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// On a nonzero target result, oAttributes is left untouched and the code is
				// returned.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][listAttributes] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					// ------------------------------
					// Deserialize response messages
					// ------------------------------
					data = rsp.getDataBuffer();
					
					// A successful result with no data buffer returns ERR_GENERAL without clearing
					// the vector.
					if (data == null) {
						logicalError = ERR_GENERAL;
						Logger.ERROR("[ConfigManagerImpl][listAttributes] Expect non empty response data.", new Throwable("<from here>"));
					} else {
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						try {
							// Parsing happens before the vector is cleared, so a truncated reply
							// cannot leave oAttributes partly rewritten.
							String[] arr = DataFormatter.readStringArray(bais);
							
							// The clear and refill run under the vector's own lock so they appear
							// as one change to readers that lock it too.
							synchronized (oAttributes) {
				    			oAttributes.removeAllElements();
				    			// A null array leaves the vector empty. Three names in the reply
				    			// give a three-element vector in reply order.
				    			if (arr != null) {
		    	    				for (int i = 0; i < arr.length; i++) {
		    	    					oAttributes.addElement(arr[i]);
		    	    				}
				    			}
							}
						} catch (IOException ioe) {
							// The vector still holds its pre-call contents here, because the
							// failure came from the parse step.
							Logger.ERROR("[ConfigManagerImpl][listAttributes] Failed to parse response.", ioe);
							return ERR_GENERAL;
						}

						if (Logger.DEBUG) {
							Logger.DEBUG("[ConfigManagerImpl][listAttributes] Return"
										+ "\n  oAttributes: " + oAttributes);
						}
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][listAttributes] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// Zero means oAttributes now mirrors the target's attribute list for this key.
		return logicalError;
	}
	
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#listKeys(java.lang.String, java.util.Vector)
	 */
	public int listKeys(String iID, Vector oKeys) {
		// Fetches the keys stored under one ID and replaces the contents of oKeys with them.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][listKeys]"
						+ "\n  iID: " + iID
						+ "\n  oKeys: " + oKeys);
		}
		
		// Only iID is sent, so it alone must be a non-empty string; oKeys must simply be non-null.
		if (iID == null || iID.length() == 0 || oKeys == null) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The payload is a single string, the ID.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_LIST_KEYS, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][listKeys] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// A nonzero target result is passed through and the reply data is ignored.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][listKeys] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					// ------------------------------
					// Deserialize response messages
					// ------------------------------
					data = rsp.getDataBuffer();
					
					// A missing data buffer on a successful result is reported as ERR_GENERAL.
					if (data == null) {
						logicalError = ERR_GENERAL;
						Logger.ERROR("[ConfigManagerImpl][listKeys] Expect non empty response data.", new Throwable("<from here>"));
					} else {
						
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						try {
							// The array is read before oKeys is modified, keeping the vector
							// intact if the reply cannot be parsed.
							String[] arr = DataFormatter.readStringArray(bais);
							
							// The locking and replace-all pattern is the same as in listIDs:
							// clear, then append each parsed key under the vector's lock.
							synchronized (oKeys) {
				    			oKeys.removeAllElements();
				    			if (arr != null) {
		    	    				for (int i = 0; i < arr.length; i++) {
		    	    					oKeys.addElement(arr[i]);
		    	    				}
				    			}
							}
						} catch (IOException ioe) {
							Logger.ERROR("[ConfigManagerImpl][listKeys] Failed to parse response.", ioe);
							// Early return with ERR_GENERAL; oKeys is unchanged.
							return ERR_GENERAL;
						}

						if (Logger.DEBUG) {
							Logger.DEBUG("[ConfigManagerImpl][listKeys] Return"
										+ "\n  oKeys: " + oKeys);
						}
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][listKeys] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// Zero means oKeys now holds the target's key list for iID.
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#removeSetAttribute(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int removeSetAttribute(String iID, String iKey, String iAttribute) {
		// Asks the target to remove one attribute of a key through the set-level action. The reply
		// carries only a result code, so no data buffer is read.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][removeSetAttribute]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iAttribute: " + iAttribute);
		}
		
		// ID, key and attribute must all be non-empty; nothing is sent otherwise.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0 || iAttribute == null || iAttribute.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The three strings are written in the same order as in getAttribute.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iAttribute);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// The matching stored-level operation is removeStoredAttribute, which sends the same
			// three strings under ACTION_CM_REMOVE_STORED_KEY_ATTRIBUTE.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_REMOVE_SET_KEY_ATTRIBUTE, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][removeSetAttribute] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// Success depends on the result code alone; any data the target attaches is
				// ignored.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][removeSetAttribute] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][removeSetAttribute] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][removeSetAttribute] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// Returns 0 when the target accepted the removal.
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#removeSetKey(java.lang.String, java.lang.String)
	 */
	public int removeSetKey(String iID, String iKey) {
		// Asks the target to remove a key under an ID through the set-level action, with no reply
		// data expected.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][removeSetKey]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey);
		}
		
		// Both strings must be non-null and non-empty.
		if ((iID == null) || (iID.length() == 0) ||(iKey == null) || (iKey.length() == 0)) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The payload is ID then key, the same layout that removeStoredKey sends.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// ACTION_CM_REMOVE_SET_KEY is the only part of the request that differs from
			// removeStoredKey.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_REMOVE_SET_KEY, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][removeSetKey] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// A zero result code completes the call and a nonzero one is returned as is.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][removeSetKey] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][removeSetKey] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][removeSetKey] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		return logicalError;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#removeStoredAttribute(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int removeStoredAttribute(String iID, String iKey, String iAttribute) {
		// Asks the target to remove one attribute of a key through the stored-level action; the
		// reply carries only a result code.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][removeStoredAttribute]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iAttribute: " + iAttribute);
		}
		
		// The same three-string validation as removeSetAttribute is applied.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0 || iAttribute == null || iAttribute.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iAttribute);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// ACTION_CM_REMOVE_STORED_KEY_ATTRIBUTE is what distinguishes this request from
			// removeSetAttribute, whose payload is identical.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_REMOVE_STORED_KEY_ATTRIBUTE, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][removeStoredAttribute] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// The target's result code is the whole outcome; no reply data is parsed.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][removeStoredAttribute] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][removeStoredAttribute] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][removeStoredAttribute] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#removeStoredKey(java.lang.String, java.lang.String)
	 */
	public int removeStoredKey(String iID, String iKey) {
		// Asks the target to remove a key under an ID through the stored-level action.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][removeStoredKey]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey);
		}
		
		// A null or empty ID or key is rejected before any state check or send.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// Same payload as removeSetKey, sent under the stored-level action code instead.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_REMOVE_STORED_KEY, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][removeStoredKey] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// Any nonzero target result becomes the return value.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][removeStoredKey] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][removeStoredKey] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][removeStoredKey] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#setAttribute(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public int setAttribute(String iID, String iKey, String iAttribute, String iValue) {
		// Sends a value for one attribute of a key through the set-level action, with only a
		// result code in reply.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][setAttribute]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iAttribute: " + iAttribute
						+ "\n  iValue: " + "iValue");
		}
		
		// iValue is not validated, so a null or empty value is passed on to
		// DataFormatter.writeString unchanged.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0 || iAttribute == null || iAttribute.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The payload is four strings: ID, key, attribute, then value. The first three
				// match the layout of the attribute read and remove requests.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iAttribute);
					DataFormatter.writeString(baos, iValue);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// storeAttribute sends the same four strings under ACTION_CM_STORE_KEY_ATTRIBUTE; only
			// this code differs.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_SET_KEY_ATTRIBUTE, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][setAttribute] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// Success is judged only by the result code.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][setAttribute] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][setAttribute] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][setAttribute] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#setKey(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int setKey(String iID, String iKey, String iValue) {
		// Sends a value for a key under an ID through the set-level action.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][setKey]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iValue: " + "iValue");
		}
		
		// Only the ID and key are checked; iValue goes through as given.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The payload is ID, key and value, the same three-string layout that storeKey
				// uses.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iValue);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// ACTION_CM_SET_KEY separates this request from storeKey.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_SET_KEY, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][setKey] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// A nonzero target result is returned unchanged; a zero result ends the call with
				// no data to read.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][setKey] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][setKey] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][setKey] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		return logicalError;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#storeAttribute(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public int storeAttribute(String iID, String iKey, String iAttribute, String iValue) {
		// Sends a value for one attribute of a key through the stored-level action.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][storeAttribute]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iAttribute: " + iAttribute
						+ "\n  iValue: " + "iValue");
		}
		
		// As in setAttribute, the three names must be non-empty while the value is not checked.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0 || iAttribute == null || iAttribute.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The four-string payload is laid out exactly as in setAttribute.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iAttribute);
					DataFormatter.writeString(baos, iValue);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// The stored-level action code is the only difference from setAttribute.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_STORE_KEY_ATTRIBUTE, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][storeAttribute] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// The outcome is the target's result code; reply data is not examined.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][storeAttribute] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][storeAttribute] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][storeAttribute] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		return logicalError;
	}	
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.configmanager.ConfigManager#storeKey(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int storeKey(String iID, String iKey, String iValue) {
		// Sends a value for a key under an ID through the stored-level action.
		if (Logger.DEBUG) {
			Logger.DEBUG("[ConfigManagerImpl][storeKey]"
						+ "\n  iID: " + iID
						+ "\n  iKey: " + iKey
						+ "\n  iValue: " + "iValue");
		}
		
		// The ID and key must be non-empty; iValue is unchecked.
		if (iID == null || iID.length() == 0 || iKey == null || iKey.length() == 0) {
			return ERR_INVALID_ARG;
		}
		
		int logicalError = 0;
	
		Comms lComms = fComms;
		TargetInfo lTargetInfo = fTargetInfo;
		if (lComms != null && lTargetInfo != null) {
			int err = 0;
	
			// Construct message data
			byte[] data = null;
			{
				// The ID, key and value are written in that order, matching setKey.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					DataFormatter.writeString(baos, iID);
					DataFormatter.writeString(baos, iKey);
					DataFormatter.writeString(baos, iValue);
				} catch (IOException ioe) {
					// Ignore
				}
				data = baos.toByteArray();
			}
				
			// ACTION_CM_STORE_KEY is the only field that separates this request from setKey.
			CommsMessage msg = new CommsMessage(ID_MODULE_ICONFIGMANAGER, ACTION_CM_STORE_KEY, data, null);
			CommsMessage rsp = new CommsMessage();
						
			err = lComms.sendMessage(lTargetInfo,
								  msg,
								  getTimeout(TIMEOUT_SHORT_TIME_OPERATION),
								  rsp);
	
			if (err != 0) {
				logicalError = err;
				Logger.ERROR("[ConfigManagerImpl][storeKey] Send message failed err: " + err, new Throwable("<from here>"));
			} else {
				// A zero result means the target accepted the value; anything else is returned to
				// the caller.
				int rspRes = rsp.getMessageInt();
				if (rspRes != 0) {
					logicalError = rspRes;
					Logger.ERROR("[ConfigManagerImpl][storeKey] Action execute failed err: " + rspRes, new Throwable("<from here>"));
				} else {
					if (Logger.DEBUG) {
						Logger.DEBUG("[ConfigManagerImpl][storeKey] Finish.");
					}
				}
			}
		} else {
			logicalError = ERR_INVALID_STATE;
			Logger.ERROR("[ConfigManagerImpl][storeKey] Comms or target info is not set.", new Throwable("<from here>"));
		}
									
		// Returns 0 on success or the first error code met along the path.
		return logicalError;
	}
}
