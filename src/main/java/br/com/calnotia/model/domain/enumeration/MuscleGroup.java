/*
 * Muscle groups; toString swaps most constant names for a Portuguese label with accents and
 * spaces, such as GEMEOS printing PANTURRILHAS (GÊMEOS).
 */
package br.com.calnotia.model.domain.enumeration;

/**
 * Grupos musculares.
 */
public enum MuscleGroup {
	PESCOCO,
	TRAPEZIO,
	COSTAS,
	PEITORAIS,
	ABDOMINAIS,
	OMBROS,
	BICEPS,
	TRICEPS,
	ANTEBRACO,
	GLUTEOS,
	QUADRICEPS,
	BICEPS_FEMURAL,
	ADUTORES,
	ABDUTORES,
	GEMEOS,
	TIBIAL;

	/**
	 * Extenção, todos os nomes em portugues.
	 *
	 * @return nome
	 */
	@Override
	public String toString() {
		// COSTAS, PEITORAIS, ABDOMINAIS, OMBROS and ANTEBRACO have no branch, so they reach
		// super.toString and print their constant name.
		return PESCOCO.equals(this) ? "PESCOÇO" : TRAPEZIO.equals(this) ? "TRAPÉZIO" :
			BICEPS.equals(this) ? "BÍCEPS" : TRICEPS.equals(this) ? "TRÍCEPS" : GLUTEOS.equals(this) ? "GLÚTEOS" :
			QUADRICEPS.equals(this) ? "QUADRÍCEPS" : BICEPS_FEMURAL.equals(this) ? "BÍCEPS FEMURAL" :
			GEMEOS.equals(this) ? "PANTURRILHAS (GÊMEOS)" : ADUTORES.equals(this) ? "ADUTORES" :
			ABDUTORES.equals(this) ? "ABDUTORES" : TIBIAL.equals(this) ? "TIBIAL" : super.toString();
	}
}
