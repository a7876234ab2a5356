/*
 * Calls a remote training REST service for athletes, training programs, training days, exercises
 * and executed days, and turns each JSON reply into domain objects. Every reply is read as an
 * object with "status", "message" and "object" fields: a status containing "OK" yields data, one
 * containing "Unauthorized" (and, for saves and removals, "ERROR") raises AppException with the
 * server message, and anything else yields null or an empty string. Some reads store the raw reply
 * in shared preferences and rebuild their result from it when verificaConexao() is false; the
 * other methods throw msg_sem_internet instead. A day saved with save=true is queued under
 * "diasTreinoParaEnvio" and handed to SendDataService.SendServiceTask, and mergeTreinosGravados
 * adds those queued days back into the offline history.
 */
package br.com.calnotia.model.business.training;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.business.BaseBOImpl;
import br.com.calnotia.model.business.ParametersServiceTO;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ExerciseRun;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.service.SendDataService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import br.com.calnotia.model.converter.DateTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton business object reached through getInstanceBO; the DefaultLocale suppression covers
 * the toUpperCase() calls made without a Locale in the save methods.
 */
@SuppressLint("DefaultLocale")
public class TrainingBOImp extends BaseBOImpl implements TrainingBO , BaseBO
{
    /**
     * Shared singleton, null until the first getInstanceBO call; typed as BaseBO, so callers cast
     * it to TrainingBO.
     */
    protected static BaseBO instance = null;

    /** Construtor private para implementar o singleton */
    private TrainingBOImp() {}

    /** Método que retorna a instancia singleton dessa classe */
    public static BaseBO getInstanceBO(Context context)
    {
        // Only the first call creates the instance; every later call reuses it.
        if(instance == null){ instance = new TrainingBOImp(); }

        ((BaseBOImpl)instance).setContext(context);

        return instance;
    }

