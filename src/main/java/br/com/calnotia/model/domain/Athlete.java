/*
 * Person subtype carrying notification, goal, evaluation and account fields, built empty or from
 * an org.json object after Person's own JSON constructor has run. The JSON constructor handles two
 * kinds of field: four strings whose keys must exist, and six values guarded by try blocks, where
 * a missing key or a bad number leaves them null. Equality is by id alone, and toString shows the
 * inherited name.
 */
package br.com.calnotia.model.domain;

import org.json.JSONObject;

public class Athlete extends Person{
	
	private Long id;
	
	private String personNotificationName;
	
	private String kinship;
	
	private String phoneNotification;
	
	private String ocupation;
	
	private String actualGoal;
	
	private Long actualEvaluationNumber;
	
	/**
	 * status has no JSON key in the constructor, so it stays null unless set.
	 */
	private String status;
	
	private String email;
	
	private Long idUser;
	
	private String externalCode;
	
	public Athlete() {
		super();
	}

	public Athlete(JSONObject object) throws Exception {
		super(object);
		// The empty catch means an absent id key or a non-numeric id leaves id null instead of
		// failing construction.
		try {
			if(!"null".equals(object.getString("id")) && object.getString("id")!=null)
				this.id = object.getLong("id");
		} catch (Exception e) {}
		// These four reads are outside any try: an absent key throws and the Athlete is not built,
		// while a JSON null leaves the field null.
		if(!"null".equals(object.getString("personNotificationName")) && object.getString("personNotificationName")!=null)
			this.personNotificationName = object.getString("personNotificationName");
		if(!"null".equals(object.getString("kinship")) && object.getString("kinship")!=null)
			this.kinship = object.getString("kinship");
		if(!"null".equals(object.getString("phoneNotification")) && object.getString("phoneNotification")!=null)
			this.phoneNotification = object.getString("phoneNotification");
		if(!"null".equals(object.getString("ocupation")) && object.getString("ocupation")!=null)
			this.ocupation = object.getString("ocupation");
		try {
			if(!"null".equals(object.getString("actualGoal")) && object.getString("actualGoal")!=null)
				this.actualGoal = object.getString("actualGoal");
		} catch (Exception e) {}
		try {
			// actualEvaluationNumber and idUser use getLong, so text that is not a number lands in
			// the catch and leaves them null.
			if(!"null".equals(object.getString("actualEvaluationNumber")) && object.getString("actualEvaluationNumber")!=null)
				this.actualEvaluationNumber = object.getLong("actualEvaluationNumber");
		} catch (Exception e) {}
		try {
			if(!"null".equals(object.getString("email")) && object.getString("email")!=null)
				this.email = object.getString("email");
		} catch (Exception e) {}
		try {
			if(!"null".equals(object.getString("idUser")) && object.getString("idUser")!=null)
				this.idUser = object.getLong("idUser");
		} catch (Exception e) {}
		try {
			if(!"null".equals(object.getString("externalCode")) && object.getString("externalCode")!=null)
				this.externalCode = object.getString("externalCode");
		} catch (Exception e) {}
	}
	
	/**
	 * Uses only the inherited getName value.
	 */
	public String toString(){
		return this.getName();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPersonNotificationName() {
		return personNotificationName;
	}

	public void setPersonNotificationName(String personNotificationName) {
		this.personNotificationName = personNotificationName;
	}

	public String getKinship() {
		return kinship;
	}

	public void setKinship(String kinship) {
		this.kinship = kinship;
	}

	public String getPhoneNotification() {
		return phoneNotification;
	}

	public void setPhoneNotification(String phoneNotification) {
		this.phoneNotification = phoneNotification;
	}

	public String getOcupation() {
		return ocupation;
	}

	public void setOcupation(String ocupation) {
		this.ocupation = ocupation;
	}
	
	/**
	 * Two athletes are equal only when this id is non-null and equals the other's id. With a null
	 * id the result is false even for the same instance, so two fresh Athlete() objects are never
	 * equal.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if ((obj!=null) && (obj instanceof Athlete)){
			Athlete other = (Athlete) obj;
			if ((id!=null) && (id.equals(other.getId())))
					result = true;
		}
		return result;
	}

	public String getActualGoal() {
		return actualGoal;
	}

	public void setActualGoal(String actualGoal) {
		this.actualGoal = actualGoal;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getActualEvaluationNumber() {
		return actualEvaluationNumber;
	}

	public void setActualEvaluationNumber(Long actualEvaluationNumber) {
		this.actualEvaluationNumber = actualEvaluationNumber;
	}

	public Long getIdUser() {
		return idUser;
	}

	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}

	public String getExternalCode() {
		return externalCode;
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}

	
	

}
