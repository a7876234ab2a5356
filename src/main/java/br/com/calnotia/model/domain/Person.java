/*
 * Holds the personal data shared by concrete person types and fills it from a JSON object. Each
 * field is copied only when its value is not the text "null", which is how org.json renders JSON
 * null, so absent data leaves fields null. Dates accept either epoch milliseconds or a
 * ddMMyyyy-HHmmss string, and the photo arrives Base64 encoded. realAcademy is looked up first
 * inside a nested academy object and then at the top level. Keys read outside a try block must be
 * present, because getString throws on a missing key.
 */
package br.com.calnotia.model.domain;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Representa uma pessoa
 */
public abstract class Person extends BaseDomain {

	private String name;
	private String docNumber;
	private Date birthday;
	private String celphone;
	private String phone;
	private String civilState;
	private String bloodType;
	private String sex;
	private Long academyId;
	private Address address;
	private byte[] photo;

	private Boolean realAcademy;

	public Person() {}

	@SuppressLint("SimpleDateFormat")
	public Person(JSONObject object) throws Exception {

		if (!"null".equals(object.getString("name")) && object.getString("name") != null) {
			this.name = object.getString("name");
		}

		if (!"null".equals(object.getString("docNumber")) && object.getString("docNumber") != null) {
			this.docNumber = object.getString("docNumber");
		}

		// Numeric values are taken as epoch milliseconds. Anything else falls to the text pattern
		// in the catch, and a string that fits neither form throws ParseException.
		if (object.getString("birthday") != null && !"null".equals(object.getString("birthday"))) {
			try {
				this.birthday = new Date(object.getLong("birthday"));
			} catch (Exception e) {
				this.birthday = new SimpleDateFormat("ddMMyyyy-HHmmss").parse(object.getString("birthday"));
			}
		}

		if (!"null".equals(object.getString("celphone")) && object.getString("celphone") != null) {
			this.celphone = object.getString("celphone");
		}

		if (!"null".equals(object.getString("phone")) && object.getString("phone") != null) {
			this.phone = object.getString("phone");
		}

		if (!"null".equals(object.getString("civilState")) && object.getString("civilState") != null) {
			this.civilState = object.getString("civilState");
		}

		if (!"null".equals(object.getString("bloodType")) && object.getString("bloodType") != null) {
			this.bloodType = object.getString("bloodType");
		}

		if (!"null".equals(object.getString("sex")) && object.getString("sex") != null) {
			this.sex = object.getString("sex");
		}

		if (object.getString("academyId") != null && !"null".equals(object.getString("academyId"))) {
			this.academyId = object.getLong("academyId");
		}

		// A non-null address must be a JSON object, since getJSONObject throws otherwise. The
		// nested object is handed to Address to parse.
		if (!"null".equals(object.getString("address")) && object.getJSONObject("address") != null) {
			this.address = new Address(object.getJSONObject("address"));
		}

		if (object.get("photo") != null && !"null".equals(object.getString("photo"))) {
			// The photo arrives as Base64 text and is stored as the decoded raw bytes.
			this.photo = Base64.decode(object.getString("photo"), Base64.DEFAULT);
		}

		// The version is optional. A missing or non-integer versao is swallowed, and setVersao is
		// then not called.
		try {
			if (object.getString("versao") != null && !"null".equals(object.getString("versao")))
				setVersao(object.getInt("versao"));
		} catch (Exception e) {
		}
		// realAcademy is resolved in order. A nested academy object wins when present. If reading
		// it throws, the top-level realAcademy is tried inside the catch. If academy is JSON null,
		// the final block below reads the top-level flag. Each path ends the constructor, so only
		// one source is used, and realAcademy stays null when none succeeds.
		try {
			if (object.getString("academy") != null && !"null".equals(object.getString("academy"))) {
				this.realAcademy = object.getJSONObject("academy").getBoolean("realAcademy");
				return;
			}
		} catch (Exception ignore) {
			try {
				if (object.getString("realAcademy") != null && !"null".equals(object.getString("realAcademy"))) {
					this.realAcademy = object.getBoolean("realAcademy");
				}

			} catch (Exception ignored) {
			}
			return;
		}
		try {
			if (object.getString("realAcademy") != null && !"null".equals(object.getString("realAcademy"))) {
				this.realAcademy = object.getBoolean("realAcademy");
			}

		} catch (Exception ignored) {
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCelphone() {
		return celphone;
	}

	public void setCelphone(String celphone) {
		this.celphone = celphone;
	}

	public String getCivilState() {
		return civilState;
	}

	public void setCivilState(String civilState) {
		this.civilState = civilState;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Long getAcademyId() {
		return academyId;
	}

	public void setAcademyId(Long academyId) {
		this.academyId = academyId;
	}

	public Boolean getRealAcademy() {
		return realAcademy;
	}

	public void setRealAcademy(Boolean realAcademy) {
		this.realAcademy = realAcademy;
	}
}
