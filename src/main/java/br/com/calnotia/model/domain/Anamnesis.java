/*
 * Record whose JSON constructor reads id, goal and obs directly. It reads two description strings,
 * the isActive text and seven Boolean flags only when they are not JSON null. It turns the
 * groupAnswers array into AnamnesisGroupAnswer objects with Gson, so nested group answers and
 * their answers follow Gson's field-name mapping instead of these getString checks.
 */
package br.com.calnotia.model.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Anamnesis extends BaseDomain{
	
	private Long id;
	private String goal;
	private String drogsDescrition;
	private String familiarAidDescrition;
	private String obs;
	/**
	 * Kept as text, not Boolean; the constructor copies whatever string the JSON holds.
	 */
	private String isActive;
	private Boolean heartProblem;
	private Boolean chestPainInActive;
	private Boolean chestPainInMoth;
	private Boolean faint;
	private Boolean problemAgravateInActive;
	private Boolean doUsePressMedical;
	private Boolean haveImpeditionsToActive;
	/**
	 * Stays null when the JSON value is null; otherwise it holds one entry per array element in
	 * array order, and is empty for an empty array.
	 */
	private List<AnamnesisGroupAnswer> groupAnswers;
	
	
	
	public Anamnesis() {
		super();
	}

	public Anamnesis(JSONObject object) throws Exception {
		// super reads versao first, so a missing versao key aborts before any field here is set.
		super(object);
		
		// id, goal and obs skip the "null" text check, so a missing key, or a non-numeric id,
		// throws from the constructor.
		this.id = object.getLong("id");
		this.goal = object.getString("goal");
		this.obs = object.getString("obs");
		// Each optional key must still exist, since getString throws on an absent key. A JSON null
		// leaves the field null, not defaulted, unlike the 0.0 defaults in AerobicCicle.
		if(!"null".equals(object.getString("isActive")) && object.getString("isActive")!=null)
			this.isActive = object.getString("isActive");
		if(!"null".equals(object.getString("drogsDescrition")) && object.getString("drogsDescrition")!=null)
			this.drogsDescrition = object.getString("drogsDescrition");
		if(!"null".equals(object.getString("familiarAidDescrition")) && object.getString("familiarAidDescrition")!=null)
			this.familiarAidDescrition = object.getString("familiarAidDescrition");
		if(!"null".equals(object.getString("heartProblem")) && object.getString("heartProblem")!=null)
			this.heartProblem = object.getBoolean("heartProblem");
		if(!"null".equals(object.getString("chestPainInActive")) && object.getString("chestPainInActive")!=null)
			this.chestPainInActive = object.getBoolean("chestPainInActive");
		if(!"null".equals(object.getString("chestPainInMoth")) && object.getString("chestPainInMoth")!=null)
			this.chestPainInMoth = object.getBoolean("chestPainInMoth");
		if(!"null".equals(object.getString("faint")) && object.getString("faint")!=null)
			this.faint = object.getBoolean("faint");
		if(!"null".equals(object.getString("problemAgravateInActive")) && object.getString("problemAgravateInActive")!=null)
			this.problemAgravateInActive = object.getBoolean("problemAgravateInActive");
		if(!"null".equals(object.getString("doUsePressMedical")) && object.getString("doUsePressMedical")!=null)
			this.doUsePressMedical = object.getBoolean("doUsePressMedical");
		if(!"null".equals(object.getString("haveImpeditionsToActive")) && object.getString("haveImpeditionsToActive")!=null)
			this.haveImpeditionsToActive = object.getBoolean("haveImpeditionsToActive");
		
		if(!"null".equals(object.getString("groupAnswers")) && object.getString("groupAnswers")!=null){
			this.groupAnswers = new ArrayList<AnamnesisGroupAnswer>();
			// getJSONArray throws if the non-null value is not an array, for example an object or
			// a number.
			JSONArray jsonGroupAnswers = object.getJSONArray("groupAnswers");
			for (int i = 0; i < jsonGroupAnswers.length(); i++) {
				JSONObject json  = jsonGroupAnswers.getJSONObject(i);
				// A new Gson is built for each element. Its Date deserializer applies to every
				// Date field inside the element, nested answers included, and reads it as epoch
				// milliseconds, so 1500 becomes 1.5 seconds after the epoch. A date sent as
				// non-numeric text makes getAsLong throw.
				Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				        return new Date(json.getAsJsonPrimitive().getAsLong());
				    }
				}).create();
				// Gson fills fields by their Java names and bypasses the setters, so JSON keys
				// must match field names such as answes exactly.
				this.groupAnswers.add(gson.fromJson(json.toString(), AnamnesisGroupAnswer.class));
			}
			
		}
		
	}
	
	
	
	public String getFamiliarAidDescrition() {
		return familiarAidDescrition;
	}

	public void setFamiliarAidDescrition(String familiarAidDescrition) {
		this.familiarAidDescrition = familiarAidDescrition;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getGoal() {
		return goal;
	}
	public void setGoal(String goal) {
		this.goal = goal;
	}
	public String getDrogsDescrition() {
		return drogsDescrition;
	}
	public void setDrogsDescrition(String drogsDescrition) {
		this.drogsDescrition = drogsDescrition;
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}

	public Boolean getHeartProblem() {
		return heartProblem;
	}

	public void setHeartProblem(Boolean heartProblem) {
		this.heartProblem = heartProblem;
	}

	public Boolean getChestPainInActive() {
		return chestPainInActive;
	}

	public void setChestPainInActive(Boolean chestPainInActive) {
		this.chestPainInActive = chestPainInActive;
	}

	public Boolean getChestPainInMoth() {
		return chestPainInMoth;
	}

	public void setChestPainInMoth(Boolean chestPainInMoth) {
		this.chestPainInMoth = chestPainInMoth;
	}

	public Boolean getFaint() {
		return faint;
	}

	public void setFaint(Boolean faint) {
		this.faint = faint;
	}

	public Boolean getProblemAgravateInActive() {
		return problemAgravateInActive;
	}

	public void setProblemAgravateInActive(Boolean problemAgravateInActive) {
		this.problemAgravateInActive = problemAgravateInActive;
	}

	public Boolean getDoUsePressMedical() {
		return doUsePressMedical;
	}

	public void setDoUsePressMedical(Boolean doUsePressMedical) {
		this.doUsePressMedical = doUsePressMedical;
	}

	public Boolean getHaveImpeditionsToActive() {
		return haveImpeditionsToActive;
	}

	public void setHaveImpeditionsToActive(Boolean haveImpeditionsToActive) {
		this.haveImpeditionsToActive = haveImpeditionsToActive;
	}

	public List<AnamnesisGroupAnswer> getGroupAnswers() {
		return groupAnswers;
	}

	public void setGroupAnswers(List<AnamnesisGroupAnswer> groupAnswers) {
		this.groupAnswers = groupAnswers;
	}
	
	
	

}
