/*
 * Holds one banner's seven text fields, set once in the constructor. Only the image address and
 * the link can be read back, and AdmobBanner uses them to load the picture and open the link.
 */
package com.drabevex.variable;

public class Banner {

	private String bannerId;
	private String appId;
	private String bannerType;
	private String image;
	private String link;
	private String zoneId;
	private String remark;

	public Banner(String bannerId, String appId, String bannerType, String image, String link, String zoneId, String remark) {
		this.bannerId = bannerId;
		this.appId = appId;
		this.bannerType = bannerType;
		this.image = image;
		this.link = link;
		this.zoneId = zoneId;
		this.remark = remark;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}
}
