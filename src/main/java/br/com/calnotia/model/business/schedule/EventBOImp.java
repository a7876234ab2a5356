/*
 * Handles schedule events against the REST server. Each method checks connectivity, then sends a
 * GET with the token in the query string, or a POST of a Gson-serialized ParametersServiceTO. It
 * reads the reply's "status" and "message". Read methods return Event objects built from the
 * "object" payload, or null when the reply is empty or has an unrecognized status. Save and remove
 * return the server's message.
 */
package br.com.calnotia.model.business.schedule;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.business.BaseBOImpl;
import br.com.calnotia.model.business.ParametersServiceTO;
import br.com.calnotia.model.domain.Event;
import br.com.calnotia.model.exceptions.AppException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class EventBOImp extends BaseBOImpl implements EventBO, BaseBO {

    /**
     * Kept separate from the inherited static instance, so this singleton cannot be filled by
     * another BaseBOImpl subclass.
     */
    private static EventBO instanceBo;

    private EventBOImp() {

    }

    /**
     * Creates the instance lazily and replaces its context on every call.
     */
    public static BaseBO getInstance(Context context) {
        if (instanceBo == null) {
            instanceBo = new EventBOImp();
        }
        ((BaseBOImpl) instanceBo).setContext(context);
        return instanceBo;
    }

    @Override
    public List<Event> getEventListOfMonth(final String token, Date date, Integer inicioAgenda, Integer fimAgenda) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        // The date is formatted with the inherited sdfJson pattern. The token and the two Integers
        // are concatenated as they are, so a null Integer is sent as the text "null".
        String resposta = this.get("http://www.app-server.example/restful-services/schedule/getEventListOfDay?token=" + token + "&date=" + sdfJson.format(date)
                + "&init=" + inicioAgenda + "&finish=" + fimAgenda);

        if (resposta != null && !"".equals(resposta)) {
            JSONObject response = new JSONObject(resposta);
            if (response.getString("status").contains("OK")) {
                JSONArray events = response.getJSONArray("object");
                List<Event> list = new ArrayList<Event>();
                // Each element of the "object" array becomes one Event, in the order the server
                // sent them.
                for (int i = 0; i < events.length(); i++) {
                    JSONObject eventJSON = events.getJSONObject(i);
                    list.add(new Event(eventJSON));
                }
                return list;
            } else if (response.getString("status").contains("Unauthorized")) {
                throw new AppException(response.getString("message"));
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public Event getFullEvent(final String token, final String idEvent) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        String resposta = this.get("http://www.app-server.example/restful-services/schedule/getFullEvent?token=" + token + "&event=" + idEvent);

        if (resposta != null && !"".equals(resposta)) {
            JSONObject response = new JSONObject(resposta);
            // Same status handling as the list call: OK builds one Event from "object",
            // Unauthorized throws, and anything else returns null.
            if (response.getString("status").contains("OK")) {
                JSONObject json = response.getJSONObject("object");
                return new Event(json);
            } else if (response.getString("status").contains("Unauthorized")) {
                throw new AppException(response.getString("message"));
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public String saveEvent(final String token, final Event event) throws Exception {

        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        // The token travels inside the POST body together with the event. Gson writes nulls
        // explicitly and formats dates with the ddMMyyyy-HHmmss pattern.
        ParametersServiceTO param = new ParametersServiceTO(token, event);

        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();
        String jsonSend = gson.toJson(param);

        String result = null;

        String resposta = this.post("http://www.app-server.example/restful-services/schedule/saveEvent", jsonSend);
        JSONObject response = new JSONObject(resposta);
        // A status containing ERROR or UNAUTHORIZED in any case throws the server message; any
        // other status returns that message as the result.
        if (response.getString("status").toUpperCase().contains("ERROR")
                || response.getString("status").toUpperCase().contains("Unauthorized".toUpperCase())) {
            throw new AppException(response.getString("message"));
        } else {
            result = response.getString("message");
        }
        return result;
    }

    @Override
    public String removeEvent(final String token, final Event event) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        String result = null;

        // The event must not be null, because its id is read to build the query string.
        final String resposta = this.get("http://www.app-server.example/restful-services/schedule/removeEvent?token=" + token + "&idEvent=" + event.getId());

        if (resposta != null && !"".equals(resposta)) {
            JSONObject response = new JSONObject(resposta);
            // An OK status and any unrecognized status both return the message. Only a status
            // containing "Unauthorized" or "ERROR" (case-sensitive here) throws. An empty reply
            // returns null.
            if (response.getString("status").contains("OK")) {
                result = response.getString("message");
            } else if (response.getString("status").contains("Unauthorized")
                    || response.getString("status").contains("ERROR")) {
                throw new AppException(response.getString("message"));
            } else {
                result = response.getString("message");
            }
        }
        return result;
    }
}
