package br.com.calnotia.model.domain.enumeration;

/**
 * Tipo de evento na agenda: Avaliação, troca de treino, dia de treino e outros.
 */
public enum EventType {
	EVALUATION,
	CHANGE_TRAINING,
	TRAINING_DAY,
	OTHERS;

	/**
	 * Extensão, todos os nomes em portugues.
	 *
	 * @return nome
	 */
	@Override
	public String toString() {
		// Portuguese labels; every constant has one, so super.toString() is never reached.
		return EVALUATION.equals(this) ? "Avaliação Física" : CHANGE_TRAINING.equals(this) ? "Troca de treino" :
			TRAINING_DAY.equals(this) ? "Treino" : OTHERS.equals(this) ? "Outros" : super.toString();
	}

	/**
	 * Posição ordenada.
	 *
	 * @return posição
	 */
	public int getPosition() {
		// Position is fixed from 1 to 4 and does not follow ordinal(); 0 is never returned.
		return EVALUATION.equals(this) ? 1 : CHANGE_TRAINING.equals(this) ? 2 : TRAINING_DAY.equals(this) ? 3 : OTHERS.equals(this) ? 4 : 0;
	}

	/**
	 * Cor correspondente.
	 *
	 * @return cor
	 */
	public String getColor() {
		// Hex RGB colors; OTHERS and the fallback share #FF3030.
		return EVALUATION.equals(this) ? "#8CBBFB" : CHANGE_TRAINING.equals(this) ? "#95FF95" :
			TRAINING_DAY.equals(this) ? "#FFFF64" : OTHERS.equals(this) ? "#FF3030" : "#FF3030";
	}

}
