/*
 * Describes an exercise catalogue entry and parses it from JSON. The lists of attached files and
 * used muscles are built by handing each array element to the File and UsedMusclesExercise JSON
 * constructors. name, execution, type and muscleGroup are copied straight from getString, so a
 * JSON null there arrives as the text "null". By contrast, urlVideoExecution, the two lists and
 * the version stay unset on JSON null. Every key must exist, or the constructor throws
 * JSONException.
 */
package br.com.calnotia.model.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exercise extends BaseDomain {

    private Long id;
    private String name;
    private String execution;
    private String urlVideoExecution;
    private String type;
    private String muscleGroup;
    /**
     * Not read from JSON, so a parsed exercise starts with false until setFull is called.
     */
    private boolean full = false;
    private List<File> files;
    private List<UsedMusclesExercise> usedMuscles;

    public Exercise() {

    }

    public Exercise(JSONObject object) throws JSONException {
        // No guard on id: a missing key or a non-numeric value throws JSONException.
        this.id = object.getLong("id");
        this.name = object.getString("name");
        this.execution = object.getString("execution");

        // The guard keeps a JSON null URL as a real null instead of the text "null".
        if (object.getString("urlVideoExecution") != null && !"null".equals(object.getString("urlVideoExecution"))) {
            this.urlVideoExecution = object.getString("urlVideoExecution");
        }

        this.type = object.getString("type");
        this.muscleGroup = object.getString("muscleGroup");

        // A JSON null leaves files as null rather than an empty list, so callers must null-check
        // it. An empty array gives an empty list.
        if (!"null".equals(object.getString("files")) && object.getString("files") != null) {
            this.files = new ArrayList<File>();
            JSONArray filesList = object.getJSONArray("files");
            for (int i = 0; i < filesList.length(); i++) {
                JSONObject fileJSON = filesList.getJSONObject(i);
                files.add(new File(fileJSON));
            }
        }

        // Same rule as files: the list stays null on JSON null; otherwise it gets one
        // UsedMusclesExercise per element, in array order.
        if (!"null".equals(object.getString("usedMuscles")) && object.getString("usedMuscles") != null) {
            this.usedMuscles = new ArrayList<UsedMusclesExercise>();
            JSONArray usedMusclesList = object.getJSONArray("usedMuscles");
            for (int i = 0; i < usedMusclesList.length(); i++) {
                JSONObject usedMuscleJSON = usedMusclesList.getJSONObject(i);
                usedMuscles.add(new UsedMusclesExercise(usedMuscleJSON));
            }
        }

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

    public String getExecution() {
        return execution;
    }

    public void setExecution(String execution) {
        this.execution = execution;
    }

    public String getUrlVideoExecution() {
        return urlVideoExecution;
    }

    public void setUrlVideoExecution(String urlVideoExecution) {
        this.urlVideoExecution = urlVideoExecution;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMuscleGroup() {
        return muscleGroup;
    }

    public void setMuscleGroup(String muscleGroup) {
        this.muscleGroup = muscleGroup;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public List<UsedMusclesExercise> getUsedMuscles() {
        return usedMuscles;
    }

    public void setUsedMuscles(List<UsedMusclesExercise> usedMuscles) {
        this.usedMuscles = usedMuscles;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }
}
