/*
 * Sends exercise saves and removals to a remote REST service and turns each JSON reply into a
 * message string or an AppException. One shared instance comes from getInstanceBO, which sets the
 * given Context on it at every call. Both operations first check connectivity with
 * verificaConexao, then use the inherited post or get helper.
 */
package br.com.calnotia.model.business.training;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.business.BaseBOImpl;
import br.com.calnotia.model.business.ParametersServiceTO;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.exceptions.AppException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ExerciseBOImp extends BaseBOImpl implements ExerciseBO, BaseBO {

	/**
	 * Shared by all callers of getInstanceBO and created on the first call.
	 */
	protected static BaseBO instance;

	private ExerciseBOImp(){
	}

	public static BaseBO getInstanceBO(Context context) {

		if (instance == null) {
			instance = new ExerciseBOImp();
		}

		((BaseBOImpl) instance).setContext(context);

		return instance;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String save(String token, Exercise exercise) throws Exception {
		if (!verificaConexao()) {
			throw new AppException(R.string.msg_sem_internet);
		}

		ParametersServiceTO param = new ParametersServiceTO(token, exercise);

		// serializeNulls writes null fields of the Exercise too, and dates use the ddMMyyyy-HHmmss
		// pattern.
		Gson gson = new GsonBuilder().serializeNulls()
				.setDateFormat("ddMMyyyy-HHmmss").create();

		String jsonSend = gson.toJson(param);

		String resposta = post("http://www.sample-host.example/restful-services/exercise/save", jsonSend);

		JSONObject response = new JSONObject(resposta);

		// The status is upper-cased first, so "Error" or "unauthorized" in any case raises the
		// exception; any other status returns the message.
		if (response.getString("status").toUpperCase().contains("ERROR")
				|| response.getString("status").toUpperCase()
						.contains("UNAUTHORIZED")) {
			throw new AppException(response.getString("message"));
		}
		return response.getString("message");
	}

	@Override
	public String remove(String token, Exercise exercise) throws Exception {

		if (!verificaConexao()) {
			throw new AppException(R.string.msg_sem_internet);
		}

		String resposta = get("http://www.sample-host.example/restful-services/exercise/remove?token=" + token
				+ "&idExercise=" + exercise.getId());

		// A null or empty reply, or a status matching none of the checks below, yields an empty
		// string; these status checks are case-sensitive, unlike in save.
		if (resposta != null && !"".equals(resposta)) {
			JSONObject response = new JSONObject(resposta);

			if (response.getString("status").contains("OK")) {
				return response.getString("message");
			}
			if (response.getString("status").contains("Unauthorized")
					|| response.getString("status").contains("ERROR")) {
				throw new AppException(response.getString("message"));
			}
		}
		return "";
	}
}
