package br.com.calnotia.model.domain.enumeration;

/**
 * Descreve os protocolos para cicloergometro.
 */
public enum CicleProtocol {
	ASTRAND_5,
	BRUCE;

	/**
	 * Velocidade de cada estágio, em km/h.
	 *
	 * @param stage estagio
	 * @return velocidade em km/h
	 */
	public static double speedTable(final int stage) {
		// Valid stages are 1 to 6; any other stage gives 0. Stage 3 gives 5.47 km/h.
		double speed = 0;
		switch (stage) {
			case 1:
				speed = 2.74;
				break;
			case 2:
				speed = 4.02;
				break;
			case 3:
				speed = 5.47;
				break;
			case 4:
				speed = 6.76;
				break;
			case 5:
				speed = 8.05;
				break;
			case 6:
				speed = 8.85;
				break;
			default:
				break;
		}

		return speed;
	}

	/**
	 * Inclinação do estágio, em percente(%).
	 *
	 * @param stage estagio
	 * @return porcentagem
	 */
	public static double inclinationTable(final int stage) {
		// Rises two points per stage from 10%, so stage 3 is 14%; outside 1 to 6 gives 0.
		double inclination = 0;
		switch (stage) {
			case 1:
				inclination = 10;
				break;
			case 2:
				inclination = 12;
				break;
			case 3:
				inclination = 14;
				break;
			case 4:
				inclination = 16;
				break;
			case 5:
				inclination = 18;
				break;
			case 6:
				inclination = 20;
				break;
			default:
				break;
		}
		return inclination;
	}

}
