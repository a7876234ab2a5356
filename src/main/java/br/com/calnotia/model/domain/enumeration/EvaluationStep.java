/*
 * Four evaluation stages; ordinals follow declaration order, ANAMNESIS being zero.
 */
package br.com.calnotia.model.domain.enumeration;

/**
 * Etapas da avaliação.
 */
public enum EvaluationStep {
	ANAMNESIS,
	BODY_COMPOSITION,
	CARDIORRESPIRATORY,
	FLEXIBILITY

}
