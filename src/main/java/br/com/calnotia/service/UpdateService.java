/*
 * Runs a background service that revalidates the stored logged-in user every 30 minutes. onCreate
 * schedules LoadLoggedUserTask 1 ms later, and onDestroy cancels the timer. The task reads the
 * "loggedUser" JSON from the preferences, validates it through LoginBO and writes the result back
 * with "loggedUserLogado". On an authorization failure it logs out only users without athlete
 * data.
 */
package br.com.calnotia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.model.business.login.LoginBO;
import br.com.calnotia.model.business.login.LoginBOImpl;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.exceptions.UserAuthorizotionException;
import br.com.calnotia.utility.AppContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Servico atualiza o usuario logado
 */
public class UpdateService extends Service {
	private LoadLoggedUserTask myTask = null;
	private Timer myTimer = null;
	
	@Override
	public void onCreate()
	{
		myTask = new LoadLoggedUserTask(this);
		myTimer = new Timer();
		// A period of 1800000 ms is 30 minutes. The Timer starts in onCreate, so start commands
		// only log.
		myTimer.schedule(myTask, 1, 1800000);
		Log.i("UpdateService", "OnCreate.");
	}
	

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i("UpdateService", "OnStart.");
            return START_STICKY_COMPATIBILITY;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
    	myTimer.cancel();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }
    
    public void setSharePreference(String name, String value) {
    	// Uses the same "br.com.calnotia" preferences file that the timer services write
    	// "killProcess" to.
    	SharedPreferences prefs = getSharedPreferences("br.com.calnotia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();  
	}
    
    public String getSharePreference(String nome) {
    	SharedPreferences prefs = getSharedPreferences("br.com.calnotia", Context.MODE_PRIVATE);
		return prefs.getString(nome, null);
	}

	protected String jsonConvert(Object object) {
		// Serializes nulls, formats dates as ddMMyyyy-HHmmss and encodes byte arrays with the
		// BaseActivity adapter.
		Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").registerTypeHierarchyAdapter(byte[].class, new BaseActivity.ByteArrayToBase64TypeAdapter()).create();
        return gson.toJson(object);
	}

	/**
	 * TimerTask responsavel por revalidar o usuario logado e atualizar as preferencias.
	 */
	public class LoadLoggedUserTask extends TimerTask{

		Context context;
		
		public LoadLoggedUserTask(Context context) {
			this.context = context;
		}
		@Override
		public void run() {
			// Stays true unless the stored user has no athlete, and decides whether an
			// authorization failure clears the session.
			boolean atleta = true;
			try{
				String userLogged = getSharePreference("loggedUser");
				// A missing or empty stored user skips the whole refresh.
				if(userLogged != null && !"".equals(userLogged)) {
					JSONObject userJson = new JSONObject(userLogged);
					User user = new User(userJson);
					
					if(user.getAthlete() == null)
						atleta = false;
					
					LoginBO loginBO = (LoginBO) LoginBOImpl.getInstance(UpdateService.this);

					// Its result replaces both the in-memory user and the stored JSON.
					user = loginBO.userValidateSystem(user);
					
					AppContext.getInstance().setLoggedUser(user);
					setSharePreference("loggedUser", jsonConvert(user));
                    setSharePreference("loggedUserLogado", Boolean.TRUE.toString());
				}
			}
			catch (UserAuthorizotionException e) {
				// A stored user with athlete data keeps their session when authorization fails.
				if(!atleta){
					AppContext.getInstance().setLoggedUser(null);
					// Clears the stored user so later runs skip validation until a new login is
					// saved.
					setSharePreference("loggedUser", null);
                    setSharePreference("loggedUserLogado", Boolean.FALSE.toString());
				}
			}
			catch (Exception e) {
			}
		}
		
	}
	
}
