package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

public class Coaching  implements Parcelable {

	private Long id;

	private Long summaryId;
	private String title;
	private String body;
	private String url;
	private String type;
	private String subtitle;
	private Long referenceId;
	private Long targetId;
	private long state;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each nullable Long gets a presence byte first: 0 means null, 1 means a long follows.
		// Strings go through writeString, which handles null.
		if (id == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( id );
		}
		if (summaryId == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( summaryId );
		}
		dest.writeString( title);
		dest.writeString( body);
		dest.writeString( url);
		dest.writeString( type);
		dest.writeString( subtitle);
		if (referenceId == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( referenceId );
		}
		if (targetId == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( targetId );
		}
		dest.writeLong( state);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, including the presence bytes
	 * before id, summaryId, referenceId and targetId.
	 */
	private Coaching(Parcel in) {
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readLong();
		}

		if (in.readByte() == 0) {
			summaryId = null;
		} else {
			summaryId = in.readLong();
		}
		title = in.readString();
		body = in.readString();
		url = in.readString();
		type = in.readString();
		subtitle = in.readString();
		if (in.readByte() == 0) {
			referenceId = null;
		} else {
			referenceId = in.readLong();
		}
		if (in.readByte() == 0) {
			targetId = null;
		} else {
			targetId = in.readLong();
		}
		state  = in.readLong();
	}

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
	
	public Coaching(Long id, Long summaryId, String title, String body, String url, String type, String subtitle, Long referenceId, Long targetId, long state) {
		this.id = id;
		this.summaryId = summaryId;
		this.title = title;
		this.body = body;
		this.url = url;
		this.type = type;
		this.subtitle = subtitle;
		this.referenceId = referenceId;
		this.targetId = targetId;
		this.state = state;
	}

	/**
	 * id and targetId stay null here. Missing title, body or url keys give empty strings.
	 */
	public Coaching(JsonDict messageDict) {

		setSummaryId(0L);

		setTitle(messageDict.getString("messageTitle", ""));
		setBody(messageDict.getString("messageBody", ""));
		setUrl(messageDict.getString("url", ""));
		String messageType = messageDict.getString("messageType", "");
		// "0", "1" and "2" map to named types. Any other value, including the empty default for a
		// missing key, becomes "challenge-stat".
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

		// Fixed defaults: empty subtitle, referenceId 0 and state 1.
		setSubtitle("");
		setReferenceId(0L);
		setState(1);
	}

	public Long getId() {
		return id;
	}

	public void setState(long state) {
		this.state = state;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public void setReferenceId(Long referenceId) {
		this.referenceId = referenceId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBody() {
		return body;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getType() {
		return type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Long getReferenceId() {
		return referenceId;
	}

	public Long getTargetId() {
		return targetId;
	}

	public long getState() {
		return state;
	}
}
