/*
 * Holds one coaching message (title, body, url, type, category and optional ids), which it can
 * send through an Android Parcel or build from a JsonDict. The Parcel writer and the private
 * Parcel constructor share one field order, with a presence byte before each nullable Long.
 * CREATOR is the path by which Android reaches that constructor.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

public class Coaching  implements Parcelable {

	/**
	 * id, displayAfterTimeSecs, templateId and sleepSummaryId are nullable Longs. userId is a
	 * primitive, so it always has a value.
	 */
	private Long id;

	private Long displayAfterTimeSecs;
	private String title;
	private String body;
	private String url;
	private String type;
	private String category;
	private Long templateId;
	private Long sleepSummaryId;
	private long userId;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each nullable Long gets a 0 byte when null, or a 1 byte followed by the value. For
		// example, id 7 writes 1 then 7, while a null id writes only 0.
		if (id == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( id );
		}
		if (displayAfterTimeSecs == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( displayAfterTimeSecs );
		}
		// Parcel.writeString accepts null, so the five text fields need no presence byte.
		dest.writeString( title);
		dest.writeString( body);
		dest.writeString( url);
		dest.writeString( type);
		dest.writeString( category);
		if (templateId == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( templateId );
		}
		if (sleepSummaryId == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( sleepSummaryId );
		}
		// userId is written last with no presence byte, and the reader takes it last as a plain
		// long.
		dest.writeLong( userId);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, including the presence bytes
	 * before id, displayAfterTimeSecs, templateId and sleepSummaryId.
	 */
	private Coaching(Parcel in) {
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readLong();
		}

		if (in.readByte() == 0) {
			displayAfterTimeSecs = null;
		} else {
			displayAfterTimeSecs = in.readLong();
		}
		title = in.readString();
		body = in.readString();
		url = in.readString();
		type = in.readString();
		category = in.readString();
		if (in.readByte() == 0) {
			templateId = null;
		} else {
			templateId = in.readLong();
		}
		if (in.readByte() == 0) {
			sleepSummaryId = null;
		} else {
			sleepSummaryId = in.readLong();
		}
		userId  = in.readLong();
	}

	/**
	 * createFromParcel and newArray, which Android calls, delegate to readParcel and newArrayOf.
	 */
	public static final Parcelable.Creator<Coaching> CREATOR = new Parcelable.Creator<Coaching>() {
		public Coaching readParcel(Parcel in) {
			return new Coaching(in);
		}

		public Coaching[] newArrayOf(int size) {
			return new Coaching[size];
		}

		@Override
		public Coaching createFromParcel(Parcel in) {
			return readParcel(in);
		}

		@Override
		public Coaching[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	public Coaching() {
	}
	
	public Coaching(Long id, Long displayAfterTimeSecs, String title, String body, String url, String type, String category, Long templateId, Long sleepSummaryId, long userId) {
		this.id = id;
		this.displayAfterTimeSecs = displayAfterTimeSecs;
		this.title = title;
		this.body = body;
		this.url = url;
		this.type = type;
		this.category = category;
		this.templateId = templateId;
		this.sleepSummaryId = sleepSummaryId;
		this.userId = userId;
	}

	/**
	 * id and sleepSummaryId stay null here. Missing title, body or url keys give empty strings.
	 */
	public Coaching(JsonDict messageDict) {

		// The display delay starts at 0 rather than null, so parceling this object writes the
		// presence byte 1 followed by 0.
		setDisplayAfterTimeSecs(0L);

		setTitle(messageDict.getString("messageTitle", ""));
		setBody(messageDict.getString("messageBody", ""));
		setUrl(messageDict.getString("url", ""));
		String messageType = messageDict.getString("messageType", "");
		// The match is exact and case-sensitive: "0" gives stat, "1" gives tip and "2" gives
		// aggregate-stat. Any other value, including the empty default used when the key is
		// missing, falls through to challenge-stat.
		switch(messageType)
		{
			case "0":{
				setType("stat");
				break;
			}
			case "1":{
				setType("tip");
				break;
			}
			case "2":{
				setType("aggregate-stat");
				break;
			}
			default:{

				setType("challenge-stat");
				break;
			}
		}

		// Fixed defaults: empty category, templateId 0 and userId 1.
		setCategory("");
		setTemplateId(0L);
		setUserId(1);
	}

	public Long getId() {
		return id;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getDisplayAfterTimeSecs() {
		return displayAfterTimeSecs;
	}

	public void setDisplayAfterTimeSecs(Long displayAfterTimeSecs) {
		this.displayAfterTimeSecs = displayAfterTimeSecs;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBody() {
		return body;
	}

	public void setSleepSummaryId(Long sleepSummaryId) {
		this.sleepSummaryId = sleepSummaryId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public Long getSleepSummaryId() {
		return sleepSummaryId;
	}

	public long getUserId() {
		return userId;
	}
}
