/*
 * Answers target lookups without keeping any registry: each lookup returns either a fresh
 * single-target BrewTargetIteratorImpl or a TargetInfo filled with an empty Address and the
 * requested ID. findTarget by type and listTargets write the iterator into slot 0 of a
 * caller-supplied array, which serves as an out-parameter. Registration calls report success
 * without storing anything, and the remote core address calls return ERR_NOT_SUPPORTED. Since no
 * state is held, the methods can be called in any order.
 */
package com.zalnoren.mbsa.impl.targetmanager.brew;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;
import com.zalnoren.mbsa.utils.Errors;

/**
 * Implementation of the interface TargetManager - Brew version
 */
public class BrewTargetManagerImpl implements TargetManager, Errors {
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#findTarget(java.lang.String, com.zalnoren.mbsa.targetmanager.TargetIterator[])
	 */
	public int findTarget(String iTargetType, TargetIterator[] oTargetInfos) {
		// The array must have exactly one slot because it carries the result; a null type, or an
		// array of any other length, yields ERR_INVALID_ARG and nothing is written.
		if (iTargetType == null || oTargetInfos == null || oTargetInfos.length != 1) {
			return ERR_INVALID_ARG;
		}
		// The iterator yields one target, instance 1 of this type, and then ERR_NO_MORE_FOUND.
		oTargetInfos[0] = new BrewTargetIteratorImpl(iTargetType);
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#findTarget(com.zalnoren.mbsa.targetmanager.TargetID, com.zalnoren.mbsa.targetmanager.TargetInfo)
	 */
	public int findTarget(TargetID iTargetID, TargetInfo oTargetInfo) {
		if (iTargetID == null || oTargetInfo == null) {
			return ERR_INVALID_ARG;
		}
		oTargetInfo.setAddress(new Address("", ""));
		// A new TargetID is built from the type and instance number instead of storing the
		// caller's object.
		oTargetInfo.setTargetID(new TargetID(iTargetID.getTargetType(), iTargetID.getInstanceNumber()));
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#listTargets(com.zalnoren.mbsa.targetmanager.TargetIterator[])
	 */
	public int listTargets(TargetIterator[] iTargetInfos) {
		if (iTargetInfos == null || iTargetInfos.length != 1) {
			return ERR_INVALID_ARG;
		}
		// Listing always reports one target, of type Comms.MBSA_TARGET_TYPE.
		iTargetInfos[0] = new BrewTargetIteratorImpl(Comms.MBSA_TARGET_TYPE);
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#registerTarget(java.lang.String, com.zalnoren.mbsa.transport.Address, com.zalnoren.mbsa.targetmanager.TargetInfo)
	 */
	public int registerTarget(String iTargetType, Address iAddress, TargetInfo oTargetInfo) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#unregisterTarget(com.zalnoren.mbsa.targetmanager.TargetInfo)
	 */
	public int unregisterTarget(TargetInfo iTargetInfo) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#setRemoteCoreAddress(com.zalnoren.mbsa.transport.Address)
	 */
	public int setRemoteCoreAddress(Address iRemoteCoreAddress) {
		return ERR_NOT_SUPPORTED;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#getRemoteCoreAddress(com.zalnoren.mbsa.transport.Address)
	 */
	public int getRemoteCoreAddress(Address oRemoteCoreAddress) {
		return ERR_NOT_SUPPORTED;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mbsa.targetmanager.TargetManager#dispose()
	 */
	public void dispose() {
	}

}
