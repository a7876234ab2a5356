package br.com.calnotia.model.domain.enumeration;

/**
 * Tipos sanguíneos humanos: A+, B+, AB+, O+, A-, B-, AB-, O-.
 */
public enum BloodType {
	/**
	 * toString gives the symbol, e.g. A_POSITIVE prints "A+"; name() still gives the constant
	 * name.
	 */
	A_POSITIVE,
	B_POSITIVE,
	AB_POSITIVE,
	O_POSITIVE,
	A_NEGATIVE,
	B_NEGATIVE,
	AB_NEGATIVE,
	O_NEGATIVE;

	@Override
	public String toString() {
		return equals(A_POSITIVE) ? "A+" : equals(B_POSITIVE) ? "B+" : equals(AB_POSITIVE) ? "AB+" : equals(O_POSITIVE) ? "O+" :
			equals(A_NEGATIVE) ? "A-" : equals(B_NEGATIVE) ? "B-" : equals(AB_NEGATIVE) ? "AB-" : equals(O_NEGATIVE) ? "O-" : "";
	}

}
