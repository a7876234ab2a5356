/*
 * Declares the business operations for users, athletes and notifications. Most methods take a
 * token and return a User, a String result or a list. createNewUser and saveUser take only a User.
 * Every method may throw Exception to its caller.
 */
package br.com.calnotia.model.business.user;

import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.Notification;
import br.com.calnotia.model.domain.User;

import java.util.List;

import org.json.JSONArray;

public interface UserBO extends BaseBO {

    public abstract void createNewUser(User user) throws Exception;

    public abstract User getFullUser(String token, Long id, String type) throws Exception;

    public abstract User getAthleteByExternalCode(String token, String externalCode) throws Exception;

    public abstract String saveAthleteUser(String token, Athlete athlete) throws Exception;

    public abstract String removeAthleteUser(String token, Long idAthlete) throws Exception;

    public abstract String resetPasswd(String token, Long id, String type) throws Exception;

    public abstract void saveUser(User user) throws Exception;

    public abstract String sendNotification(String token, Notification notification) throws Exception;

    public abstract List<Notification> push(String token) throws Exception;

    public abstract void resolve(String token, List<Notification> notifications) throws Exception;

    /**
     * Turns a JSON array into Notification objects without needing a token.
     */
    public abstract List<Notification> extractedNotifications(JSONArray notifications) throws Exception;

}
