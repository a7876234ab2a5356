/*
 * Start screen that chooses between the login screen and the main screen. It reads the saved
 * "loggedUser" JSON from shared preferences. If validaToken accepts its token, it puts the user
 * into AppContext and targets MainActivity. It then waits two seconds on the UI thread, starts the
 * target and finishes itself.
 */
package br.com.calnotia.activity;

import android.content.Intent;
import android.os.Bundle;

import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.AppContext;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // LoginActivity is the default target and stays the target unless every check below succeeds.
    Intent intent = new Intent(this, LoginActivity.class);
    
    try {
      String temp = getSharePreference("loggedUser");
      // A missing or empty preference means no saved session, so the login screen opens.
      if (temp != null && !"".equals(temp)) {
        JSONObject userTemp = new JSONObject(temp);
        if (validaToken(userTemp.getString("token"))) {
          
          AppContext.getInstance().setLoggedUser(new User(userTemp));
          
          intent = new Intent(this, MainActivity.class);    
          
        }
      }     
      
      // Any exception here (bad JSON, no "token" key, or an interrupted sleep) goes straight to
      // startActivity with whichever intent was last assigned.
      Thread.sleep(2000);
      
    } catch (Exception je) {
      // silent
    }
        
    startActivity(intent);
    // finish removes the splash from the back stack, so Back from the next screen does not return
    // here.
    finish();
  }
  
}
