/*
 * Exercise categories, each mapped by getName to an uppercase Portuguese label.
 */
package br.com.calnotia.model.domain.enumeration;

public enum ExerciseType {
	AEROBIC,
	ELONGATION,
	BODYBUILDER,
	FUNCTIONAL;

	public String getName() {
		return equals(AEROBIC) ? "AERÓBICO" : equals(ELONGATION) ? "ALONGAMENTO" :
			equals(BODYBUILDER) ? "MUSCULAÇÃO" : equals(FUNCTIONAL) ? "FUNCIONAL" : null;
	}

}
