/*
 * An editor for a single UsedMusclesExercise, covering its name, muscle group and usage
 * percentage. The item comes from the "used" extra, or is created new with its group taken from an
 * optional "mainGroup" extra. onCreate must load the item before filling the spinner, seek bar and
 * text field from it. Saving checks the name and group, writes the form back into the same object,
 * and returns it under "used" with result code 2.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.ExerciseUsedMuscleHelp;
import br.com.calnotia.model.domain.UsedMusclesExercise;
import br.com.calnotia.model.domain.enumeration.MuscleGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExerciseUsedMuscleActivity extends BaseActivity {

	private UsedMusclesExercise used;
	private EditText editUsedName;
	private Spinner spinnerGrupo;
	private ImageButton btoSave;
	private TextView percentualUsed;
	private SeekBar seekPercentual;
	/**
	 * onCreate sets this formatter to exactly two fraction digits.
	 */
	private NumberFormat nf = NumberFormat.getInstance(new Locale("pt","BR"));
	
	/*
	 * Procedimentos a serem realizados ao subir a tela ou ao ser iniciado
	 * a tela
	 * */	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_used_muscle);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_exercise_used_muscle_actionbar);
		
		/* Métodos do BaseActivity :-) */
		setDefaultFont((ViewGroup) findViewById(R.id.exerciseUsedMuscleView));
		setHeaderFont(R.id.textView1);
		
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		// This must run before the fields are filled further down, because that code reads used.
		montaUsedMuscle();
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});	
		
		btoSave = (ImageButton) findViewById(R.id.btoSave);
		btoSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				salva();
			}
		});
		
		percentualUsed = (TextView) findViewById(R.id.percentualUsed);
		
		seekPercentual = (SeekBar) findViewById(R.id.seekPercentual);
		seekPercentual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label shows the raw integer progress, e.g. "45".
				percentualUsed.setText(progress+"");
			}
		});
		
		spinnerGrupo = (Spinner) findViewById(R.id.spinnerGrupo);
		// The spinner is filled before setSelection is called on it below.
		montaGruposMusculares();
		editUsedName = (EditText) findViewById(R.id.editUsedName);
		if(used!=null){
			editUsedName.setText(used.getName());
			
			if(used.getMuscleGroup()!=null && !"".equals(used.getMuscleGroup())){
				// The offset of 1 skips the placeholder, so ordinal 2 selects position 3; a name
				// that is not a MuscleGroup constant makes valueOf throw IllegalArgumentException.
				spinnerGrupo.setSelection(MuscleGroup.valueOf(used.getMuscleGroup()).ordinal() + 1);
			}			
			
			if(used.getPercentualUse()!=null){
				// The stored percentage is truncated for display, e.g. 37.9 shows as 37.
				seekPercentual.setProgress(used.getPercentualUse().intValue());
				percentualUsed.setText(used.getPercentualUse().intValue()+"");
			}
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ExerciseUsedMuscleHelp.getInstance(ExerciseUsedMuscleActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}	
	
	private void salva(){
		
		boolean vazio = false;
		
		// A non-null return from isEmpty marks the name as missing; in that case salva saves
		// nothing.
		if(isEmpty(editUsedName)!=null){
			vazio = true;
		}
		
		// The group is checked first, so when both fields are missing only the group message
		// appears.
		if("<Selecione>".equals(spinnerGrupo.getSelectedItem())){
			Toast.makeText(this, R.string.msg_empty_muscle_group, Toast.LENGTH_SHORT).show();
		}else if(!vazio){
			
			used.setName(editUsedName.getText().toString());
			// Progress is converted to a Double through its text, e.g. 45 becomes 45.0.
			used.setPercentualUse(Double.valueOf(seekPercentual.getProgress()+""));
			used.setMuscleGroup(((MuscleGroup)spinnerGrupo.getSelectedItem()).name());
			
			Intent data = new Intent();
			data.putExtra("used", used);
			// The result code 2 and the extra "used" are what the caller receives, and setResult
			// must happen before the activity closes.
			setResult(2, data);
			onBackPressed();
		}
	}
	
	private void montaUsedMuscle() {
		// An existing item in the extras takes precedence; "mainGroup" is used only to preset a
		// new item.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().get("used")!=null){
			this.used = (UsedMusclesExercise) getIntent().getExtras().get("used");
		}else{
			used = new UsedMusclesExercise();
			
			if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().get("mainGroup")!=null){
				MuscleGroup mainGroup = (MuscleGroup) getIntent().getExtras().get("mainGroup");
				used.setMuscleGroup(mainGroup.name());
			}
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without calling the base class, so the base menu setup is skipped.
		return true;
	}
	
	
	/**
	 * Monta o combo com os tipos de músculos
	 */
	private void montaGruposMusculares() {
		try {

			List<Object> usedMuscles = new ArrayList<Object>();
			// The placeholder at position 0 shifts each MuscleGroup to its ordinal + 1, and salva
			// compares against this same text.
			usedMuscles.add("<Selecione>");
			
			for(MuscleGroup value : MuscleGroup.values()){
				usedMuscles.add(value);
			}
			
			ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(ExerciseUsedMuscleActivity.this,
					R.layout.spinner, usedMuscles);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

			spinnerGrupo.setAdapter(arrayAdapter);

		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}
}
