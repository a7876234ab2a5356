package br.com.calnotia.model.domain.enumeration;

/**
 * Status de estado da avaliação, em progresso ou completo.
 */
public enum BodyStateStatus {
	/**
	 * Only two states: in progress or completed.
	 */
	IN_PROGRESS,
	COMPLETED;

}
