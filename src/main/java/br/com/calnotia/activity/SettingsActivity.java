/*
 * Settings menu screen that sends the user to the athlete search, the schedule or the app
 * settings, and back to the main screen. Before it opens the athlete search or the app settings,
 * it stores "backFunction" (this class) in the shared AppContext so the next screen can read it.
 * For the athlete search it also stores "all" as "true". The schedule button is removed in one
 * build flavor. The header back button and the system back key both lead to the main screen
 * through enviaTelaPrincipal.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.calnotia.R;
import br.com.calnotia.help.SettingsHelp;
import br.com.calnotia.utility.AppContext;

public class SettingsActivity extends BaseActivity {

  private Button btoListaAtletas;
  private Button btoVerAgenda;
  private Button btoAppSettings;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set first, because every findViewById call and the setDefaultFont call
    // below look up views in it.
    setContentView(R.layout.activity_settings);
    
    /** Config para permitir customView */
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);    
    getSupportActionBar().setCustomView(R.layout.activity_settings_actionbar);
    
    this.setDefaultFont((ViewGroup) this.findViewById(R.id.settingsView));
    this.setHeaderFont(R.id.textView1);

    // btoVoltar is not declared in this class, so it is an inherited field; it is assigned here.
    btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
    btoVoltar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        enviaTelaPrincipal();
      }
    });
    
    btoListaAtletas = (Button) findViewById(R.id.btoListaAtletas);
    btoListaAtletas.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	
      	// The Class object itself is stored, not its name.
      	AppContext.getInstance().addContextProperties("backFunction", SettingsActivity.class);
      	// The flag is stored as the string "true", not as a Boolean.
      	AppContext.getInstance().addContextProperties("all", Boolean.TRUE.toString());
        carregaTela(SearchAthleteActivity.class);
      }
    });
    
    btoVerAgenda = (Button) findViewById(R.id.btoVerAgenda);
    // In the "sescdf" flavor the button is hidden and gets no listener. Every other flavor opens
    // ScheduleDayActivity.
    if (!BuildConfig.FLAVOR.equals("sescdf"))
    {
      btoVerAgenda.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	carregaTela(ScheduleDayActivity.class);        	
        }
      });
    }
    else 
    {
      btoVerAgenda.setVisibility(View.GONE);  
    }
    
    btoAppSettings = (Button) findViewById(R.id.btoAppSettings);
    btoAppSettings.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        
        AppContext.getInstance().addContextProperties("backFunction", SettingsActivity.class);
        carregaTela(AppSettingsActivity.class);         
      }
    });
    
    ((TextView) this.findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View arg0) {
        SettingsHelp.getInstance(SettingsActivity.this).exibeInstrucoesPasso1();
        // Returning true marks the long press as handled.
        return true;
      }
    });
    
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
  	// Back does not pop the activity stack; like the header button, it routes to the main screen.
  	enviaTelaPrincipal();
  }
  
  
}
