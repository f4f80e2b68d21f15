/*
 * Ten named reference clock kinds, in a fixed declaration order.
 */
package com.quaranex.ntpscape;

public enum ClockSource
{
	UNSPECIFIED_OR_UNKNOWN,
	CALIBRATED_ATOMIC_CLOCK,
	VLF_OR_LF_RADIO,
	HF_RADIO,
	UHF_SATELLITE,
	LOCAL_NET,
	UDP_NTP,
	UDP_TIME,
	EYEBALL_AND_WRISTWATCH,
	TELEPHONE_MODEM
}
