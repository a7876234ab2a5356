/*
 * Stores one muscle group used by an exercise together with a usage percentage, and builds itself
 * from a JSON object. The id, muscleGroup, percentualUse, name and versao keys must all be
 * present.
 */
package br.com.calnotia.model.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class UsedMusclesExercise extends BaseDomain {

	private Long id;
	private String muscleGroup;
	private Double percentualUse;
	private String name;

	public UsedMusclesExercise() {}

	public UsedMusclesExercise(JSONObject object) throws JSONException {
		this.id = object.getLong("id");
		// The value is copied without the null check the other fields get, so a JSON null arrives
		// as the text "null".
		this.muscleGroup = object.getString("muscleGroup");

		if (!"null".equals(object.getString("percentualUse")))
			this.percentualUse = object.getDouble("percentualUse");
		if (!"null".equals(object.getString("name")))
			this.name = object.getString("name");

		if (object.getString("versao") != null && !"null".equals(object.getString("versao")))
			setVersao(object.getInt("versao"));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMuscleGroup() {
		return muscleGroup;
	}

	public void setMuscleGroup(String muscleGroup) {
		this.muscleGroup = muscleGroup;
	}

	public Double getPercentualUse() {
		return percentualUse;
	}

	public void setPercentualUse(Double percentualUse) {
		this.percentualUse = percentualUse;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
