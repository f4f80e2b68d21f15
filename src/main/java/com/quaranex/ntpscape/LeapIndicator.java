/*
 * NTPPacket maps the header's top two bits to these by ordinal.
 */
package com.quaranex.ntpscape;

public enum LeapIndicator
{
	NO_WARNING,
	LAST_MINUTE_61,
	LAST_MINUTE_59,
	ALARM_CONDITION
}
