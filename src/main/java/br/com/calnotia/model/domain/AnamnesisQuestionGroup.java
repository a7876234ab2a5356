/*
 * Data holder for a named, ordered group of questions with a column count, print and removed
 * flags, and a configuration object. It reaches JSON parsing through the group field of
 * AnamnesisGroupAnswer.
 */
package br.com.calnotia.model.domain;

import java.util.List;

public class AnamnesisQuestionGroup extends BaseDomain{
	
	private Long id;
	private String name;
	private Long order;
	private List<AnamnesisQuestion> questions;
	/**
	 * These defaults apply whenever the no-argument constructor runs, which Gson uses, so a JSON
	 * element without print or removed keeps TRUE and FALSE.
	 */
	private Boolean print = Boolean.TRUE;
	private Boolean removed = Boolean.FALSE;
	private Long columns;
	private BodyStateConfiguration configuration;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getOrder() {
		return order;
	}
	public void setOrder(Long order) {
		this.order = order;
	}
	public List<AnamnesisQuestion> getQuestions() {
		return questions;
	}
	public void setQuestions(List<AnamnesisQuestion> questions) {
		this.questions = questions;
	}
	public Boolean getPrint() {
		return print;
	}
	public void setPrint(Boolean print) {
		this.print = print;
	}
	public Boolean getRemoved() {
		return removed;
	}
	public void setRemoved(Boolean removed) {
		this.removed = removed;
	}
	public Long getColumns() {
		return columns;
	}
	public void setColumns(Long columns) {
		this.columns = columns;
	}
	
	public BodyStateConfiguration getConfiguration() {
		return configuration;
	}
	public void setConfiguration(BodyStateConfiguration configuration) {
		this.configuration = configuration;
	}

	
	
}
