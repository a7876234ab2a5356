package br.com.calnotia.model.exceptions;

/**
 * Exceção levantada pela aplicação.
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	/**
	 * Android string resource id; null when the String constructor was used.
	 */
	private Integer androidMessage;

	/**
	 * @param message recurso de string do android.
	 */
	public AppException(final Integer message) {
		// No super message is set here, so getMessage() returns null on this path.
		androidMessage = message;
	}

	/**
	 * @param message mensagem para usuário.
	 */
	public AppException(final String message) {
		super(message);
	}

	/**
	 * null se for definida uma mensagem normal, ou seja, não recurso.
	 *
	 * @return recurso string do android.
	 */
	public Integer getAndroidMessage() {
		return androidMessage;
	}

	/**
	 * @param androidMessage recurso string do android.
	 */
	public void setAndroidMessage(final Integer androidMessage) {
		this.androidMessage = androidMessage;
	}

}
