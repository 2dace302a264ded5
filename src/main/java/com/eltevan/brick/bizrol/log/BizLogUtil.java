/*
 * Offers a saveLog entry point that takes an object and its DigestInfo description.
 */
package com.eltevan.brick.bizrol.log;

import com.eltevan.brick.bizrol.digest.DigestInfo;
import com.eltevan.commons.IPublished;

public class BizLogUtil implements IPublished {

	public void saveLog(Object info, DigestInfo digestInfo) {
		
	}
	
}