    @Override
    public List<Athlete> getAthletesByName(String token , Long idAcademy, String name, String actualGoal) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        // Only the name is URL-encoded (UTF-8, so "Ana Paula" becomes "Ana+Paula"); the token,
        // academy id and goal are appended as their string forms, so a null Long becomes the text
        // "null".
        String url = "http://api.fitness-app.example/restful-services/user/getAthletesByName?token="+token+"&academy="+idAcademy+"&name="+URLEncoder.encode(name, "UTF-8")+"&actualGoal="+actualGoal;
        String resposta = get(url);
        if ( resposta == null || "".equals( resposta ) )
        {
            return null;
        }
        JSONObject response = new JSONObject( resposta );
        // contains() rather than equals(), so any status text holding "OK" counts as success; this
        // is checked before Unauthorized.
        if ( response.getString( "status" ).contains( "OK" ) )
        {
            JSONArray athletes = response.getJSONArray( "object" );
            List<Athlete> list = new ArrayList<Athlete>();
            for ( int i = 0; i < athletes.length(); i++ )
            {
                JSONObject athleteJSON = athletes.getJSONObject( i );
                Athlete a = new Athlete(athleteJSON);
                list.add(a);
            }
            return list;
        }
        if ( response.getString( "status" ).contains( "Unauthorized" ) )
        {
            throw new AppException(response.getString( "message" ));
        }
        return null;
    }

    @Override
    public List<Athlete> getAllAthletesByName( String token , Long idAcademy, String name, String actualGoal ) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/user/getAllAthletesByName?token="+token+"&academy="+idAcademy+"&name="+URLEncoder.encode(name, "UTF-8")+"&actualGoal="+actualGoal;
        String resposta = get(url);
        if ( resposta == null || "".equals( resposta ) )
        {
            return null;
        }
        JSONObject response = new JSONObject( resposta );
        if ( response.getString( "status" ).contains( "OK" ) )
        {
            JSONArray athletes = response.getJSONArray( "object" );
            List<Athlete> list = new ArrayList<Athlete>();
            for ( int i = 0; i < athletes.length(); i++ )
            {
                JSONObject athleteJSON = athletes.getJSONObject( i );
                Athlete a = new Athlete( athleteJSON );
                list.add( a );
            }
            return list;
        }
        if ( response.getString( "status" ).contains( "Unauthorized" ) )
        {
            throw new AppException(response.getString( "message" ));
        }
        return null;
    }

    @Override
    public List<Athlete> getAthletes(String token , Long idAcademy) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/user/getAthletes?token="+token+"&academy="+idAcademy;
        String resposta = get( url );
        if ( resposta == null || "".equals( resposta ) )
        {
            return null;
        }
        JSONObject response = new JSONObject( resposta );
        if ( response.getString( "status" ).contains( "OK" ) )
        {
            JSONArray athletes = response.getJSONArray( "object" );
            List<Athlete> list = new ArrayList<Athlete>();
            for ( int i = 0; i < athletes.length(); i++ )
            {
                JSONObject athleteJSON = athletes.getJSONObject( i );
                Athlete a = new Athlete(athleteJSON);
                list.add(a);
            }
            return list;
        }
        if ( response.getString( "status" ).contains( "Unauthorized" ) )
        {
            throw new AppException(response.getString( "message" ));
        }
        return null;
    }

    @Override
    public List<ProgramTrain> seachTrainings( String token , Long idAthlete ) throws Exception
    {
        if(!verificaConexao())
        {
            // Offline path; if nothing has been cached yet, control falls through to the final
            // return null.
            String treino = getSharePreference("treino");
            if(treino != null)
            {
                JSONObject response = new JSONObject(treino);
                JSONArray trainings = response.getJSONArray( "object" );
                List<ProgramTrain> list = new ArrayList<ProgramTrain>();
                for ( int i = 0; i < trainings.length(); i++ )
                {
                    JSONObject trainingJSON = trainings.getJSONObject( i );
                    ProgramTrain pt = new ProgramTrain(trainingJSON);
                    // Key written by saveDayRun with save=true; for program id 7 the key is
                    // "ultimoDia-7" and the value is the day name, " - ", then the finish time as
                    // dd/MM/yyyy HH:mm:ss. The online path does not apply these labels.
                    String ultimoDia = getSharePreference("ultimoDia-" + pt.getId());
                    if(ultimoDia != null)
                    {
                        pt.setLastDayTrain(ultimoDia);
                    }
                    list.add(pt);
                }
                return list;
            }
        }
        else
        {
            String url = "http://api.fitness-app.example/restful-services/training/searchTrainings?token=" + token + "&athlete=" + idAthlete;
            String resposta = get(url);
            if (resposta == null || "".equals(resposta)) {
                return null;
            }
            JSONObject response = new JSONObject(resposta);
            if (response.getString("status").contains("OK")) {
                JSONArray trainings = response.getJSONArray("object");
                List<ProgramTrain> list = new ArrayList<ProgramTrain>();
                for (int i = 0; i < trainings.length(); i++) {
                    JSONObject trainingJSON = trainings.getJSONObject(i);
                    ProgramTrain pt = new ProgramTrain(trainingJSON);
                    list.add(pt);
                }

                // The whole raw body is stored only after a successful parse, so the offline path
                // can re-parse it with the same code. Only the latest reply is kept, so searching
                // for a second athlete overwrites the first athlete's cache.
                setSharePreference("treino", resposta);

                return list;
            }
            if (response.getString("status").contains("Unauthorized")) {
                throw new AppException(response.getString("message"));
            }
        }
        // Reached when offline with no cache, or when online with a status that is neither OK nor
        // Unauthorized.
        return null;
    }

    @Override
    public List<ProgramTrain> seachAllTrainings( String token , Long idAthlete ) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/training/searchAllTrainings?token="+token+"&athlete="+idAthlete;
        String resposta = get(url);
        if (resposta == null || "".equals(resposta)) {
            return null;
        }
        JSONObject response = new JSONObject(resposta);
        if (response.getString("status").contains("OK")) {
            JSONArray trainings = response.getJSONArray("object");
            List<ProgramTrain> list = new ArrayList<ProgramTrain>();
            for (int i = 0; i < trainings.length(); i++) {
                JSONObject trainingJSON = trainings.getJSONObject(i);
                ProgramTrain pt = new ProgramTrain(trainingJSON);
                list.add(pt);
            }
            return list;
        }
        if (response.getString("status").contains("Unauthorized")) {
            throw new AppException(response.getString("message"));
        }
        return null;
    }

    @Override
    public List<ProgramTrain> seachAllTrainingsByName( String token , Long idAthlete , String name) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        // Spaces become underscores before encoding, so "Treino A" is sent as "Treino_A".
        String url = "http://api.fitness-app.example/restful-services/training/searchAllTrainingsByName?token="+token+"&athlete="+idAthlete+"&name="+ URLEncoder.encode(name.replace(" ", "_"), "UTF-8");
        String resposta = get(url);
        if (resposta == null || "".equals(resposta)) {
            return null;
        }
        JSONObject response = new JSONObject(resposta);
        if (response.getString("status").contains("OK")) {
            JSONArray trainings = response.getJSONArray("object");
            List<ProgramTrain> list = new ArrayList<ProgramTrain>();
            for (int i = 0; i < trainings.length(); i++) {
                JSONObject trainingJSON = trainings.getJSONObject(i);
                ProgramTrain pt = new ProgramTrain(trainingJSON);
                list.add(pt);
            }
            return list;
        }
        if (response.getString("status").contains("Unauthorized")) {
            throw new AppException(response.getString("message"));
        }
        return null;
    }

    @Override
    public List<DayTraining> getDaysTraining( String token , Long idTraining ) throws Exception
    {
        if(!verificaConexao())
        {
            String treino = getSharePreference("diasTreino");
            if(treino != null)
            {
                // Example: "12----{...}" splits into split[0]="12" and split[1]="{...}", and only
                // the part after the separator is parsed as JSON.
                String[] split = treino.split("----");
                if(idTraining.toString().equals(split[0]))
                {
                    JSONObject response = new JSONObject(split[1]);
                    JSONArray days = response.getJSONArray( "object" );
                    List<DayTraining> list = new ArrayList<DayTraining>();
                    for ( int i = 0; i < days.length(); i++ )
                    {
                        JSONObject daySON = days.getJSONObject( i );
                        DayTraining dt = new DayTraining(daySON);
                        list.add(dt);
                    }
                    return list;
                }
            }
        }
        else
        {
            String url = "http://api.fitness-app.example/restful-services/training/getDaysTraining?token=" + token + "&training=" + idTraining;
            String resposta = get(url);
            if (resposta == null || "".equals(resposta)) {
                return null;
            }
            JSONObject response = new JSONObject(resposta);
            if (response.getString("status").contains("OK")) {
                JSONArray days = response.getJSONArray("object");
                List<DayTraining> list = new ArrayList<DayTraining>();
                for (int i = 0; i < days.length(); i++) {
                    JSONObject daySON = days.getJSONObject(i);
                    DayTraining dt = new DayTraining(daySON);
                    list.add(dt);
                }

                // Prefixing the id lets the offline path tell which program the cached days belong
                // to; each successful call replaces the previous entry.
                setSharePreference("diasTreino", idTraining + "----" + resposta);

                return list;
            }
            if (response.getString("status").contains("Unauthorized")) {
                throw new AppException(response.getString("message"));
            }
        }
        return null;
    }

    @Override
    public Exercise getFullExercise( String token , Long idExercise ) throws Exception
    {
        Exercise ex = null;
        if(!verificaConexao())
        {
            ex = recuperaExercicioCompleto(idExercise);
        }
        else
        {
            String url = "http://api.fitness-app.example/restful-services/training/getFullExercise?token=" + token + "&exercise=" + idExercise;
            String resposta = get(url);
            if (resposta == null || "".equals(resposta)) {
                return null;
            }
            JSONObject response = new JSONObject(resposta);
            if (response.getString("status").contains("OK")) {
                JSONObject exerciseJson = response.getJSONObject("object");
                ex = new Exercise(exerciseJson);

                // The cache is keyed by the id inside the reply (ex.getId()), not by the requested
                // idExercise.
                gravaExercicioCompleto(ex.getId(), exerciseJson);

                return ex;
            }
            if (response.getString("status").contains("Unauthorized")) {
                throw new AppException(response.getString("message"));
            }
        }
        return ex;
    }

    /**
     * Reads the "exercicios" preference, a JSON map from exercise id to that exercise's raw JSON
     * text, and rebuilds the Exercise for id. Any exception while reading or building the entry is
     * caught and printed, and the method then returns null.
     */
    private Exercise recuperaExercicioCompleto(Long id)
    {
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();

        String exercicios = getSharePreference("exercicios");
        if(exercicios != null)
        {
            try
            {
                // Gson turns the JSON object's string keys back into Long keys, so get() with a
                // Long id finds the entry.
                Map<Long,String> listExericicios = gson.fromJson(exercicios , new TypeToken<Map<Long,String>>(){}.getType());
                // A missing or empty map skips straight to the final null.
                if(listExericicios != null && !listExericicios.isEmpty())
                {
                    JSONObject exerciseJson = new JSONObject(listExericicios.get(id));
                    return new Exercise(exerciseJson);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Read-modify-write of the whole "exercicios" map. put() replaces an earlier entry for the
     * same id, so the cache keeps only the latest copy of each exercise and grows with every
     * distinct exercise fetched.
     */
    private void gravaExercicioCompleto(Long id, JSONObject exerciseJson)
    {
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();

        String exercicios = getSharePreference("exercicios");
        Map<Long,String> listExercicios = null;
        if(exercicios != null)
        {
            // An existing map is loaded so the new entry is added to the exercises already stored
            // rather than replacing them.
            listExercicios = gson.fromJson(exercicios , new TypeToken<Map<Long,String>>(){}.getType());
        }
        else
        {
            listExercicios = new HashMap<Long, String>();
        }

        listExercicios.put(id, exerciseJson.toString());

        // The whole map is written back as one JSON string.
        setSharePreference("exercicios", gson.toJson(listExercicios));
    }

    @Override
    @SuppressLint("DefaultLocale")
    public DayTraining saveDayRun(String jsonSend) throws Exception
    {
        String url = "http://api.fitness-app.example/restful-services/training/saveDayRun";
        String resposta = post( url , jsonSend);
        if(resposta == null)
        {
            throw new AppException(R.string.msg_erro_internet);
        }
        JSONObject response = new JSONObject( resposta );
        // toUpperCase() makes the check case-insensitive: "Error", "error" and "ERROR" all match.
        if ( response.getString( "status" ).toUpperCase().contains( "ERROR" ) || response.getString( "status" ).toUpperCase().contains( "UNAUTHORIZED" ) )
        {
            throw new AppException(response.getString( "message" ));
        }
        return null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public DayTraining saveDayRun(String token , DayTraining dayTrained , boolean save) throws Exception
    {
        // Must run before serialization so the payload leaves out exercise files and muscles. It
        // changes the caller's object in place.
        organizaDiaParaEnvia(dayTrained);

        ParametersServiceTO param = new ParametersServiceTO(token, dayTrained);
        // Dates are written as two-digit day and month, four-digit year, a dash, then two-digit
        // hour, minute and second, the same format mergeTreinosGravados reads back.
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();
        String jsonSend = gson.toJson(param);

        // The save path needs a program on the day and at least one day run, since the label takes
        // its time from getDaysRun().get(0).getFinish().
        if(save)
        {
            //grava treino para ser enviado posteriormente
            String dias = getSharePreference("diasTreinoParaEnvio");
            // The queue is a JSON array of strings, each a complete request body. New entries go
            // at the end, so the order is the order of saving, and saving the same day twice
            // queues it twice.
            List<String> listaDias = null;
            if(dias != null)
            {
                listaDias = gson.fromJson(dias , new TypeToken<List<String>>(){}.getType());
            }
            else
            {
                listaDias = new ArrayList<String>();
            }

            // The whole queue is read, extended and written back, so entries that have not been
            // sent yet are kept.
            listaDias.add(jsonSend);
            //Salva lista de treinos offline


            setSharePreference("diasTreinoParaEnvio", gson.toJson(listaDias));

            //grava a hora em que o ultimo treino foi feito
            setSharePreference("ultimoDia-"+dayTrained.getProgramTrain().getId(), dayTrained.getName()+" - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dayTrained.getDaysRun().get(0).getFinish()));

            //Chama a thread pra enviar todos os treinos ao servidor
            SendDataService.SendServiceTask myTask = new SendDataService.SendServiceTask(context);
            // schedule with delay 0 runs the send task once, at once, on the Timer's own
            // background thread; saveDayRun returns without waiting for it.
            Timer timer = new Timer();
            // começa em 0 segundos, on-off apenas
            timer.schedule(myTask, 0);
        }
        else
        {
            // Direct send with no queueing; errors are handled as in the one-argument overload.
            String url = "http://api.fitness-app.example/restful-services/training/saveDayRun";
            String resposta = post( url , jsonSend);
            if(resposta == null)
            {
                throw new AppException(R.string.msg_erro_internet);
            }
            JSONObject response = new JSONObject( resposta );
            if ( response.getString( "status" ).toUpperCase().contains( "ERROR" ) || response.getString( "status" ).toUpperCase().contains( "UNAUTHORIZED" ) )
            {
                throw new AppException(response.getString( "message" ));
            }
        }
        return dayTrained;
    }

    @Override
    public void organizaDiaParaEnvia(DayTraining dayTrained)
    {
        if(dayTrained != null)
        {
            for(ExerciseExecution exExecution : dayTrained.getExercises())
            {
                exExecution.getExercise().setFiles(null);
                exExecution.getExercise().setUsedMuscles(null);
                exExecution.getExercise().setFull(false);
            }

            for(DayTrainingRun dayRun : dayTrained.getDaysRun())
            {
                for(ExerciseRun exRun : dayRun.getExercisesRun())
                {
                    exRun.getExerciseRun().setFiles(null);
                    exRun.getExerciseRun().setUsedMuscles(null);
                    exRun.getExerciseRun().setFull(false);
                }
            }
        }
    }

    @Override
    public List<DayTrainingRun> getDaysTrainingRun( String token , Long idAthlete , Date start , Date finish ) throws Exception
    {
        if(!verificaConexao())
        {
            Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();

            String dias = getSharePreference("treinosExecutados");
            if(dias != null)
            {
                // The map's keys are month numbers kept as JSON strings, which Gson converts back
                // to Integer.
                Map<Integer,List<DayTrainingRun>> listaTreinos = gson.fromJson(dias , new TypeToken<Map<Integer,List<DayTrainingRun>>>(){}.getType());

                Calendar c = Calendar.getInstance();
                c.setTime(start);
                // Calendar.MONTH is zero-based, so a start in March reads key 2; the list is null
                // when that month was never cached.
                List<DayTrainingRun> list = listaTreinos.get(c.get(Calendar.MONTH));

                return mergeTreinosGravados(list, gson);
            }
        }
        else
        {
            // Dates go through the sdfJson formatter inherited from BaseBOImpl.
            String url = "http://api.fitness-app.example/restful-services/training/getDaysTrainingRun?token=" + token + "&athlete=" + idAthlete + "&start=" + sdfJson.format( start) + "&finish=" + sdfJson.format( finish);
            String resposta = get( url );

            if ( resposta == null || "".equals( resposta ) )
            {
                return null;
            }
            JSONObject response = new JSONObject( resposta );
            if ( response.getString( "status" ).contains( "OK" ) )
            {
                JSONArray daysRun = response.getJSONArray( "object" );
                List<DayTrainingRun> list = new ArrayList<DayTrainingRun>();
                for ( int i = 0; i < daysRun.length(); i++ )
                {
                    JSONObject dayRunSON = daysRun.getJSONObject( i );
                    DayTrainingRun dtr = new DayTrainingRun( dayRunSON );
                    list.add( dtr );
                }

                //Salva lista de treinos offline
                salvaListaTreinos(list, start);

                return list;
            }
            if ( response.getString( "status" ).contains( "Unauthorized" ) )
            {
                throw new AppException(response.getString( "message" ));
            }
        }
        return null;
    }

    /**
     * Adds every run from every queued payload to list, whatever its month, creating list when it
     * is null. Each payload's "object" field holds the serialized DayTraining. With no queue, list
     * is returned unchanged and may be null. Example: three cached runs plus two queued days with
     * one run each gives five runs.
     */
    private List<DayTrainingRun> mergeTreinosGravados(List<DayTrainingRun> list, Gson gson) throws Exception
    {
        //Vai merge os treinos que não foram enviados
        String dias = getSharePreference("diasTreinoParaEnvio");
        if(dias != null)
        {
            List<String> listaDias = gson.fromJson(dias , new TypeToken<List<String>>(){}.getType());
            if(list == null)
            {
                list = new ArrayList<DayTrainingRun>();
            }
            for(String envio : listaDias)
            {
                // Only the nested day object is kept; the token around it is dropped.
                JSONObject dayTrain = (new JSONObject(envio)).getJSONObject("object");

                DayTraining dt = gson.fromJson(dayTrain.toString() , DayTraining.class);
                for(DayTrainingRun run : dt.getDaysRun())
                {
                    // The payload nests runs inside their day, so each run is given a link back to
                    // its day before being added to a flat list of runs.
                    run.setDayTraining(dt);
                    list.add(run);
                }
            }
        }

        return list;
    }

    /**
     * Stores list under the zero-based month of start (December becomes key 11), replacing any
     * earlier list for that month; other months stay as they were.
     */
    private void salvaListaTreinos(List<DayTrainingRun> list, Date start)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(start);

        // Date fields and their subtypes are written through DateTypeAdapter.
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").registerTypeHierarchyAdapter(Date.class, new DateTypeAdapter()).create();

        String dias = getSharePreference("treinosExecutados");
        Map<Integer,List<DayTrainingRun>> listaTreinos = null;
        if(dias != null)
        {
            listaTreinos = gson.fromJson(dias , new TypeToken<Map<Integer,List<DayTrainingRun>>>(){}.getType());
        }
        else
        {
            listaTreinos = new HashMap<Integer, List<DayTrainingRun>>();
        }

        listaTreinos.put(c.get(Calendar.MONTH), list);

        setSharePreference("treinosExecutados", gson.toJson(listaTreinos));
    }

    @Override
    public DayTrainingRun getFullDayTrainingRun( String token , Long idDayTrainingRun ) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/training/getFullDayTrainingRun?token="+token+"&trainingRun="+idDayTrainingRun;
        String resposta = get(url);
        if ( resposta == null || "".equals( resposta ) )
        {
            return null;
        }
        JSONObject response = new JSONObject( resposta );
        if ( response.getString( "status" ).contains( "OK" ) )
        {
            JSONObject dayTrainingRunJson = response.getJSONObject( "object" );
            DayTrainingRun dayTrainingRun = new DayTrainingRun( dayTrainingRunJson );
            return dayTrainingRun;
        }
        if ( response.getString( "status" ).contains( "Unauthorized" ) )
        {
            throw new AppException(response.getString( "message" ));
        }
        return null;
    }

    @Override
    public List<Exercise> getExercises(String token, String nome, String musculoPrincipal, String type , Long idAcademy) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        // The name has spaces turned into underscores and is encoded; the muscle, type and academy
        // values are appended as given.
        String url = "http://api.fitness-app.example/restful-services/training/getExercises?token="+token+"&name="+ URLEncoder.encode(nome.replace(" ","_"), "UTF-8")+"&usedMuscle="+musculoPrincipal+"&type="+type+"&academy="+idAcademy;
        String resposta = get(url);
        if (resposta == null || "".equals(resposta)) {
            return null;
        }
        JSONObject response = new JSONObject(resposta);
        if (response.getString("status").contains("OK")) {
            JSONArray exercises = response.getJSONArray("object");
            List<Exercise> list = new ArrayList<Exercise>();
            for (int i = 0; i < exercises.length(); i++) {
                JSONObject exerciseJSON = exercises.getJSONObject(i);
                Exercise ext = new Exercise(exerciseJSON);
                list.add(ext);
            }
            return list;
        }
        if (response.getString("status").contains("Unauthorized")) {
            throw new AppException(response.getString("message"));
        }
        return null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String saveProgramTrain( String token , ProgramTrain programTrain ) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }

        ParametersServiceTO param = new ParametersServiceTO( token , programTrain );
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").registerTypeHierarchyAdapter(Date.class, new DateTypeAdapter()).create();
        String jsonSend = gson.toJson(param);

        String url = "http://api.fitness-app.example/restful-services/training/saveProgramTrain";
        String resposta = post( url , jsonSend , 60000);
        if(resposta == null)
        {
            throw new AppException(R.string.msg_erro_internet);
        }
        JSONObject response = new JSONObject( resposta );
        if ( response.getString( "status" ).toUpperCase().contains( "ERROR" ) || response.getString( "status" ).toUpperCase().contains( "UNAUTHORIZED" ) )
        {
            throw new AppException(response.getString( "message" ));
        }
        return response.getString( "message" );
    }

    @Override
    public String removeProgramTrain(String token , Long idTrain) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/training/removeProgramTrain?token="+token+"&idTrain="+idTrain;
        String resposta = get(url);
        if ( resposta == null || "".equals( resposta ) )
        {
            return "";
        }
        JSONObject response = new JSONObject( resposta );
        if ( response.getString( "status" ).contains( "OK" ) )
        {
            return response.getString("message");
        }
        if ( response.getString( "status" ).contains( "Unauthorized" ) || response.getString( "status" ).contains( "ERROR" ))
        {
            throw new AppException(response.getString( "message" ));
        }
        return "";
    }

    @Override
    public String removeDayRunned( String token , Long idTrain ) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/training/removeDayRunned?token="+token+"&id="+idTrain;
        String resposta = get(url);
        if ( resposta == null || "".equals( resposta ) )
        {
            return "";
        }
        JSONObject response = new JSONObject( resposta );
        if ( response.getString( "status" ).contains( "OK" ) )
        {
            return response.getString("message");
        }
        if ( response.getString( "status" ).contains( "Unauthorized" ) || response.getString( "status" ).contains( "ERROR" ))
        {
            throw new AppException(response.getString( "message" ));
        }
        return "";
    }

    @Override
    public List<ProgramTrain> seachAllModelsByName( String token , Long idAthlete , String name , String personal ) throws Exception
    {
        if(!verificaConexao())
        {
            throw new AppException(R.string.msg_sem_internet);
        }
        String url = "http://api.fitness-app.example/restful-services/training/searchAllModelsByName?token="+token+"&athlete="+idAthlete+"&name="+URLEncoder.encode(name.replace(" ","_"), "UTF-8")+"&personal="+URLEncoder.encode(personal.replace(" ","_"), "UTF-8");
        String resposta = get(url);
        if (resposta == null || "".equals(resposta)) {
            return null;
        }
        JSONObject response = new JSONObject(resposta);
        if (response.getString("status").contains("OK")) {
            JSONArray trainings = response.getJSONArray("object");
            List<ProgramTrain> list = new ArrayList<ProgramTrain>();
            for (int i = 0; i < trainings.length(); i++) {
                JSONObject trainingJSON = trainings.getJSONObject(i);
                ProgramTrain pt = new ProgramTrain(trainingJSON);
                list.add(pt);
            }
            return list;
        }
        if (response.getString("status").contains("Unauthorized")) {
            throw new AppException(response.getString("message"));
        }
        return null;
    }
}
