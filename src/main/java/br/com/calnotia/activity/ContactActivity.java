/*
 * Sends a support contact form. Pressing the send menu item runs preencheContato, which checks the
 * required fields and, only if all are filled, builds a fresh Contact. SendContactTask then passes
 * that Contact to loginBO.sendContact off the UI thread. On success it shows a thank-you toast and
 * goes back; on failure it shows an error dialog and the form stays as typed.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.calnotia.model.business.login.LoginBO;
import br.com.calnotia.model.business.login.LoginBOImpl;
import br.com.calnotia.model.domain.Contact;

/**
 * Contact with Pro Treino support
 *
 */
public class ContactActivity extends BaseActivity {

    // BOs
    private LoginBO     loginBO    = (LoginBO) LoginBOImpl.getInstance(this);

    // Campos
    private EditText    nome;
    private EditText    email;
    private EditText    telefone;
    private EditText    ddd;
    private CheckBox    checkLigacao;
    private EditText    assunto;
    private EditText    editMsg;

    /**
     * Rebuilt by each preencheContato call and read by SendContactTask's doInBackground, so it
     * must be built before the task runs.
     */
    private Contact     contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_contact_actionbar);
        setDefaultFont((ViewGroup) findViewById(R.id.contactView));
        setHeaderFont(R.id.textView1);
        btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
        btoVoltar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        // Captura os campos da tela
        nome         = (EditText) findViewById(R.id.nome);
        email        = (EditText)   findViewById(R.id.email);
        telefone     = (EditText)   findViewById(R.id.telefone);
        ddd          = (EditText)   findViewById(R.id.ddd);
        checkLigacao = (CheckBox)   findViewById(R.id.checkLigacao);
        assunto      = (EditText)   findViewById(R.id.assunto);
        editMsg      = (EditText)   findViewById(R.id.editMsg);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact, menu);

        MenuItem send = menu.findItem(R.id.btoSend);
        send.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (preencheContato()) {
                    new SendContactTask(ContactActivity.this).execute();
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Valida dados preenchidos pelo usuario e monta objeto Contact
     *
     * @return true se todos os campos obrigatorios foram preenchidos
     */
    private boolean preencheContato() {
        // Every check runs instead of stopping at the first failure, so campoVazio ends up holding
        // the last unfilled field. For example, an empty name and an empty email leave campoVazio
        // on the email view. A non-null return from isEmpty is treated as an unfilled field.
        boolean result = true;

        // Cria um objeto Contact
        contact  = new Contact();

        // Campo obrigatorio nao preenchido
        View campoVazio = null;
        View campo;

        // Se nome nao foi preenchido
        campoVazio = isEmpty(nome);

        // Se checkbox foi marcado
        if (checkLigacao.isChecked()) {

            // Se ddd nao foi preenchido
            campo = isEmpty(ddd);
            // The area code and phone are required only when the call checkbox is ticked.
            if (campo != null) campoVazio = campo;

            // Se telefone nao foi preenchido
            campo = isEmpty(telefone);
            if (campo != null) campoVazio = campo;

        }

        // Se email nao foi preenchido
        campo = isEmpty(email);
        if (campo != null) campoVazio = campo;

        // Se assunto nao foi preenchido
        campo = isEmpty(assunto);
        if (campo != null) campoVazio = campo;

        // Se mensagem nao foi preenchida
        campo = isEmpty(editMsg);
        if (campo != null) campoVazio = campo;

        // Se existe algum campo nao preenchido
        if (campoVazio != null) {

            // On failure the new Contact is left without data and no task is started.
            result = false;

        } else {

            // Preenche o objeto Contact
            contact.setName(nome.getText().toString());
            // Always formatted as "(ddd) telefone", even when the call box is unticked; for
            // example, ddd "11" and telefone "5555" give "(11) 5555".
            contact.setPhone("(" + ddd.getText().toString() + ") " + telefone.getText().toString());
            contact.setEmail(email.getText().toString());
            contact.setSubject(assunto.getText().toString());
            contact.setMessage(editMsg.getText().toString());
            contact.setFreeCall(checkLigacao.isChecked());

        }

        return result;
    }

    /**
     * Task to send the contact to support
     *
     */
    public class SendContactTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Created once in onPreExecute; cancelling it cancels the task.
         */
        private ProgressDialog progressDialog;
        private ContactActivity activity;

        public SendContactTask(ContactActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SendContactTask.this.cancel(true);
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Object... Objects) {
            String msg = null;
            try {
                activity.loginBO.sendContact(contact);
            } catch (Exception e) {
                // A null return means the send succeeded; a failure returns the exception's
                // message, or msg_erro_internet when that message is null.
                msg = e.getMessage() != null ? e.getMessage() : getString(R.string.msg_erro_internet);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(Object msg) {
            // The progress dialog is dismissed before either outcome is shown.
            progressDialog.dismiss();
            if (msg == null) {
                Toast.makeText(ContactActivity.this, "Mensagem enviada, retornaremos assim que possível. Obrigado.", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            } else {
                // On error the form stays open, and the dialog's button only dismisses the dialog.
                activity.openErroDialog(msg.toString(), activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
