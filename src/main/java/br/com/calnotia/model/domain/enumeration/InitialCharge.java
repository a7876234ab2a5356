package br.com.calnotia.model.domain.enumeration;

/**
 * Carga intensidade inicial para treino de case que seja usado peso ou intensidade correspodente.
 *
 */
public enum InitialCharge {
	NON_CONDITIONED_MEN,
	CONDITIONED_MEN,
	NON_CONDITIONED_WOMEN,
	CONDITIONED_WOMEN;

	/**
	 * Retorna o valor correspondente a cada carga.
	 *
	 * @return carga
	 */
	public double getCharge() {
		// Every constant is matched, so the final else is never reached. CONDITIONED_WOMEN and
		// NON_CONDITIONED_MEN both give 100.
		double charge = 100;
		if (NON_CONDITIONED_MEN.equals(this)) {
			charge = 100;
		} else if (CONDITIONED_MEN.equals(this)) {
			charge = 150;
		} else if (NON_CONDITIONED_WOMEN.equals(this)) {
			charge = 75;
		} else if (CONDITIONED_WOMEN.equals(this)) {
			charge = 100;
		} else {
			charge = 150;
		}

		return charge;
	}

}
