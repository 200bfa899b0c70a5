/*
 * Holds one advertisement record as a serializable bean and turns a JSON array string into a list
 * of such records with Gson. Gson fills fields by matching JSON keys to the field names exactly as
 * written, so keys such as connectid and advertiseurl must use that same spelling and case.
 */
package cn.com.ixvozo.shopping.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AdvertiseEntity extends BaseEntity {

	/**
	 * A fixed ID keeps Java serialization from deriving one from the class shape, so serialized
	 * records stay readable while this value is unchanged.
	 */
	private static final long serialVersionUID = -3991275880996649740L;
	private int advertiseID;
	private String advertiseTitle;
	private String advertiseImageUrl;
	private int advertiseType;
	private String advertiseContent;
	private int connectid;
	private String advertiseurl;

	public int getAdvertiseID() {
		return advertiseID;
	}

	public void setAdvertiseID(int advertiseID) {
		this.advertiseID = advertiseID;
	}

	public String getAdvertiseTitle() {
		return advertiseTitle;
	}

	public void setAdvertiseTitle(String advertiseTitle) {
		this.advertiseTitle = advertiseTitle;
	}

	public String getAdvertiseImageUrl() {
		return advertiseImageUrl;
	}

	public void setAdvertiseImageUrl(String advertiseImageUrl) {
		this.advertiseImageUrl = advertiseImageUrl;
	}

	public int getAdvertiseType() {
		return advertiseType;
	}

	public void setAdvertiseType(int advertiseType) {
		this.advertiseType = advertiseType;
	}

	public String getAdvertiseContent() {
		return advertiseContent;
	}

	public void setAdvertiseContent(String advertiseContent) {
		this.advertiseContent = advertiseContent;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getConnectid() {
		return connectid;
	}

	public void setConnectid(int connectid) {
		this.connectid = connectid;
	}

	public String getAdvertiseurl() {
		return advertiseurl;
	}

	public void setAdvertiseurl(String advertiseurl) {
		this.advertiseurl = advertiseurl;
	}

	/**
	 * Parses a JSON array such as [{"advertiseID":1,"advertiseTitle":"x"}] into a list; when Gson
	 * throws, for example on malformed JSON, the exception is only printed and null is returned,
	 * so callers must check for null rather than an empty list.
	 */
	public static List<AdvertiseEntity> parserAdvertiseInfo(String response) {
		List<AdvertiseEntity> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(
					response,
					new TypeToken<List<AdvertiseEntity>>() {
					}.getType());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
}
