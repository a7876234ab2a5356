/*
 * Assessment menu. The back button and the system back key both go to the main screen. One button
 * lists existing assessments in BodyStateActivity, and the other starts a new assessment with
 * BodyStateActivity.NewBodyStateAthleteTask.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

public class EvaluationActivity extends BaseActivity {
	
	private Button btoVerAvaliacoes;
	private Button btoAvaliar;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_evaluation_actionbar);

		// Configurando a fonte padrão
		setDefaultFont((ViewGroup) findViewById(R.id.evaluationView));

		setHeaderFont(R.id.textView1);
		
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enviaTelaPrincipal();
			}
		});
		
		btoVerAvaliacoes = (Button) findViewById(R.id.btoVerAvaliacoes);
		btoVerAvaliacoes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				carregaTela(BodyStateActivity.class);
			}
		});
		
		
		btoAvaliar = (Button) findViewById(R.id.btoAvaliar);
		// Only users with a personal-trainer profile can start an assessment. For others the
		// button is hidden and the view item0 is shown instead.
		if (getLoggedUser().getPersonalTrainer() != null) {
			btoAvaliar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new BodyStateActivity.NewBodyStateAthleteTask(EvaluationActivity.this).execute();
				}
			});	
		} else {
			btoAvaliar.setVisibility(View.GONE);
			findViewById(R.id.item0).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Back goes to the main screen, the same as the header back button.
	 */
	@Override
    public void onBackPressed() {
		enviaTelaPrincipal();
	}
	
}
