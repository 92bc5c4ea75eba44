package com.zalnoren.mbsa.impl.targetmanager.brew;

import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.transport.Address;
import com.zalnoren.mbsa.utils.Errors;

/**
 * Implementation of the interface TargetIterator - Brew version
 */
public class BrewTargetIteratorImpl implements TargetIterator {

	/**
	 * The target type
	 */
	private String targetType;

	/**
	 * indicates if the iterator already returned its single target
	 */
	private boolean consume = false;

	/**
	 * Creates iterator with target type
	 * @param targetType target type
	 */
	public BrewTargetIteratorImpl(String targetType) {
		this.targetType = targetType;
	}

	/**
	 * Get information about the next target within the associated target
	 * iterator.
	 * @param oTargetInfo TargetInfo structure for store target information
	 * @return  0  on success;
	 *   otherwise the result of the operation is error code.
	 */
	public int next(TargetInfo oTargetInfo) {
		// A null holder is rejected before the consumed flag is set, so a failed call does not use
		// up the single target.
		if (oTargetInfo == null) return Errors.ERR_INVALID_ARG;
		if (consume) return Errors.ERR_NO_MORE_FOUND; 
		consume = true;
		// The only target has an empty address and instance number 1; every later call returns
		// -510.
		oTargetInfo.setAddress(new Address("", ""));
		oTargetInfo.setTargetID(new TargetID(targetType, 1));
		return 0;
	}

	/**
	 * Disposes target iterator
	 */
	public void dispose() {
	}

}
