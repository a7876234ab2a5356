package br.com.calnotia.model.domain.enumeration;

/**
 * Sete dobras, três dobras ou estimado, respectivamente. Usado no calculo da adiposidade corporal.
 */
public enum AdpometerMethod {
	/**
	 * Order matches the class comment: seven folds, three folds, then estimated.
	 */
	POLLOCK_7,
	POLLOCK_3,
	PREDICTION;

}
