/*
 * Contract for schedule events: listing a period's events, loading one in full, and saving or
 * removing it, each authorized by a token.
 */
package br.com.calnotia.model.business.schedule;

import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.domain.Event;

import java.util.Date;
import java.util.List;

public interface EventBO extends BaseBO {

    List<Event> getEventListOfMonth(String token, Date date, Integer inicioAgenda, Integer fimAgenda) throws Exception;

    Event getFullEvent(String token, String idEvent) throws Exception;

    String saveEvent(String token, Event event) throws Exception;

    String removeEvent(String token, Event event) throws Exception;

}
