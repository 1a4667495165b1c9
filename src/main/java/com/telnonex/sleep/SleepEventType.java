/*
 * Sleep event kinds, each with a fixed numeric code. fromCode scans a lazily cached copy of
 * values(), which avoids a new array on each lookup, and returns null for an unknown code.
 */
package com.telnonex.sleep;

public enum SleepEventType {
	DISRUPTED(1),
	SNORE(2),
	BRIEF_AWAKE(3),
	SUNRISE(100),
	SUNSET(101),
	ALARM(105);
	
	private int code;
	
	SleepEventType(int code) {
		this.code = code;
	}	
	
	private static SleepEventType[] cachedValues = null;
	public static SleepEventType fromCode(int code) {			
		if (cachedValues == null) {
			cachedValues = SleepEventType.values();
		}
		
		for (SleepEventType value : cachedValues) { 
			if (value.getCode() == code) { 
				return value; 
			} 
		}
		
		return null; //invalid code	
	}	
	
	public int getCode() {
		return code;
	}
}
