/*
 * NTPPacket reads the header's low three bits as an ordinal here, so declaration order matters.
 */
package com.quaranex.ntpscape;

public enum Mode
{
	UNSPEC,
	ACTIVE,
	PASSIVE,
	CLIENT,
	SERVER,
	BROADCAST,
	CONTROL,
	PRIVATE
}
