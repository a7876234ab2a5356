/*
 * Keeps a single shared LoginHelp bound to the latest activity passed to getInstance; on API
 * levels below 11, exibeInstrucoes returns at once.
 */
package br.com.calnotia.help;

import android.os.Build;

import br.com.calnotia.activity.BaseActivity;

import com.github.amlcurran.showcaseview.ShowcaseView;

public class LoginHelp {

	private BaseActivity activity;
	
	private static LoginHelp instance;

	private ShowcaseView showInstrucoes;
	
    private LoginHelp(BaseActivity activity) {
        this.activity = activity;
    }

    public static LoginHelp getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new LoginHelp(activity);
        }
        // Overwritten on every call, even when the instance already exists.
        instance.activity = activity;
        return instance;
    }
    
    public void exibeInstrucoes(){
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;
    }
}
