package com.cysanix.adf.photopunch.protocol.item;

/**
 * Values every request starts with. The locale is sent as "location".
 */
public class DefaultRequestItem {
	public int version;
	public String location;
	public String language;
	public String os = "android";
	public String userid;

	public DefaultRequestItem(int version, String locale, String language, String userid) {
		this.version = version;
		this.location = locale;
		this.language = language;
		this.userid = userid;
	}
}
