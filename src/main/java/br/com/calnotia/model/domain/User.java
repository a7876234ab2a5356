/*
 * Holds a system user's login data, role objects and flags, and builds them from a JSON object.
 * Most keys are read inside their own try blocks, so a missing or malformed id, email, token,
 * status, parameters or codigoExterno is ignored and the field keeps its default. The role lookup
 * is stricter: the personalTrainer key must be present, and athlete is read only when
 * personalTrainer is JSON null, so at most one of the two is set. Password, academy and
 * fotoAlterada are not read from JSON.
 */
package br.com.calnotia.model.domain;

import org.json.JSONObject;

/**
 * Define o usuario do sistema, o mesmo pode ser um personal ou um atleta
 */
public class User extends BaseDomain {
	private Long id;
	private String email;
	private String password;
	private Athlete athlete;
	private boolean fotoAlterada = false;
	private PersonalTrainer personalTrainer;
	private Boolean standAlone = false;
	private String token;
	/**
	 * Starts empty rather than null, and stays empty when the JSON value is null or missing.
	 */
	private String parameters = "";
	private String status;

	private boolean alterado = false;
	private String codigoExterno;

	public User() {}

	private Academy academy;

	public User(Long id) {
		this.id = id;
	}

	public User(JSONObject object) throws Exception {
		try {
			if (object.getString("id") != null && !"null".equals(object.getString("id"))) {
				this.id = object.getLong("id");
			}
		} catch (Exception ignored) {}

		try {
			if (object.getString("email") != null && !"null".equals(object.getString("email"))) {
				this.email = object.getString("email");
			}
		} catch (Exception ignored) {}

		try {
			if (object.getString("token") != null && !"null".equals(object.getString("token"))) {
				this.token = object.getString("token");
			}
		} catch (Exception ignored) {}

		// getString and getJSONObject sit outside any try here. A missing personalTrainer key
		// aborts construction, and so does a missing athlete key when personalTrainer is null.
		if (!"null".equals(object.getString("personalTrainer")) && object.getJSONObject("personalTrainer") != null) {
			this.personalTrainer = new PersonalTrainer(object.getJSONObject("personalTrainer"));
		} else if (!"null".equals(object.getString("athlete")) && object.getJSONObject("athlete") != null) {
			this.athlete = new Athlete(object.getJSONObject("athlete"));
		}
		// A failure to read standAlone prints the stack trace and resets the flag to false. A JSON
		// null skips the read and keeps the false default.
		try {
			if (!"null".equals(object.getString("standAlone")))
				this.standAlone = object.getBoolean("standAlone");
		} catch (Exception e) {
			e.printStackTrace();
			this.standAlone = false;
		}
		try {
			if (!"null".equals(object.getString("status")))
				this.status = object.getString("status");
		} catch (Exception ignored) {}

		try {
			if (object.getString("parameters") != null && !"null".equals(object.getString("parameters"))) {
				this.parameters = object.getString("parameters");
			}
		} catch (Exception ignored) {}
		// Follows the same policy as standAlone: a failed read is printed and the flag falls back
		// to false.
		try {
			if (!"null".equals(object.getString("alterado")))
				this.alterado = object.getBoolean("alterado");
		} catch (Exception e) {
			e.printStackTrace();
			this.alterado = false;
		}

		try {
			if (object.getString("codigoExterno") != null && !"null".equals(object.getString("codigoExterno"))) {
				this.codigoExterno = object.getString("codigoExterno");
			}
		} catch (Exception ignored) {}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String senha) {
		this.password = senha;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Athlete getAthlete() {
		return athlete;
	}

	public void setAthlete(Athlete athlete) {
		this.athlete = athlete;
	}

	public PersonalTrainer getPersonalTrainer() {
		return personalTrainer;
	}

	public void setPersonalTrainer(PersonalTrainer personalTrainer) {
		this.personalTrainer = personalTrainer;
	}

	public boolean isFotoAlterada() {
		return fotoAlterada;
	}

	public void setFotoAlterada(boolean fotoAlterada) {
		this.fotoAlterada = fotoAlterada;
	}

	/**
	 * Returns the same field as getStandAlone, which may be null after setStandAlone(null).
	 */
	public Boolean isStandAlone() {
		return standAlone;
	}

	public void setStandAlone(Boolean standAlone) {
		this.standAlone = standAlone;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isAlterado() {
		return alterado;
	}

	public void setAlterado(boolean alterado) {
		this.alterado = alterado;
	}

	public Boolean getStandAlone() {
		return standAlone;
	}

	public Academy getAcademy() {
		return academy;
	}

	public void setAcademy(Academy academy) {
		this.academy = academy;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}
}
