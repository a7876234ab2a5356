/*
 * Records one performed session of a training day: start and finish times, per-exercise results,
 * the day trained, who ran it, a comment and a status. It can be built empty, from four core
 * values, or from a JSONObject. The JSON path builds ExerciseRun items and, when present, a nested
 * DayTraining and User through their own constructors. Fields with no value in the input stay
 * null, and the dayTrain, executor and comment keys may be missing altogether.
 */
package br.com.calnotia.model.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayTrainingRun extends BaseDomain {

    private Long id;
    private List<ExerciseRun> exercisesRun;
    private Date start;
    private Date finish;
    private DayTraining dayTraining;
    private User executor;
    private String comment;
    private String status;

    public DayTrainingRun() {
    }

    /**
     * Leaves dayTraining, executor, comment and status null; the list is stored as given, not
     * copied.
     */
    public DayTrainingRun(Long id, List<ExerciseRun> exercisesRun, Date start, Date finish) {
        this.id = id;
        this.exercisesRun = exercisesRun;
        this.start = start;
        this.finish = finish;
    }

    /**
     * Calls the no-argument BaseDomain constructor, so nothing from the JSON reaches the inherited
     * fields, unlike the JSON constructors of BodyState and Cardiorespiratory.
     */
    public DayTrainingRun(JSONObject object) throws Exception {
        super();
        // The id, start, finish, exercisesRun and status keys must be present, but each may hold
        // null, which leaves its field null.
        if (!"null".equals(object.getString("id")) && object.getString("id") != null) {
            this.id = object.getLong("id");
        }
        if (!"null".equals(object.getString("start")) && object.getString("start") != null) {
            // Epoch milliseconds; for example 3600000 gives one hour after the epoch. A
            // non-numeric value makes getLong throw.
            this.start = new Date(object.getLong("start"));
        }
        if (!"null".equals(object.getString("finish")) && object.getString("finish") != null) {
            this.finish = new Date(object.getLong("finish"));
        }
        if (!"null".equals(object.getString("exercisesRun")) && object.getString("exercisesRun") != null) {
            this.exercisesRun = new ArrayList<>();
            JSONArray exerciseExecutions = object.getJSONArray("exercisesRun");
            for (int i = 0; i < exerciseExecutions.length(); i++) {
                JSONObject exExecSON = exerciseExecutions.getJSONObject(i);
                exercisesRun.add(new ExerciseRun(exExecSON));
            }

        }
        try {
            // The JSON key is dayTrain while the field is dayTraining. The nested DayTraining may
            // itself hold runs, so parsing recurses until a level lacks these keys or holds null.
            if (!"null".equals(object.getString("dayTrain")) && object.getString("dayTrain") != null) {
                this.dayTraining = new DayTraining(object.getJSONObject("dayTrain"));
            }
        }catch (JSONException e) {
            // Only the missing-key message for dayTrain is tolerated; a failure inside DayTraining
            // with any other message is rethrown.
            if (!e.getMessage().equals("No value for dayTrain")) {
                throw e;
            }
        }
        try {
            if (!"null".equals(object.getString("executor")) && object.getString("executor") != null) {
                this.executor = new User(object.getJSONObject("executor"));
            }
        } catch (JSONException e) {
            if (!e.getMessage().equals("No value for executor")) {
                throw e;
            }
        }
        try {
            if (!"null".equals(object.getString("comment")) && object.getString("comment") != null) {
                this.comment = object.getString("comment");
            }
        } catch (JSONException e) {
            if (!e.getMessage().equals("No value for comment")) {
                throw e;
            }
        }
        // Unlike comment, a missing status key is not caught, so it fails the whole constructor.
        if (!"null".equals(object.getString("status")) && object.getString("status") != null) {
            this.status = object.getString("status");
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so caller changes affect this run.
     */
    public List<ExerciseRun> getExercisesRun() {
        return exercisesRun;
    }

    public void setExercisesRun(List<ExerciseRun> exercisesRun) {
        this.exercisesRun = exercisesRun;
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

    public DayTraining getDayTraining() {
        return dayTraining;
    }

    public void setDayTraining(DayTraining dayTraining) {
        this.dayTraining = dayTraining;
    }

    public User getExecutor() {
        return executor;
    }

    public void setExecutor(User executor) {
        this.executor = executor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
