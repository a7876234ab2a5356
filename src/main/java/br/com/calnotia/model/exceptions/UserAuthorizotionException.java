package br.com.calnotia.model.exceptions;

/**
 * Exceção levantada pela aplicação ao usuário.
 */
@SuppressWarnings("serial")
public class UserAuthorizotionException extends AppException {

	/**
	 * @param message recurso de string do android.
	 */
	public UserAuthorizotionException(final Integer message) {
		// Keeps both AppException paths: a resource id here, a plain text message below.
		super(message);
	}

	/**
	 * @param message mensagem para usuário.
	 */
	public UserAuthorizotionException(final String message) {
		super(message);
	}

}
