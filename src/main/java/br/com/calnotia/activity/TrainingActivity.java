/*
 * Main training menu that routes to the screens for building trainings, training models,
 * exercises, training now and past run results. A logged user with a personal trainer profile sees
 * every button. For other users the model and exercise buttons and the top build button are
 * hidden, while a bottom build button and a spacer are shown. Back, either from the header button
 * or the system key, returns to the main screen.
 */
package br.com.calnotia.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.calnotia.R;
import br.com.calnotia.help.TrainnigHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;

public class TrainingActivity extends BaseActivity {

	/**
	 * treinar starts a training session, btoListarTreinosExecutados opens TrainResultsActivity,
	 * and the two build buttons open the same training list from different places in the layout.
	 */
	private Button btoMontarTreino, btoMontarTreinoBottom, btoListarExercicios, btoModeloTreino, treinar, btoListarTreinosExecutados;
	private FrameLayout espaco;
	
	private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_training_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.tranningView));
		setHeaderFont(R.id.textView1);
		
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enviaTelaPrincipal();
			}
		});
		
		treinar = (Button) findViewById(R.id.btoTreinar);
		treinar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				treinar();
			}
		});
		
		btoListarTreinosExecutados = (Button) findViewById(R.id.btoListarTreinosExecutados);
		btoListarTreinosExecutados.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listarTreinosExecutados();
			}
		});
		
		btoMontarTreino = (Button) findViewById(R.id.btoMontarTreino);
		btoMontarTreino.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carregaTela(TrainListActivity.class);
			}
		});
		
		btoMontarTreinoBottom = (Button) findViewById(R.id.btoMontarTreinoBottom);
		btoMontarTreinoBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carregaTela(TrainListActivity.class);
			}
		});
		
		espaco = (FrameLayout) findViewById(R.id.espaco);
		
		btoModeloTreino = (Button) findViewById(R.id.btoModeloTreino);
		// Only personal trainers get model and exercise actions; the swap to the bottom build
		// button and the spacer keeps the non-trainer layout filled.
		if(getLoggedUser().getPersonalTrainer() != null) {
			btoModeloTreino.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					carregaTela(TrainModelListActivity.class);
				}
			});
		} else {
			btoModeloTreino.setVisibility(View.GONE);
			btoMontarTreino.setVisibility(View.GONE);
			btoMontarTreinoBottom.setVisibility(View.VISIBLE);
			espaco.setVisibility(View.VISIBLE);
		}
		
		
		btoListarExercicios = (Button) findViewById(R.id.btoListarExercicios);
		if(getLoggedUser().getPersonalTrainer() != null) {
			btoListarExercicios.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					carregaTela(ExerciseListActivity.class);
				}
			});
		} else {
			btoListarExercicios.setVisibility(View.GONE);
		}
		
		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(
			new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// A long press on the header shows the first step of the screen's help.
					TrainnigHelp.getInstance(TrainingActivity.this).exibeInstrucoesPasso1();
					return true;
				}
			}
		);
	}

	private void listarTreinosExecutados() {
		carregaTela(TrainResultsActivity.class);
	}
	
	/**
	 * The system back key mirrors the header back button so both leave to the main screen.
	 */
	@Override
	public void onBackPressed() {
		enviaTelaPrincipal();
	}
}
