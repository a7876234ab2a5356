/*
 * Holds one body part's flexibility result for the left and right sides, parsed from JSON after
 * the base class constructor receives the same object.
 */
package br.com.calnotia.model.domain;

import br.com.calnotia.model.domain.enumeration.FlexibilityEvaluation;

import org.json.JSONObject;

public class FlexibilityPart extends BaseDomain {

	private Long id;
	private String name;
	private FlexibilityEvaluation left;
	private FlexibilityEvaluation right;
	
	public FlexibilityPart() {
	}

	public FlexibilityPart(JSONObject object) throws Exception {
		super(object);
        this.id = object.getLong("id");
        // name is copied raw, so a JSON null becomes the text "null".
        this.name = object.getString("name");
		// A JSON null leaves the side null; any other text must match a FlexibilityEvaluation
		// constant exactly, or valueOf throws IllegalArgumentException.
		if (!"null".equals(object.getString("left")) && object.getString("left") != null) {
			this.left = FlexibilityEvaluation.valueOf(object.getString("left"));
		}
		if (!"null".equals(object.getString("right")) && object.getString("right") != null) {
			this.right = FlexibilityEvaluation.valueOf(object.getString("right"));
		}
	}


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

	public FlexibilityEvaluation getLeft() {
	    return left;
	}

	public void setLeft(FlexibilityEvaluation left) {
	    this.left = left;
	}

	public FlexibilityEvaluation getRight() {
	    return right;
	}

	public void setRight(FlexibilityEvaluation right) {
	    this.right = right;
	}

}
