/*
 * Data holder for one answer: a text value, a date value, an ordering number, and links to a
 * question and to an AnamnesisGroupAnswer. It has only the implicit constructor, so it is filled
 * through setters or Gson reflection.
 */
package br.com.calnotia.model.domain;

import java.util.Date;

public class AnamnesisAnswer extends BaseDomain{
	
	private Long id;
	private String value;
	private AnamnesisQuestion question;
	private AnamnesisGroupAnswer groupAnswer;
	/**
	 * When parsed inside Anamnesis, this is decoded from a number of epoch milliseconds.
	 */
	private Date dateValue;
	private Long questionOrder;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public AnamnesisQuestion getQuestion() {
		return question;
	}
	public void setQuestion(AnamnesisQuestion question) {
		this.question = question;
	}
	public AnamnesisGroupAnswer getGroupAnswer() {
		return groupAnswer;
	}
	public void setGroupAnswer(AnamnesisGroupAnswer groupAnswer) {
		this.groupAnswer = groupAnswer;
	}
	public Date getDateValue() {
		return dateValue;
	}
	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}
	public Long getQuestionOrder() {
		return questionOrder;
	}
	public void setQuestionOrder(Long questionOrder) {
		this.questionOrder = questionOrder;
	}
	
	

}
