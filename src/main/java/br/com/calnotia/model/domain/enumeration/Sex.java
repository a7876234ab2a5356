package br.com.calnotia.model.domain.enumeration;

/**
 * Sexos, feminino ou masculino.
 */
public enum Sex {
	FEMALE,
	MALE;

	/**
	 * Extensão, nome em portugues.
	 *
	 * @return nome
	 */
	@Override
	public String toString() {
		// Portuguese label; name() still gives FEMALE or MALE.
		return equals(FEMALE) ? "Feminino" : equals(MALE) ? "Masculino" : "";
	}

}
