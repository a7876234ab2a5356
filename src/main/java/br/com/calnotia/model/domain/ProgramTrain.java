/*
 * Represents a training program tied to an athlete and a personal trainer, built from a JSON
 * object. The JSON constructor checks each key against the text "null", which org.json yields for
 * JSON null, before converting it. It passes the nested athlete and personalTrainer objects to
 * their own JSON constructors. Every key it reads must be present, because getString throws on a
 * missing key and nothing here catches it. The list of training days is not filled from JSON and
 * stays null until setDaysTrain is called.
 */
package br.com.calnotia.model.domain;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ProgramTrain extends BaseDomain {

	private Long id;

	private Athlete athlete;
	private PersonalTrainer personalTrainer;
	private String name;
	private Date start;
	private Date finish;
	private String obs;
	private String status;
	private String validityType;
	private String goal;
	private String lastDayTrain;
	private Date lastDateTrain;
	private Boolean modelGlobal;
	private Boolean modelEditable;
	/**
	 * Defaults to 10 and keeps that value when the JSON maxExecution is null. Only a non-null JSON
	 * value overrides it.
	 */
	private Long maxExecution = 10L;

	/**
	 * The JSON constructor does not populate this list, so callers attach the days separately.
	 */
	private List<DayTraining> daysTrain;

	public ProgramTrain() {}

	public ProgramTrain(JSONObject object) throws Exception {
		this.id = object.getLong("id");

		// A non-null athlete must be a JSON object, since getJSONObject throws otherwise. The same
		// holds for personalTrainer below.
		if (object.getString("athlete") != null && !"null".equals(object.getString("athlete"))) {
			this.athlete = new Athlete(object.getJSONObject("athlete"));
		}

		if (object.getString("personalTrainer") != null && !"null".equals(object.getString("personalTrainer"))) {
			this.personalTrainer = new PersonalTrainer(object.getJSONObject("personalTrainer"));
		}

		if (object.getString("name") != null && !"null".equals(object.getString("name"))) {
			this.name = object.getString("name");
		}

		// Dates here accept epoch milliseconds only. Unlike Notification and Person there is no
		// text-pattern fallback, so a non-numeric value throws out of the constructor.
		if (object.getString("start") != null && !"null".equals(object.getString("start"))) {
			this.start = new Date(object.getLong("start"));
		}

		if (object.getString("finish") != null && !"null".equals(object.getString("finish"))) {
			this.finish = new Date(object.getLong("finish"));
		}

		if (object.getString("obs") != null && !"null".equals(object.getString("obs"))) {
			this.obs = object.getString("obs");
		}

		if (object.getString("status") != null && !"null".equals(object.getString("status"))) {
			this.status = object.getString("status");
		}

		if (object.getString("validityType") != null && !"null".equals(object.getString("validityType"))) {
			this.validityType = object.getString("validityType");
		}

		if (object.getString("maxExecution") != null && !"null".equals(object.getString("maxExecution"))) {
			this.maxExecution = object.getLong("maxExecution");
		}

		if (object.getString("goal") != null && !"null".equals(object.getString("goal"))) {
			this.goal = object.getString("goal");
		}

		if (object.getString("lastDayTrain") != null && !"null".equals(object.getString("lastDayTrain"))) {
			this.lastDayTrain = object.getString("lastDayTrain");
		}

		if (object.getString("lastDateTrain") != null && !"null".equals(object.getString("lastDateTrain"))) {
			this.lastDateTrain = new Date(object.getLong("lastDateTrain"));
		}

		// versao is read without a try block, so unlike in Person a missing versao key fails the
		// whole constructor.
		if (object.getString("versao") != null && !"null".equals(object.getString("versao"))) {
			setVersao(object.getInt("versao"));
		}

		if (object.getString("modelGlobal") != null && !"null".equals(object.getString("modelGlobal"))) {
			// parseBoolean gives true only for the text true in any letter case. Any other
			// non-null text, such as 1 or yes, yields false rather than an error. The same applies
			// to modelEditable.
			this.modelGlobal = Boolean.parseBoolean(object.getString("modelGlobal"));
		}

		if (object.getString("modelEditable") != null && !"null".equals(object.getString("modelEditable"))) {
			this.modelEditable = Boolean.parseBoolean(object.getString("modelEditable"));
		}

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Athlete getAthlete() {
		return athlete;
	}

	public void setAthlete(Athlete athlete) {
		this.athlete = athlete;
	}

	public PersonalTrainer getPersonalTrainer() {
		return personalTrainer;
	}

	public void setPersonalTrainer(PersonalTrainer personalTrainer) {
		this.personalTrainer = personalTrainer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getLastDayTrain() {
		return lastDayTrain;
	}

	public void setLastDayTrain(String lastDayTrain) {
		this.lastDayTrain = lastDayTrain;
	}

	public Date getLastDateTrain() {
		return lastDateTrain;
	}

	public void setLastDateTrain(Date lastDateTrain) {
		this.lastDateTrain = lastDateTrain;
	}

	public List<DayTraining> getDaysTrain() {
		return daysTrain;
	}

	public void setDaysTrain(List<DayTraining> daysTrain) {
		this.daysTrain = daysTrain;
	}

	public Boolean getModelGlobal() {
		return modelGlobal;
	}

	public void setModelGlobal(Boolean modelGlobal) {
		this.modelGlobal = modelGlobal;
	}

	public Boolean getModelEditable() {
		return modelEditable;
	}

	public void setModelEditable(Boolean modelEditable) {
		this.modelEditable = modelEditable;
	}

	public String getValidityType() {
		return validityType;
	}

	public void setValidityType(String validityType) {
		this.validityType = validityType;
	}

	public Long getMaxExecution() {
		return maxExecution;
	}

	public void setMaxExecution(Long maxExecution) {
		this.maxExecution = maxExecution;
	}
}
