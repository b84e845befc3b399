/* Stand-in for the ArcVoice SDK's service regions (com.talkray.arcvoice.ArcRegion); each names the country code of its users' numbers. */
package com.talkray.arcvoice;

public enum ArcRegion {
	BEIJING("cn");

	public final String countryCode;

	private ArcRegion(String countryCode) {
		this.countryCode = countryCode;
	}
}
