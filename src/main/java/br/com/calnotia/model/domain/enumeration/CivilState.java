/*
 * Lists marital states; toString gives each a Portuguese label, MARRIED printing Casado.
 */
package br.com.calnotia.model.domain.enumeration;

/**
 * Estado civil.
 */
public enum CivilState {
	MARRIED,
	SINGLE,
	OTHER;

	@Override
	public String toString() {
		return equals(MARRIED) ? "Casado" : equals(SINGLE) ? "Solteiro" : equals(OTHER) ? "Outro" : "";
	}

}
