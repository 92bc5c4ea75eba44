package com.zalnoren.mbsa.impl.comms.brew;

import com.zalnoren.mbsa.utils.Errors;

/**
 * The error codes from the BREW module.
 */
public class BrewErrors {
	public static final int BREW_SUCCESS=0;
	public static final int BREW_EFAILED=1;
	public static final int BREW_ENOMEMORY=2;
		
	/**
	 * Transform the error code that comes from the native layer (BREW)
	 * to error code from the Java layer.
	 * 
	 * @param e The error code from the native layer (BREW)
	 * @return The error code from the Java layer.
	 */
	public static int translate(int e) {
		//negative codes are already Java layer codes
		if(e<0) {
			return e;
		}
		
		switch(e) {
			case BREW_SUCCESS:
				return 0;
			case BREW_EFAILED:
				return Errors.ERR_GENERAL;
			case BREW_ENOMEMORY:
				return Errors.ERR_NO_MEMORY;
			default:
				//other BREW codes are shifted into the -10000 range
				return -10000 + e;
		}
	}
	
	
}
