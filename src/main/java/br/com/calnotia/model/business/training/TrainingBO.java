/*
 * Declares the training operations. These cover athlete lookups by academy and name, and program
 * and model searches per athlete. They also cover saving and removing program trainings and run
 * days, exercise queries, and fetching full exercise and run-day records. Most methods take a
 * token string first and may throw Exception.
 */
package br.com.calnotia.model.business.training;

import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.ProgramTrain;

import java.util.Date;
import java.util.List;

public interface TrainingBO extends BaseBO {

    public abstract List<Athlete> getAthletes(String token, Long idAcademy) throws Exception;

    public abstract List<Athlete> getAllAthletesByName(String token, Long idAcademy, String name, String actualGoal)
            throws Exception;

    public abstract List<ProgramTrain> seachAllTrainingsByName(String token, Long idAthlete, String name)
            throws Exception;

    public abstract List<ProgramTrain> seachTrainings(String token, Long idAthlete) throws Exception;

    public abstract List<ProgramTrain> seachAllTrainings(String token, Long idAthlete) throws Exception;

    public abstract List<ProgramTrain> seachAllModelsByName(String token, Long idAthlete, String name, String personal)
            throws Exception;

    public abstract List<Athlete> getAthletesByName(String token, Long idAcademy, String name, String actualGoal)
            throws Exception;

    public abstract String saveProgramTrain(String token, ProgramTrain programTrain) throws Exception;

    public abstract String removeProgramTrain(String token, Long id) throws Exception;

    public abstract String removeDayRunned(String token, Long id) throws Exception;

    /**
     * This is the only method here that takes no token and declares no Exception; it returns
     * nothing, so any effect falls on the given DayTraining.
     */
    public abstract void organizaDiaParaEnvia(DayTraining dayTrained);

    /**
     * The boolean save flag is the only thing separating this from a plain token-and-day call; the
     * overload below takes a prepared JSON string instead.
     */
    public abstract DayTraining saveDayRun(String token, DayTraining day, boolean save) throws Exception;

    public abstract List<Exercise> getExercises(String token, String name, String mucleGroups,
            String type, Long idAcademy) throws Exception;

    public abstract DayTraining saveDayRun(String jsonSend) throws Exception;

    /**
     * Takes an athlete id and two Date bounds, dateIni and dateFim.
     */
    public abstract List<DayTrainingRun> getDaysTrainingRun(String token, Long idAthlete, Date dateIni, Date dateFim)
            throws Exception;

    public abstract List<DayTraining> getDaysTraining(String token, Long idTraining) throws Exception;

    public abstract Exercise getFullExercise(String token, Long idExercise) throws Exception;

    /**
     * Like getFullExercise, this fetches one record by its id.
     */
    public abstract DayTrainingRun getFullDayTrainingRun(String token, Long idDayTrainingRun) throws Exception;
}
