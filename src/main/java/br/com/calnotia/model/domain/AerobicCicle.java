/*
 * Data holder for an id, a stage number and five decimal readings. It is filled by setters or from
 * an org.json object, whose parsing starts with the versao field in BaseDomain.
 */
package br.com.calnotia.model.domain;

import org.json.JSONObject;

public class AerobicCicle extends BaseDomain{
	
	private Long id;
	private Long stage;
	private Double duration;
	private Double cardiacFrequency;
	private Double bloodPressure;
	private Double speed;
	private Double inclination;
	
	public AerobicCicle() {
		super();
	}

	public AerobicCicle(JSONObject object) throws Exception {
		super(object);
		
		// id, stage, duration and cardiacFrequency have no guard: a missing key or a non-numeric
		// value makes getLong or getDouble throw, and construction fails.
		this.id = object.getLong("id");
		this.stage = object.getLong("stage");
		this.duration = object.getDouble("duration");
		this.cardiacFrequency = object.getDouble("cardiacFrequency");
		// The check relies on getString rendering a JSON null as the text "null", as Android's
		// org.json does, so the three optional readings fall back to 0.0. The key itself must
		// still be present, because getString throws on an absent key.
		if(!"null".equals(object.getString("bloodPressure")) && object.getString("bloodPressure")!=null)
			this.bloodPressure = object.getDouble("bloodPressure");
		else
			this.bloodPressure = 0.0;
		if(!"null".equals(object.getString("speed")) && object.getString("speed")!=null)
			this.speed = object.getDouble("speed");
		else
			this.speed = 0.0;
		if(!"null".equals(object.getString("inclination")) && object.getString("inclination")!=null)
			this.inclination = object.getDouble("inclination");
		else
			this.inclination = 0.0;
	}
	
	
	
	
	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public Long getStage() {
		return stage;
	}


	public void setStage(Long stage) {
		this.stage = stage;
	}


	public Double getDuration() {
		return duration;
	}


	public void setDuration(Double duration) {
		this.duration = duration;
	}


	public Double getCardiacFrequency() {
		return cardiacFrequency;
	}


	public void setCardiacFrequency(Double cardiacFrequency) {
		this.cardiacFrequency = cardiacFrequency;
	}


	public Double getBloodPressure() {
		return bloodPressure;
	}


	public void setBloodPressure(Double bloodPressure) {
		this.bloodPressure = bloodPressure;
	}


	public Double getInclination() {
		return inclination;
	}


	public void setInclination(Double inclination) {
		this.inclination = inclination;
	}


	public Double getSpeed() {
		return speed;
	}


	public void setSpeed(Double speed) {
		this.speed = speed;
	}


	
	
}
