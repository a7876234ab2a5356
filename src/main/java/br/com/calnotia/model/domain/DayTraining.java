/*
 * Describes one training day of a program: its name, optional auxiliary name, order, train
 * version, the exercises to perform, the owning ProgramTrain and the recorded runs of that day.
 * The JSON constructor reads keys one by one and builds nested ExerciseExecution, ProgramTrain and
 * DayTrainingRun objects through their own JSON constructors. Three keys may be missing
 * altogether; the rest must be present but may hold null. Because DayTrainingRun can in turn parse
 * a nested day, the two constructors recurse until a level lacks such a key or holds null there.
 */
package br.com.calnotia.model.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayTraining extends BaseDomain {

    private Long id;
    private String name;
    private String nameAux;
    private Long order;

    private Long trainVersion;

    private List<ExerciseExecution> exercises;
    private ProgramTrain programTrain;
    private List<DayTrainingRun> daysRun;

    public DayTraining() {

    }

    /**
     * Unlike BodyState, this does not pass the object to BaseDomain's JSON constructor; the only
     * inherited value it sets is versao, at the end.
     */
    public DayTraining(JSONObject object) throws Exception {

        this.id = object.getLong("id");
        this.name = object.getString("name");
        // A missing key makes getString throw a JSONException whose message names the key. Only
        // that exact message is swallowed, so other JSON errors still escape and stop
        // construction.
        try {
            if (!"null".equals(object.getString("nameAux")) && object.getString("nameAux") != null) {
                this.nameAux = object.getString("nameAux");
            }
        } catch (JSONException e) {
            if (!e.getMessage().equals("No value for nameAux")) {
                throw e;
            }
        }
        // The order key must be present; the check only skips a null value.
        if (!"null".equals(object.getString("order")) && object.getString("order") != null) {
            this.order = object.getLong("order");
        }

        if (!"null".equals(object.getString("exercises")) && object.getString("exercises") != null) {
            this.exercises = new ArrayList<>();
            JSONArray exerciseExecutions = object.getJSONArray("exercises");
            for (int i = 0; i < exerciseExecutions.length(); i++) {
                JSONObject exExecSON = exerciseExecutions.getJSONObject(i);
                exercises.add(new ExerciseExecution(exExecSON));
            }

        }
        // The key must exist; a non-null value must be an object, or getJSONObject throws.
        if (!"null".equals(object.getString("programTrain")) && object.getString("programTrain") != null) {
            this.programTrain = new ProgramTrain(object.getJSONObject("programTrain"));
        }
        // trainVersion, like nameAux and daysRun, may be left out of the JSON because of this
        // catch, and then stays null.
        try {
            if (!"null".equals(object.getString("trainVersion")) && object.getString("trainVersion") != null) {
                this.trainVersion = object.getLong("trainVersion");
            }
        }catch (JSONException e) {
            if (!e.getMessage().equals("No value for trainVersion")) {
                throw e;
            }
        }
        // The try also covers the loop, so an error raised while parsing a nested run is rethrown
        // unless its message matches the one for a missing daysRun.
        try {
            if (!"null".equals(object.getString("daysRun")) && object.getString("daysRun") != null) {
                this.daysRun = new ArrayList<DayTrainingRun>();
                JSONArray runs = object.getJSONArray("daysRun");
                for (int i = 0; i < runs.length(); i++) {
                    JSONObject runJson = runs.getJSONObject(i);
                    daysRun.add(new DayTrainingRun(runJson));
                }
            }
        }catch (JSONException e) {
            if (!e.getMessage().equals("No value for daysRun")) {
                throw e;
            }
        }
        // versao must be present; getString throws if it is missing, and getInt throws if the
        // value is not numeric.
        if (object.getString("versao") != null && !"null".equals(object.getString("versao"))) {
            this.setVersao(object.getInt("versao"));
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

    public List<ExerciseExecution> getExercises() {
        return exercises;
    }

    public void setExercises(List<ExerciseExecution> exercises) {
        this.exercises = exercises;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public List<DayTrainingRun> getDaysRun() {
        return daysRun;
    }

    public void setDaysRun(List<DayTrainingRun> daysRun) {
        this.daysRun = daysRun;
    }

    public ProgramTrain getProgramTrain() {
        return programTrain;
    }

    public void setProgramTrain(ProgramTrain programTrain) {
        this.programTrain = programTrain;
    }

    public String getNameAux() {
        return nameAux;
    }

    public void setNameAux(String nameAux) {
        this.nameAux = nameAux;
    }

    public Long getTrainVersion() {
        return trainVersion;
    }

    public void setTrainVersion(Long trainVersion) {
        this.trainVersion = trainVersion;
    }

}
