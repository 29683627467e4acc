/*
 * Carries one place's details as strings, latitude and longitude included, between screens. An
 * instance comes from a JSON object, from a Parcel or from the empty constructor plus setters.
 * Parcel reading and writing must keep the same field order, because the Parcel holds no field
 * names. The base64 photo is never filled from JSON; only the setter or a Parcel sets it.
 */
package com.drarera.net.mxl.appmenu.places;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Place implements Parcelable {

	private String mCategory;
	private String mCity;
	private String mCountryName;
	private String mCountryISOCode;
	private String mLongitude;
	private String mLatitude;
	private String mDescription;
	private String mAddress;
	private String mPhoneNumber;
	private String mName;
	private String mIconUrl;
	private String mLocationPhotoUrl;
	private String mBase64LocationPhoto;

	public Place() {
		super();
	}

	/**
	 * Reads the 13 strings in exactly the order writeToParcel writes them; adding or moving a
	 * field means changing both methods together.
	 */
	public Place(final Parcel parcel) {
		this.mIconUrl = parcel.readString();
		this.mName = parcel.readString();
		this.mAddress = parcel.readString();
		this.mPhoneNumber = parcel.readString();
		this.mCity = parcel.readString();
		this.mLatitude = parcel.readString();
		this.mLongitude = parcel.readString();
		this.mCountryName = parcel.readString();
		this.mCountryISOCode = parcel.readString();
		this.mDescription = parcel.readString();
		this.mCategory = parcel.readString();
		this.mBase64LocationPhoto = parcel.readString();
		this.mLocationPhotoUrl = parcel.readString();
	}

	public Place(JSONObject jObject) {
		try {
			// optString gives an empty string for a missing key, and replace removes every "{}"
			// from the value; if anything throws, the fields not yet set stay null.
			this.mIconUrl = jObject.optString("icon").replace("{}", "");
			this.mName = jObject.optString("name").replace("{}", "");
			this.mAddress = jObject.optString("address").replace("{}", "");
			this.mPhoneNumber = jObject.optString("phone").replace("{}", "");
			this.mCity = jObject.optString("locality").replace("{}", "");
			this.mLatitude = jObject.optString("latitude").replace("{}", "");
			this.mLongitude = jObject.optString("longitude").replace("{}", "");
			this.mCountryName = jObject.optString("country").replace("{}", "");
			this.mCountryISOCode = jObject.optString("country_code").replace(
					"{}", "");
			this.mDescription = jObject.optString("description").replace("{}",
					"");
			this.mCategory = jObject.optString("type").replace("{}", "");
			// mBase64LocationPhoto is not read from JSON, so it stays null here.
			this.mLocationPhotoUrl = jObject.optString("location_photo_url").replace("{}", "");
		} catch (Exception e) {
		}
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getCity() {
		return mCity;
	}

	public String getCountry() {
		return mCountryName;
	}

	public String getCountryISOCode() {
		return mCountryISOCode;
	}

	/**
	 * Kept as text: MapPane turns it into a double with Double.parseDouble, so the value must be
	 * numeric there.
	 */
	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getCategory() {
		return mCategory;
	}
	
	public String getBase64LocationPhoto() {
		return mBase64LocationPhoto;
	}
	
	public String getLocationPhotoUrl() {
		return mLocationPhotoUrl;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public void setCountry(String country) {
		this.mCountryName = country;
	}

	public void setCountryISOCode(String countryISOCode) {
		this.mCountryISOCode = countryISOCode;
	}

	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}

	public void setBase64LocationPhoto(String photo) {
		this.mBase64LocationPhoto = photo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor's read order field for field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.mIconUrl);
		parcel.writeString(this.mName);
		parcel.writeString(this.mAddress);
		parcel.writeString(this.mPhoneNumber);
		parcel.writeString(this.mCity);
		parcel.writeString(this.mLatitude);
		parcel.writeString(this.mLongitude);
		parcel.writeString(this.mCountryName);
		parcel.writeString(this.mCountryISOCode);
		parcel.writeString(this.mDescription);
		parcel.writeString(this.mCategory);
		parcel.writeString(this.mBase64LocationPhoto);
		parcel.writeString(this.mLocationPhotoUrl);
	}

	/**
	 * Android looks up the field named CREATOR to rebuild instances, for example when MapPane
	 * calls getParcelableArrayListExtra.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Place createFromParcel(Parcel parcel) {
			return new Place(parcel);
		}

		public Place[] newArray(int size) {
			return new Place[size];
		}
	};

}
