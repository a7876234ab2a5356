/*
 * Base class for the multi-step body evaluation screens, which share one BodyState, its
 * configuration and a step order, all passed between screens as intent extras. Each subclass
 * implements preencheAvaliacao to copy its form into bodyState. anterior and proximo then look up
 * the neighbouring screen in ordem and restart the flow there. At the last step, or when saving
 * part-way, SaveTask sends the state to EvaluationBO off the main thread and closes the screen
 * with the result.
 */
package br.com.calnotia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.model.business.evaluation.EvaluationBO;
import br.com.calnotia.model.business.evaluation.EvaluationBOImp;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.BodyStateConfiguration;
import br.com.calnotia.model.domain.enumeration.BodyStateStatus;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class EvaluationBaseActivity extends BaseActivity {

	protected ImageButton btoProx;
	protected ImageButton btoSave;
	protected ImageButton btoCancelar;
	
	/**
	 * Brazilian Portuguese locale, so numbers use a comma as the decimal separator; onCreate fixes
	 * the output to exactly two fraction digits.
	 */
	protected NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
	protected EvaluationBO evaluationBO;
	protected Activity instance;
	
	/**
	 * Sequence of Activity classes making up the evaluation flow; every step receives the same
	 * array, so they all agree on order.
	 */
	@SuppressWarnings("rawtypes")
	protected Object[] ordem;
	protected BodyStateConfiguration configuration;
	protected BodyState bodyState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		evaluationBO = (EvaluationBO)EvaluationBOImp.getInstanceBO(this);
		
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		// getExtras() returns null when the screen is started without extras; the caught exception
		// leaves the field null instead of crashing.
		try{
			ordem = (Object[]) getIntent().getExtras().getSerializable("ordem");
		}catch (NullPointerException e) {}
		
		try{
			bodyState = (BodyState) getIntent().getExtras().getSerializable("bs");
		}catch (NullPointerException e) {}
		
		try{
			configuration = (BodyStateConfiguration) getIntent().getExtras().getSerializable("conf");
		}catch (NullPointerException e) {}
	
		// With no order supplied, the flow defaults to anamnesis, then body composition, then
		// cardio.
		if (ordem == null){
			ordem = new Class[] {EvaluationAnamnesisActivity.class, EvaluationBodyCompositionActivity.class, EvaluationCardioActivity.class};
		}
	}

	/**
	 * Must run after the subclass sets its layout, since it looks up the four action bar buttons
	 * by id.
	 */
	protected void configuraAcoesActionBar(){

		btoVoltar = (ImageButton)findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anterior();
			}
		});
		
		btoProx = (ImageButton)findViewById(R.id.btoProx);
		btoProx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proximo();
			}
		});
		
		btoSave = (ImageButton)findViewById(R.id.btoSave);
		btoSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving and cancelling each ask for confirmation first; the null last argument
				// adds nothing for the negative choice.
				openConfirmDialog(R.string.msg_confirm_save_partial_body_state, instance, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveIncomplete();
					}
				}, null);
			}
		});
		
		btoCancelar = (ImageButton)findViewById(R.id.btoCancelar);
		btoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openConfirmDialog(R.string.msg_confirm_cancel_body_state, instance, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						superOnBackPressed();
					}
				}, null);
			}
		});
		
	}
	
	/**
	 * Copies the form into bodyState and returns false to block navigation or saving, for example
	 * when input is invalid.
	 */
	protected abstract boolean preencheAvaliacao();
	
	@SuppressWarnings("rawtypes")
	protected void anterior() {
		// Navigation only happens after the current screen's data has been stored in bodyState.
		if (preencheAvaliacao()){
			Class ant = encontra(getClass(), false);
			// The first step has no previous screen, so going back there offers to abandon the
			// whole evaluation.
			if (ant == null){
				openConfirmDialog(R.string.msg_confirm_cancel_body_state, this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						superOnBackPressed();
					}
				}, null);
			}else{
				Intent it = new Intent(this, ant);
				it.putExtra("ordem", ordem);
				it.putExtra("bs", bodyState);
				it.putExtra("conf", configuration);
				// The current screen finishes before the next one starts, so only one step is ever
				// on the back stack and the carried extras are the single copy of the state.
				finish();
				startActivity(it);
		        overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	protected void proximo() {
		if (preencheAvaliacao()){
			Class prox = encontra(getClass(), true);
			if (prox == null){
				openConfirmDialog(R.string.msg_confirm_save_body_state, this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save();
					}
				}, null);
			}else{
				Intent it = new Intent(this, prox);
				it.putExtra("ordem", ordem);
				it.putExtra("bs", bodyState);
				it.putExtra("conf", configuration);
				finish();
				startActivity(it);
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private Class encontra(Class atual, boolean prox) {
		Class c = null;
		int index = 0;
		for (int i = 0; i < ordem.length; i++) {
			Class clazz = (Class)ordem[i];
			if (clazz.equals(atual)){
				index = i;
				break;
			}
		}
		
		if (prox){
			if ((index + 1) < ordem.length){
				c = (Class)ordem[index+1];
			}
		}else{
			if (index != 0){
				c = (Class)ordem[index-1];
			}
		}
		
		return c;
	}

	/**
	 * Realiza a operacao de persistir o body state
	 */
	public void save() {
		// Called only from proximo's last-step dialog, after preencheAvaliacao has already
		// succeeded.
		bodyState.setStatus(BodyStateStatus.COMPLETED.toString());
		new SaveTask(this).execute(bodyState);
	}
	
	/**
	 * Realiza a operacao de persistir o body state
	 */
	public void saveIncomplete() {
		// A partial save also refreshes bodyState from the form first, and is skipped if that
		// fails.
		if (preencheAvaliacao()){
			bodyState.setStatus(BodyStateStatus.IN_PROGRESS.toString());
			new SaveTask(this).execute(bodyState);
		}
	}
	
	@Override
	protected void slideToLeft() {
		proximo();
	}

	@Override
	protected void slideToRight() {
		anterior();
	}
	
	@Override
	public void onBackPressed() {
		anterior();
	}
	
	public void superOnBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}

    public class SaveTask extends AsyncTask<Object, Integer, Object>{
    	private String mensagem;
    	private ProgressDialog progressDialog;
    	private EvaluationBaseActivity activity;
    	
    	public SaveTask(EvaluationBaseActivity activity) {
			this.activity = activity;
		}
    	
        @Override
        protected void onPreExecute() {
            // The dialog is created once per task; cancelling it cancels the task, and AsyncTask
            // then skips onPostExecute.
            if(progressDialog==null){
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
            	progressDialog.show();
            }
        }
        
		@Override
		protected Object doInBackground(Object... params) {
            // mensagem carries the outcome to onPostExecute: "OK" on success, otherwise an
            // exception message or a default error text.
            if (params[0] == null){
            	mensagem = "Erro ao salvar Avaliação. Tente novamente mais tarde";
                return null;
            }
            
            try {
                evaluationBO.save(getLoggedUser().getToken(), (BodyState)params[0]);
            } catch (Exception e) {
            	mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao salvar Avaliação. Tente novamente mais tarde";
            	return null;
            }
            
            mensagem = "OK";
            return "OK";
		}
		
		protected void onPostExecute(Object result) {
			if (mensagem != null){
				String msg;
				if ("OK".equals(mensagem)) {
					
	                Toast.makeText(activity, getResources().getString(R.string.msg_save_body_state), Toast.LENGTH_LONG).show();
	                Intent data = new Intent(); 
	                // The result holds the outer bodyState, the same object that was saved, under
	                // result code 2.
	                data.putExtra("bs", bodyState); 
	                EvaluationBaseActivity.this.setResult(2, data); 
					progressDialog.dismiss();
					activity.superOnBackPressed();
				}else{
					// Known service message keys map to localized strings, and any message
					// containing "rolled" gets the already-trained-day text. Any other message is
					// shown unchanged.
					if (mensagem.equals("msg.uc007.data.inicio.maior")){
						msg = getString(R.string.msg_uc007_data_inicio_maior);
					}else if (mensagem.equals("msg.uc007.existe.treino.periodo")){
						msg = getString(R.string.msg_uc007_existe_treino_periodo);
					}else if (mensagem.equals("msg.uc007.existe.treino.ativo")){
						msg = getString(R.string.msg_uc007_existe_treino_ativo);
					}else if (mensagem.contains("rolled")){
						msg = getString(R.string.msg_uc007_dia_ja_treinado);
					}else{
						msg = mensagem;
					}
					progressDialog.dismiss();
					openErroDialog(msg , activity, null);
				}
			}
		}
    }

}
