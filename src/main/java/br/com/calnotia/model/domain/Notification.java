/*
 * Holds one notification as a plain bean and builds it from a JSON object. The JSON constructor
 * reads each key with getString first, to skip values equal to the text "null", which is how
 * org.json renders JSON null. Only then does it convert the value to its field type. Every key
 * read there must be present, since a missing key makes getString throw and ends construction.
 */
package br.com.calnotia.model.domain;

import br.com.calnotia.model.domain.enumeration.NotificationStatus;
import br.com.calnotia.model.domain.enumeration.NotificationType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Notification extends BaseDomain {

	private Long id;
	private String description;
	private Date start;
	private Date finish;
	private Long item;
	private NotificationType type;
	private NotificationStatus status;
	private Long idUser;
	private String nameUser;

	public Notification() {}

	public Notification(JSONObject object) throws Exception {

		this.id = object.getLong("id");

		if (object.getString("description") != null && !"null".equals(object.getString("description"))) {
			this.description = object.getString("description");
		}

		if (object.getString("start") != null && !"null".equals(object.getString("start"))) {
			try {
				// Accepts a numeric epoch in milliseconds. If the value is not a number, getLong
				// throws and the catch below parses it as text instead.
				this.start = new Date(object.getLong("start"));
			} catch (Exception e) {
				// The fallback pattern is a two-digit day, two-digit month and four-digit year, a
				// dash, then hours, minutes and seconds on a 24-hour clock. A string that fits
				// neither form throws ParseException out of the constructor.
				this.start = new SimpleDateFormat("ddMMyyyy-HHmmss").parse(object.getString("start"));
			}
		}

		if (object.getString("finish") != null && !"null".equals(object.getString("finish"))) {
			try {
				this.finish = new Date(object.getLong("finish"));
			} catch (Exception e) {
				this.finish = new SimpleDateFormat("ddMMyyyy-HHmmss").parse(object.getString("finish"));
			}
		} else {
			// A JSON null finish becomes the moment of construction rather than staying null,
			// unlike start, which stays null.
			this.finish = new Date();
		}

		if (object.getString("item") != null && !"null".equals(object.getString("item"))) {
			this.item = object.getLong("item");
		}

		// An unknown enum name from valueOf and a missing type key both land in the catch, which
		// falls back to EXPIRATION_PROGRAM_TRAIN. A JSON null type leaves the field null.
		try {
			if (object.getString("type") != null && !"null".equals(object.getString("type"))) {
				this.type = NotificationType.valueOf(object.getString("type"));
			}
		} catch (Exception e) {
			this.type = NotificationType.EXPIRATION_PROGRAM_TRAIN;
		}

		// There is no catch here, so an unknown status name makes valueOf throw
		// IllegalArgumentException out of the constructor.
		if (object.getString("status") != null && !"null".equals(object.getString("status"))) {
			this.status = NotificationStatus.valueOf(object.getString("status"));
		}

		if (object.getString("idUser") != null && !"null".equals(object.getString("idUser"))) {
			this.idUser = object.getLong("idUser");
		}

		if (object.getString("nameUser") != null && !"null".equals(object.getString("nameUser"))) {
			this.nameUser = object.getString("nameUser");
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = finish;
	}

	public Long getItem() {
		return item;
	}

	public void setItem(Long item) {
		this.item = item;
	}

	public NotificationType getType() {
		return type;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	public NotificationStatus getStatus() {
		return status;
	}

	public void setStatus(NotificationStatus status) {
		this.status = status;
	}

	public Long getIdUser() {
		return idUser;
	}

	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}
}
