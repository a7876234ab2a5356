/*
 * Holds a calendar event and builds it from a JSON object whose keys match the field names. The
 * JSON constructor reads every key, so any missing key other than "versao" makes it throw, while a
 * JSON null value leaves the field at its default. The owner is parsed by the User JSON
 * constructor, and the version goes through the inherited setVersao.
 */
package br.com.calnotia.model.domain;

import br.com.calnotia.model.domain.enumeration.EventType;

import java.util.Date;

import org.json.JSONObject;

public class Event extends BaseDomain {

    private Long id;
    private String name;
    private String descrition;
    private Date start;
    private Date finish;
    /**
     * Defaults to FALSE, so an event parsed from JSON with a null recurrent value is still
     * non-recurring.
     */
    private Boolean recurrent = Boolean.FALSE;
    private String recorrentDays;
    private EventType eventType;
    private User owner;

    public Event() {
    }

    /**
     * Precondition: id must be present and numeric, because getLong has no guard here and throws
     * JSONException otherwise. Each other field is guarded by comparing getString with the text
     * "null", which is how org.json renders a JSON null.
     */
    public Event(JSONObject object) throws Exception {

        this.id = object.getLong("id");

        if (object.getString("name") != null && !"null".equals(object.getString("name"))) {
            this.name = object.getString("name");
        }

        if (object.getString("descrition") != null && !"null".equals(object.getString("descrition"))) {
            this.descrition = object.getString("descrition");
        }

        if (object.getString("start") != null && !"null".equals(object.getString("start"))) {
            // The value is taken as milliseconds since the epoch, e.g. 0 gives the start of 1970
            // UTC.
            this.start = new Date(object.getLong("start"));
        }

        if (object.getString("finish") != null && !"null".equals(object.getString("finish"))) {
            this.finish = new Date(object.getLong("finish"));
        }

        if (object.getString("recurrent") != null && !"null".equals(object.getString("recurrent"))) {
            this.recurrent = object.getBoolean("recurrent");
        }

        if (object.getString("recorrentDays") != null && !"null".equals(object.getString("recorrentDays"))) {
            this.recorrentDays = object.getString("recorrentDays");
        }

        if (object.getString("eventType") != null && !"null".equals(object.getString("eventType"))) {
            // valueOf needs the exact constant name; any other text throws
            // IllegalArgumentException out of the constructor.
            this.eventType = EventType.valueOf(object.getString("eventType"));
        }

        if (object.getString("owner") != null && !"null".equals(object.getString("owner"))) {
            this.owner = new User(object.getJSONObject("owner"));
        }
        // Unlike the other keys, a missing or unreadable version is swallowed here, leaving
        // whatever version the base class already holds.
        try {
            if (object.getString("versao") != null && !"null".equals(object.getString("versao"))) {
                this.setVersao(object.getInt("versao"));
            }
        } catch (Exception e) {

        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescrition() {
        return descrition;
    }

    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getFinish() {
        return finish;
    }

    public void setFinish(Date finish) {
        this.finish = finish;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Boolean getRecurrent() {
        return recurrent;
    }

    public void setRecurrent(Boolean recurrent) {
        this.recurrent = recurrent;
    }

    public String getRecorrentDays() {
        return recorrentDays;
    }

    public void setRecorrentDays(String recorrentDays) {
        this.recorrentDays = recorrentDays;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

}
