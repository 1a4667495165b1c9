/*
 * Maps numeric bucket codes to summary periods, with UNKNOWN as the fallback.
 */
package com.telnonex.smartbed.flan.file.data;

public enum SummariesPeriod
{
	UNKNOWN(0),
	DAY(1),
	WEEK(2),
	MONTH(3);

	final int bucketVal;
	SummariesPeriod(int bucketVal)
	{
		this.bucketVal = bucketVal;
	}

	/**
	 * Unmatched codes such as 7 return UNKNOWN, the same as code 0.
	 */
	public static SummariesPeriod getPeriodFromCode(int status)
	{
		for (SummariesPeriod period : values()) {
			if (period.bucketVal == status)
				return period;
		}
		return UNKNOWN;
	}

	public int getBucketVal()
	{
		return bucketVal;
	}

}
