package br.com.calnotia.model.domain.enumeration;

/**
 * Variações para método de documentação do treino.
 */
public enum Variations {
	MAX_MIN_REPS,
	MAX_MIN_WEIGHT,
	MAX_MIN_REPS_WEIGHT,
	VARIED_REPS,
	VARIED_WEIGHT,
	VARIED_REPS_WEIGHT;

	/**
	 * Extenção, todos os nomes em portugues.
	 *
	 * @return nome
	 */
	@Override
	public String toString() {
		// Portuguese labels, e.g. VARIED_REPS_WEIGHT prints "Variada - Rep e Carga"; the empty
		// fallback is never reached.
		return equals(MAX_MIN_REPS) ? "Max e Min - Rep" : equals(MAX_MIN_WEIGHT) ? "Max e Min - Carga" :
			equals(MAX_MIN_REPS_WEIGHT) ? "Max e Min - Rep e Carga" : equals(VARIED_REPS) ? "Variada - Rep" :
			equals(VARIED_WEIGHT) ? "Variada - Carga" : equals(VARIED_REPS_WEIGHT) ? "Variada - Rep e Carga" : "";
	}

}
