package br.com.calnotia.model.domain.enumeration;

/**
 * Descreve os tipos possíveis de avaliação da flexbilidade em um teste motriz como o Sentar e Alcançar.
 */
public enum FlexibilityEvaluation {
	/**
	 * Ordered from no shortening to severe shortening.
	 */
	NAO_ENCURTAMENTO, // Sem encurtamento
	LEVE, // Encurtamento leve
	MODERADO, // Encurtamento moderado
	SEVERO; // Encurtamento severo
}
