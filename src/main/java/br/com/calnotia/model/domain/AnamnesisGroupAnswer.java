/*
 * Data holder grouping a list of answers with a question group, an Anamnesis and an ordering
 * number. Anamnesis builds instances from JSON with Gson, which writes the fields directly by
 * name.
 */
package br.com.calnotia.model.domain;

import java.util.List;

public class AnamnesisGroupAnswer extends BaseDomain{
	
	private Long id;
	/**
	 * Gson reads this from a JSON key spelled answes, so renaming the field changes the expected
	 * key.
	 */
	private List<AnamnesisAnswer> answes;
	private AnamnesisQuestionGroup group;
	private Anamnesis anamnesis;
	private Long groupOrder;
	
	public Long getGroupOrder() {
		return groupOrder;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Anamnesis getAnamnesis() {
		return anamnesis;
	}

	public void setAnamnesis(Anamnesis anamnesis) {
		this.anamnesis = anamnesis;
	}

	public List<AnamnesisAnswer> getAnswes() {
		return answes;
	}
	public void setAnswes(List<AnamnesisAnswer> answes) {
		this.answes = answes;
	}
	public AnamnesisQuestionGroup getGroup() {
		return group;
	}
	public void setGroup(AnamnesisQuestionGroup group) {
		this.group = group;
	}

	public void setGroupOrder(Long groupOrder) {
		this.groupOrder = groupOrder;
	}
	
	
}
