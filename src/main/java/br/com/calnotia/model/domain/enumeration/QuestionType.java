package br.com.calnotia.model.domain.enumeration;

/**
 * Tipo de resposta para uma questão de anamnese.
 * <p/>
 * Área de texto = TextArea, Data = Date, Decimal = Double, Numerico = Inteiro, Sim ou não = Boolean, Texto = String.
 */
public enum QuestionType {
	/**
	 * Each constant fixes the answer's value type, as mapped in the class comment.
	 */
	AREA_TEXTO,
	DATA,
	DECIMAL,
	NUMERICO,
	SIM_NAO,
	TEXTO;

}
