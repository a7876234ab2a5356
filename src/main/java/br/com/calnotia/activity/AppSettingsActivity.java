/*
 * Android settings screen that copies stored preferences from the shared AppContext property store
 * into checkboxes, a theme radio group and a gesture precision value. The user can change them by
 * tapping a row or its checkbox. Turning gestures on opens a precision dialog with a seek bar.
 * Saving writes every value to AppContext and through setSharePreference, shows a toast, then
 * leaves through onBackPressed. A class taken from the "backFunction" context property at creation
 * decides which screen the back path opens.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.help.AppSettingsHelp;
import br.com.calnotia.utility.AppContext;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppSettingsActivity extends BaseActivity {
	private ImageButton btoVoltar2;
	private ImageButton btoSave;
	private CheckBox checkBoxVibration;
	private CheckBox checkBoxSound;
	private CheckBox checkBoxGesture;
	private CheckBox checkBoxSoundNotification;
	private CheckBox checkBoxNotificationPush;
	
	private LinearLayout vibrationLayout;
	private LinearLayout soundLayout;
	private LinearLayout gestureLayout;
	private LinearLayout checkBoxNotificationPushLayout;
	private LinearLayout checkBoxSoundNotificationLayout;
	/**
	 * Precision used when AppContext holds no "gesturePrecision"; it also sets the seek bar's
	 * starting position, and only the dialog's OK button changes it afterwards.
	 */
	private Integer gesturePercent = 80;
	/**
	 * Theme code: 0 checks the dark button and 1 checks the light button in montaListTheme.
	 */
	private Integer selectedTheme = 0;
	private RadioGroup listTheme;
	
	/**
	 * Screen class to return to, read once in onCreate; when it is null, onBackPressed picks a
	 * target from the logged user instead.
	 */
	private Class back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_app_settings);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_app_settings_actionbar);	
		setDefaultFont((ViewGroup) findViewById(R.id.appSettingsView));
		setHeaderFont(R.id.textView1);
		// The heading text is replaced only when the logged user has an athlete.
		if (getLoggedUser().getAthlete() != null) {
			((TextView)findViewById(R.id.textView1)).setText(R.string.label_bto_configuracoes);
		}
		
		// Read with removeContextProperties, unlike the other settings, which are read with
		// getContextProperties.
		back = (Class) AppContext.getInstance().removeContextProperties("backFunction");
		
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		// Routing the on-screen button through onBackPressed gives it the same target choice as
		// the hardware back key.
		btoVoltar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btoVoltar2 = (ImageButton) findViewById(R.id.btoVoltar2);
		btoSave = (ImageButton) findViewById(R.id.btoSave);
		btoSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				salvaPreferenciasApp();
			}
		});
		
		checkBoxSound = (CheckBox) findViewById(R.id.checkBoxSound);
		// When a property is missing, sound, vibration, push notification and notification sound
		// start checked, and gesture starts unchecked.
		Boolean sound = (Boolean) AppContext.getInstance().getContextProperties("sound");
		checkBoxSound.setChecked(sound != null ? sound : true);
		
		checkBoxVibration = (CheckBox) findViewById(R.id.checkBoxVibration);
		Boolean vibration = (Boolean) AppContext.getInstance().getContextProperties("vibration");
		checkBoxVibration.setChecked(vibration != null ? vibration : true);
		
		checkBoxGesture = (CheckBox) findViewById(R.id.checkBoxGesture);
		Boolean gesture = (Boolean) AppContext.getInstance().getContextProperties("gesture");
		checkBoxGesture.setChecked(gesture != null ? gesture : false);
		
		Integer auxGesturePercent = (Integer) AppContext.getInstance().getContextProperties("gesturePrecision");
		if (auxGesturePercent != null) {
			gesturePercent = auxGesturePercent;
		}
		
		Integer auxSelectedTheme = (Integer) AppContext.getInstance().getContextProperties("theme");
		if (auxSelectedTheme != null) {
			selectedTheme = auxSelectedTheme;
		}
		
		checkBoxNotificationPush = (CheckBox) findViewById(R.id.checkBoxNotificationPush);
		Boolean notificationPush = (Boolean) AppContext.getInstance().getContextProperties("notification");
		checkBoxNotificationPush.setChecked(notificationPush != null ? notificationPush : true);
		
		checkBoxSoundNotification = (CheckBox) findViewById(R.id.checkBoxSoundNotification);
		Boolean soundNotification = (Boolean) AppContext.getInstance().getContextProperties("notificationSound");
		checkBoxSoundNotification.setChecked(soundNotification != null ? soundNotification : true);
		
		soundLayout = (LinearLayout) findViewById(R.id.soundLayout);
		// Each row layout flips its checkbox, so a tap anywhere on the row acts like a tap on the
		// box.
		soundLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBoxSound.setChecked(!checkBoxSound.isChecked());
			}
		});
		
		vibrationLayout = (LinearLayout) findViewById(R.id.vibrationLayout);
		vibrationLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBoxVibration.setChecked(!checkBoxVibration.isChecked());
			}
		});
		
		gestureLayout = (LinearLayout) findViewById(R.id.gestureLayout);
		gestureLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is tested before it is flipped, so the dialog opens only when gestures
				// go from off to on; unchecked leads to the dialog being shown and the box then
				// checked.
				if (!checkBoxGesture.isChecked()) {
					AlertDialog precisionDialog = createAlertPrecision();
					precisionDialog.show();
				}
				checkBoxGesture.setChecked(!checkBoxGesture.isChecked());
			}
		});
		
		this.checkBoxGesture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On a direct tap the checkbox has already flipped when this runs, so the test is
				// reversed relative to the row listener; both paths open the dialog only when
				// enabling.
				if (checkBoxGesture.isChecked()) {
					AlertDialog precisionDialog = createAlertPrecision();
					precisionDialog.show();
				}
			}
		});
		
		checkBoxNotificationPushLayout = (LinearLayout) findViewById(R.id.checkBoxNotificationPushLayout);
		checkBoxNotificationPushLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBoxNotificationPush.setChecked(!checkBoxNotificationPush.isChecked());
			}
		});
		
		checkBoxSoundNotificationLayout = (LinearLayout) findViewById(R.id.checkBoxSoundNotificationLayout);
		checkBoxSoundNotificationLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBoxSoundNotification.setChecked(!checkBoxSoundNotification.isChecked());
			}
		});
		
		listTheme = (RadioGroup) findViewById(R.id.listTheme);
		// This must run after selectedTheme is loaded above, or the stored theme would not be
		// shown.
		montaListTheme();
		((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press on the heading shows the first help step; returning true marks the
				// long press as handled.
				AppSettingsHelp.getInstance(AppSettingsActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}
	
	/**
	 * Each setting is stored twice: in AppContext with its own type, and through
	 * setSharePreference as a string, e.g. true becomes "true" and 80 becomes "80".
	 */
	private void salvaPreferenciasApp() {
		AppContext.getInstance().addContextProperties("vibration", checkBoxVibration.isChecked());
		setSharePreference("vibration", Boolean.valueOf(checkBoxVibration.isChecked()).toString());
		
		AppContext.getInstance().addContextProperties("sound", checkBoxSound.isChecked());
		setSharePreference("sound", Boolean.valueOf(checkBoxSound.isChecked()).toString());
		
		AppContext.getInstance().addContextProperties("gesture", checkBoxGesture.isChecked());
		setSharePreference("gesture", Boolean.valueOf(checkBoxGesture.isChecked()).toString());
		
		// The precision is saved even when gestures are off, keeping the last value confirmed with
		// OK.
		AppContext.getInstance().addContextProperties("gesturePrecision", gesturePercent);
		setSharePreference("gesturePrecision", gesturePercent.toString());
		
		AppContext.getInstance().addContextProperties("notification", checkBoxNotificationPush.isChecked());
		setSharePreference("notification", Boolean.valueOf(checkBoxNotificationPush.isChecked()).toString());
		
		AppContext.getInstance().addContextProperties("notificationSound", checkBoxSoundNotification.isChecked());
		setSharePreference("notificationSound", Boolean.valueOf(checkBoxSoundNotification.isChecked()).toString());
		
		// getCheckedTheme is called twice; both calls give the same value because the radio group
		// does not change in between.
		AppContext.getInstance().addContextProperties("theme", getCheckedTheme());
		setSharePreference("theme", getCheckedTheme().toString());
		
		Toast.makeText(this, this.getResources().getString(R.string.msg_app_settings_save), Toast.LENGTH_LONG).show();
		
		// After the toast, onBackPressed leaves the screen, so saving also navigates away.
		onBackPressed();
	}
	
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private AlertDialog createAlertPrecision() {
		Builder builder;
		// The themed constructor is used only on Honeycomb or later; older versions get the
		// default dialog theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, getAppTheme());
		}else{
			builder = new AlertDialog.Builder(this);
		}
			
		// The view is inflated with no parent, which is why the InflateParams lint warning is
		// suppressed.
		LinearLayout edit = (LinearLayout) getLayoutInflater().inflate(R.layout.precision_edit, null);
		setDefaultFont((ViewGroup) edit.findViewById(R.id.precisionContainer));
		
		final TextView precisionValue = (TextView) edit.findViewById(R.id.precisionValue);
		precisionValue.setText(gesturePercent.toString());
		final SeekBar percent = (SeekBar) edit.findViewById(R.id.precision);
		// The seek bar starts at the current precision, and onProgressChanged below keeps the
		// number label in step while dragging.
		percent.setProgress(gesturePercent);
		percent.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				precisionValue.setText(seekBar.getProgress() + "");
			}
		});
		
		builder.setView(edit)
		.setPositiveButton(R.string.label_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only OK commits the value; Cancel leaves gesturePercent as it was, and the
				// gesture checkbox stays checked either way.
				gesturePercent = percent.getProgress();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.label_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setTitle(R.string.label_gesture_precision);
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	private void montaListTheme() {		
		// A value other than 0 or 1 checks no button; getCheckedTheme then maps that state to 0.
		if (selectedTheme == 0) {
			listTheme.check(R.id.radioButtonDark);
		} else if (selectedTheme == 1) {
			listTheme.check(R.id.radioButtonLight);
		}
	}
	
	private Integer getCheckedTheme() {
		// Dark gives 0 and light gives 1; with no button checked the id matches neither, so the
		// result falls back to 0.
		return listTheme.getCheckedRadioButtonId() == R.id.radioButtonDark ? 0 :
			listTheme.getCheckedRadioButtonId() == R.id.radioButtonLight ? 1 : 0;
	}

	@Override
	public void onBackPressed() {
		// With a stored target, the inherited back handling runs before that class is loaded.
		// Otherwise a personal trainer goes to SettingsActivity, and anyone else goes to the main
		// screen.
		if (back != null) {
			super.onBackPressed();
			carregaTelaVoltando(back);
		} else if (getLoggedUser().getPersonalTrainer() != null) {
			carregaTelaVoltando(SettingsActivity.class);
		} else {
			enviaTelaPrincipal();
		}
	}
	
	
}
