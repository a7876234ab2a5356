/*
 * Composes a message notification for an athlete and sends it. onCreate builds a fresh
 * Notification stamped with the current time, PENDING status and MESSAGE type. When the intent
 * carries a "notification" with a user id and name, the recipient is fixed and the old
 * notification's id is kept as item. Otherwise the recipient is chosen on SearchAthleteActivity
 * and read back in onRestart from AppContext. The save menu calls salva, which validates, writes
 * the description and hands the notification to SaveTask for UserBO.sendNotification.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.Notification;
import br.com.calnotia.model.domain.enumeration.NotificationStatus;
import br.com.calnotia.model.domain.enumeration.NotificationType;
import br.com.calnotia.utility.AppContext;

import java.util.Date;

/**
 * Creates Notification
 *
 */
public class CreateNotificationActivity extends BaseActivity {

    private TextView selectAtleta;
    private EditText editMessage;
    /**
     * One object is filled across onCreate, onRestart and salva and then passed to SaveTask, so
     * all of them change the same notification.
     */
    private Notification notification;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notification);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_create_notification_actionbar);
        setDefaultFont((ViewGroup) findViewById(R.id.notificationView));
        setHeaderFont(R.id.textView1);
        btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
        btoVoltar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        selectAtleta = (TextView) findViewById(R.id.selectAtleta);
        editMessage  = (EditText) findViewById(R.id.editMessage);
        
        // Gera nova notificacao
        notification = new Notification();
        notification.setStart(new Date());
        notification.setStatus(NotificationStatus.PENDING);
        notification.setType(NotificationType.MESSAGE);
        
        Notification oldNotification = null;
        try {
            // Missing extras, a missing key or a wrong type all end in the empty catch, which
            // leaves oldNotification null and takes the selectable-athlete path.
            oldNotification = (Notification) getIntent().getExtras().getSerializable("notification");
        } catch (Exception e) {}
        
        // Se ja existe atleta selecionado
        if (oldNotification != null && oldNotification.getIdUser() != null && oldNotification.getNameUser() != null) {
            // Desabilita botao de selecao de atleta
            selectAtleta.setEnabled(false);
            // Armazena nome do atleta
            selectAtleta.setText(oldNotification.getNameUser());
            // Preenche id e nome do atleta no objeto notification
            notification.setIdUser(oldNotification.getIdUser());
            notification.setNameUser(oldNotification.getNameUser());
            // Records the old notification's id as item, alongside its user id and name, while the
            // athlete picker stays disabled.
            notification.setItem(oldNotification.getId());
        } else {
            // Adiciona listener para selecao do atleta
            selectAtleta.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(CreateNotificationActivity.this, SearchAthleteActivity.class);
                    startActivity(it);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        // Reads the athlete left under "athlete" in AppContext through removeContextProperties,
        // and copies its id and name into the notification and its name into the label.
        Athlete selecioando = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
        if (selecioando != null) {
            // Seta nome do atleta
            selectAtleta.setText(selecioando.getName());
            
            // Preenche id e nome do atleta no objeto notification
            notification.setIdUser(selecioando.getId());
            notification.setNameUser(selecioando.getName());
        }
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_create_notification, menu);
        MenuItem save = menu.findItem(R.id.menu_save);
        save.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                salva();
                return true;
            }
        });
        return true;
    }

    /**
     * Salva Notificacao
     *
     */
    private void salva() {
        // Validacoes
        boolean save = true;
        // Each check can clear save on its own, and both run; the notification is sent only when
        // neither fails.
        if ("".equals(selectAtleta.getText())) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            save = false;
        }
        if (isEmpty(editMessage) !=  null) {
            save = false;
        }
        
        if (save) {
            // Monta a mensagem
            String text = "Mensagem de ";
            if (getLoggedUser().getAthlete() != null) {
                text += getLoggedUser().getAthlete().getName();
            } else {
                text += getLoggedUser().getPersonalTrainer().getName();
            }
            // Replaces the athlete name stored earlier with "AT" just before sending.
            notification.setNameUser("AT");
            // Newlines in the typed text become "<br/>"; for example, sender "Ana" and text
            // "oi\ntudo" give "Mensagem de Ana:<br/><br/>oi<br/>tudo".
            notification.setDescription(text + ":<br/><br/>" + editMessage.getText().toString().replace("\n", "<br/>"));
            // The notification travels as params[0], and doInBackground checks it for null.
            new SaveTask(this).execute(notification);
        }
    }
    
    /**
     * Task to save new Notification
     *
     */
    public class SaveTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Set to "OK" on success or to the error text on failure; onPostExecute branches on it
         * rather than on the returned result.
         */
        private String mensagem;
        private ProgressDialog progressDialog;
        private CreateNotificationActivity activity;

        public SaveTask(CreateNotificationActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SaveTask.this.cancel(true);
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            // A null argument produces the generic error without contacting the server.
            if (params[0] == null) {
                mensagem = "Erro ao enviar Notificação. Tente novamente mais tarde";
            } else {
                try {
                    UserBO bo = (UserBO) UserBOImp.getInstanceBO(getApplicationContext());
                    // Sends the activity's notification field, which is the same object salva
                    // passed as params[0].
                    bo.sendNotification(getLoggedUser().getToken(), notification);
                    mensagem = "OK";
                    result = "OK";
                } catch (Exception e) {
                    mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao enviar Notificação. Tente novamente mais tarde";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (mensagem != null) {
                // On success it toasts msg_notificacao_criada and goes back. On failure it
                // dismisses the progress dialog and shows the error text.
                if ("OK".equals(mensagem)) {
                    Toast.makeText(CreateNotificationActivity.this, getResources().getString(R.string.msg_notificacao_criada), Toast.LENGTH_LONG).show();
                    activity.onBackPressed();
                } else {
                    progressDialog.dismiss();
                    openErroDialog(mensagem, CreateNotificationActivity.this, null);
                }
            }
        }
    }
}
