/*
 * Robolectric tests for the agenda screens, run against the server that Ambiente starts, logged in
 * as the first of two trainer accounts in academy 1. The tests drive ScheduleDayActivity,
 * EventActivity and the date and time pickers through clicks. They wait for the progress dialog
 * behind each load to close, and they read the events shown for a day as "HH:mm name" strings
 * built from each row's GridView adapter. The cases cover single and weekly recurring events,
 * editing, removal, form validation, errors with no network, events kept per trainer, and the help
 * overlay step counts.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.esperaProxima;
import static br.com.calnotia.Ambiente.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.roomorama.caldroid.CaldroidFragment;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** Weekday check boxes by Calendar.DAY_OF_WEEK - 1. */
    private static final int[] DIAS = {R.id.checkBoxDomingo, R.id.checkBoxSegunda, R.id.checkBoxTerca, R.id.checkBoxQuarta,
            R.id.checkBoxQuinta, R.id.checkBoxSexta, R.id.checkBoxSabado};

    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        // Ambiente clears the AppContext singleton and starts a fresh server, so no user or data
        // carries over between tests.
        ambiente = new Ambiente();
        ambiente.servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        // The second trainer is used only at the end of the first test to show that each trainer
        // sees only their own events.
        ambiente.servidor.criaContaPersonal("pt2@treino.com", "senha3", "Pedro Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        // Login stores the user in shared preferences and in AppContext, so every screen opened
        // afterwards runs as this trainer.
        ambiente.loga("pt@treino.com", "senha1");
    }

    @After
    public void para() {
        // Stops the server and clears the server property so the next test's Ambiente starts
        // clean.
        ambiente.para();
    }

    private static Calendar dia(int daquiA) {
        // Days are counted from today, so the tests keep working on any run date; dia(0) is today,
        // and Calendar handles month and year rollover.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daquiA);
        return c;
    }

    private static ScheduleDayActivity carregada(ScheduleDayActivity agenda) throws InterruptedException {
        // Done once the latest dialog is a ProgressDialog that has closed. A screen that shows no
        // progress dialog makes espera fail after its timeout.
        espera(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return agenda;
    }

    /** "HH:mm name" of the events shown for the day chosen in the agenda's calendar. */
    private static List<String> eventosDoDia(ScheduleDayActivity agenda, Calendar dia) throws InterruptedException {
        // btoCarregar shows the calendar fragment tagged "TAG"; its listener is then called
        // directly, as a tap on that date would do.
        agenda.findViewById(R.id.btoCarregar).performClick();
        espera(() -> agenda.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        ((CaldroidFragment) agenda.getSupportFragmentManager().findFragmentByTag("TAG")).getCaldroidListener()
                .onSelectDate(dia.getTime(), null);
        // Choosing a date reloads that day's events behind a progress dialog.
        carregada(agenda);
        // Events come in row order and then grid order, which the assertions expect to be by time.
        return eventosNaTela(agenda);
    }

    private static List<String> eventosNaTela(ScheduleDayActivity agenda) {
        List<String> eventos = new ArrayList<>();
        ViewGroup linhas = (ViewGroup) agenda.findViewById(R.id.events);
        for (int i = 0; i < linhas.getChildCount(); i++) {
            GridView grade = (GridView) linhas.getChildAt(i).findViewById(R.id.eventsView);
            // A row whose grid has no adapter adds nothing.
            for (int j = 0; grade.getAdapter() != null && j < grade.getAdapter().getCount(); j++) {
                View evento = grade.getAdapter().getView(j, null, grade);
                eventos.add(((TextView) evento.findViewById(R.id.hora)).getText() + " " + ((TextView) evento.findViewById(R.id.event)).getText());
            }
        }
        return eventos;
    }

    private static EventActivity abreEvento(ScheduleDayActivity agenda, String nome) {
        ViewGroup linhas = (ViewGroup) agenda.findViewById(R.id.events);
        for (int i = 0; i < linhas.getChildCount(); i++) {
            GridView grade = (GridView) linhas.getChildAt(i).findViewById(R.id.eventsView);
            for (int j = 0; grade.getAdapter() != null && j < grade.getAdapter().getCount(); j++) {
                View evento = grade.getAdapter().getView(j, null, grade);
                // The first event whose text ends with nome is opened.
                if (((TextView) evento.findViewById(R.id.event)).getText().toString().endsWith(nome)) {
                    evento.performClick();
                    // The click on the adapter-built item starts EventActivity, which proxima then
                    // creates and returns.
                    return (EventActivity) proxima(agenda);
                }
            }
        }
        // Fails the test when no event on screen matches.
        throw new AssertionError("evento não mostrado: " + nome);
    }

    /**
     * tipo is a spinner position; the validation test relies on position 0 counting as no type
     * chosen.
     */
    private static void preenche(EventActivity evento, String nome, String local, int tipo) {
        ((EditText) evento.findViewById(R.id.editName)).setText(nome);
        ((EditText) evento.findViewById(R.id.editLocal)).setText(local);
        ((Spinner) evento.findViewById(R.id.spinnerTipoEvento)).setSelection(tipo);
    }

    /** Picks the date (unless null) and then the time in the pickers the date field opens. */
    private static void escolheDataHora(EventActivity evento, Calendar dia, int hora, int minuto) {
        // With dia null, the latest dialog must already be the time picker after this click; the
        // recurring event in the first test depends on that.
        evento.findViewById(R.id.datePicker).performClick();
        if (dia != null) {
            DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
            data.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
            data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the date callback so the time picker opens before it is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        TimePickerDialog horario = (TimePickerDialog) ShadowDialog.getLatestDialog();
        horario.updateTime(hora, minuto);
        horario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time listener fill the field before the save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScheduleDayActivity salva(EventActivity evento) throws InterruptedException {
        evento.findViewById(R.id.btoSave).performClick();
        // Saving starts a new ScheduleDayActivity, and the test keeps that instance once its load
        // ends.
        return carregada((ScheduleDayActivity) esperaProxima(evento));
    }

    @Test
    public void eventosPorDiaRecorrentesNosSeusDiasEditadoERemovido() throws Exception {
        // Reaches the agenda through the main menu and settings, which also checks that path.
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.btoConfiguracoes).performClick();
        SettingsActivity ajustes = (SettingsActivity) proxima(main);
        ajustes.findViewById(R.id.btoVerAgenda).performClick();
        ScheduleDayActivity agenda = carregada((ScheduleDayActivity) proxima(ajustes));

        agenda.findViewById(R.id.btoNovo).performClick();
        EventActivity evento = (EventActivity) proxima(agenda);
        preenche(evento, "Avaliação da Ana", "Sala 1", 1);
        escolheDataHora(evento, dia(1), 9, 30);
        agenda = salva(evento);

        agenda.findViewById(R.id.btoNovo).performClick();
        evento = (EventActivity) proxima(agenda);
        preenche(evento, "Treino do Bruno", "Academia", 3);
        escolheDataHora(evento, dia(2), 14, 0);
        agenda = salva(evento);

        agenda.findViewById(R.id.btoNovo).performClick();
        evento = (EventActivity) proxima(agenda);
        // Recurring event: the weekdays of dia(2) and dia(3) are ticked, no date is picked, only
        // 07:00.
        preenche(evento, "Aula coletiva", "Quadra", 4);
        ((CheckBox) evento.findViewById(R.id.checkBoxRecorrent)).setChecked(true);
        ((CheckBox) evento.findViewById(DIAS[dia(2).get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
        ((CheckBox) evento.findViewById(DIAS[dia(3).get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
        escolheDataHora(evento, null, 7, 0);
        agenda = salva(evento);

        // dia(1) shows no recurring event because its weekday is not ticked; on dia(2) the events
        // come sorted by time, 07:00 before 14:00.
        assertEquals(Arrays.asList("09:30 Avaliação da Ana"), eventosDoDia(agenda, dia(1)));
        assertEquals(Arrays.asList("07:00 Aula coletiva", "14:00 Treino do Bruno"), eventosDoDia(agenda, dia(2)));
        assertEquals(Arrays.asList("07:00 Aula coletiva"), eventosDoDia(agenda, dia(3)));
        // Four days ahead falls on a weekday that differs from both ticked ones, since all of
        // dia(1)..dia(7) are different weekdays.
        assertEquals(Arrays.asList(), eventosDoDia(agenda, dia(4)));
        // dia(9) is dia(2) plus seven days, so the same weekday, and the recurrence repeats in the
        // next week.
        assertEquals(Arrays.asList("07:00 Aula coletiva"), eventosDoDia(agenda, dia(9)));

        // Loads day 2 so its events are on screen for abreEvento.
        eventosDoDia(agenda, dia(2));
        evento = abreEvento(agenda, "Treino do Bruno");
        // The saved location is loaded back into the form when an event is opened.
        assertEquals("Academia", ((EditText) evento.findViewById(R.id.editLocal)).getText().toString());
        preenche(evento, "Treino do Bruno (costas)", "Academia", 3);
        // Moving the event to day 1 at 18:15 removes it from day 2 and sorts it after 09:30 on day
        // 1.
        escolheDataHora(evento, dia(1), 18, 15);
        agenda = salva(evento);
        assertEquals(Arrays.asList("07:00 Aula coletiva"), eventosDoDia(agenda, dia(2)));
        assertEquals(Arrays.asList("09:30 Avaliação da Ana", "18:15 Treino do Bruno (costas)"), eventosDoDia(agenda, dia(1)));

        evento = abreEvento(agenda, "Avaliação da Ana");
        // The remove button appears only for an event that already exists.
        assertEquals(View.VISIBLE, evento.findViewById(R.id.btoRemove).getVisibility());
        evento.findViewById(R.id.btoRemove).performClick();
        // Confirms the removal; EventActivity then shows the toast and starts the agenda again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        agenda = carregada((ScheduleDayActivity) esperaProxima(evento));
        assertEquals(evento.getString(R.string.msg_event_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("18:15 Treino do Bruno (costas)"), eventosDoDia(agenda, dia(1)));

        // another trainer's agenda holds none of them
        ambiente.loga("pt2@treino.com", "senha3");
        // A fresh agenda for the second trainer shows an empty day 1.
        assertEquals(Arrays.asList(), eventosDoDia(carregada(abre(ScheduleDayActivity.class)), dia(1)));
    }

    @Test
    public void eventoSemNomeLocalOuTipoNaoESalvo() throws Exception {
        // Opened with no extras, the screen is an empty new-event form.
        EventActivity evento = abre(EventActivity.class);
        // With nothing filled, both text fields get errors and the type is reported by a toast.
        evento.findViewById(R.id.btoSave).performClick();
        assertNotNull(((EditText) evento.findViewById(R.id.editName)).getError());
        assertNotNull(((EditText) evento.findViewById(R.id.editLocal)).getError());
        assertEquals("Escolha um tipo de evento.", ShadowToast.getTextOfLatestToast());

        // Each incomplete combination is saved in turn: no location, type 0, then no name.
        preenche(evento, "Reunião", "", 2);
        evento.findViewById(R.id.btoSave).performClick();
        assertNotNull(((EditText) evento.findViewById(R.id.editLocal)).getError());
        preenche(evento, "Reunião", "Sala 2", 0);
        evento.findViewById(R.id.btoSave).performClick();
        preenche(evento, "", "Sala 2", 2);
        evento.findViewById(R.id.btoSave).performClick();
        assertNotNull(((EditText) evento.findViewById(R.id.editName)).getError());
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog and no next screen means none of the attempts started a save.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(evento).getNextStartedActivity());
    }

    @Test
    public void semConexaoSalvarERemoverEventoMostramOErro() throws Exception {
        ScheduleDayActivity agenda = carregada(abre(ScheduleDayActivity.class));
        agenda.findViewById(R.id.btoNovo).performClick();
        EventActivity novo = (EventActivity) proxima(agenda);
        preenche(novo, "Avaliação da Ana", "Sala 1", 1);
        escolheDataHora(novo, dia(1), 9, 30);
        agenda = salva(novo);
        eventosDoDia(agenda, dia(1));
        EventActivity evento = abreEvento(agenda, "Avaliação da Ana");
        // From here the device reports no active network, so the save and the removal below are
        // expected to end with the connection error.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        String erro = evento.getString(R.string.msg_erro_internet);
        // resultado returns the message of the error dialog or toast that stopped the save.
        assertEquals(erro, Ambiente.resultado(evento, () -> evento.findViewById(R.id.btoSave).performClick()));
        evento.findViewById(R.id.btoRemove).performClick();
        // sim() is evaluated before resultado runs, so it captures the confirmation dialog before
        // resultado resets ShadowDialog.
        assertEquals(erro, Ambiente.resultado(evento, Ambiente.sim()));
        // Neither failure leaves the screen.
        assertNull(shadowOf(evento).getNextStartedActivity());
    }

    /** Clicks through the help steps shown over the screen; returns how many there were. */
    private static int percorreAjuda(BaseActivity tela) {
        // A long click on textView1 starts the help; this version stops after 10 steps instead of
        // failing.
        tela.findViewById(R.id.textView1).performLongClick();
        int passos = 0;
        for (ShowcaseView passo = mostrando(tela.getWindow().getDecorView()); passo != null && passos < 10;
                passo = mostrando(tela.getWindow().getDecorView())) {
            passo.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
            // Two seconds of idle time let the current step's transition finish before the next
            // one is searched for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            passos++;
        }
        return passos;
    }

    private static ShowcaseView mostrando(View vista) {
        if (vista instanceof ShowcaseView && ((ShowcaseView) vista).isShowing()) {
            return (ShowcaseView) vista;
        }
        // Depth-first search that returns the first ShowcaseView still showing, or null.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            ShowcaseView achado = mostrando(((ViewGroup) vista).getChildAt(i));
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    @Test
    public void ajudasDaAgendaDoEventoEDasNotificacoes() throws Exception {
        // Each screen must show exactly this many help steps.
        assertEquals(3, percorreAjuda(carregada(abre(ScheduleDayActivity.class))));
        assertEquals(3, percorreAjuda(abre(EventActivity.class)));
        assertEquals(4, percorreAjuda(abre(NotificationsActivity.class)));
        // ScheduleActivity must host a CaldroidFragment in calendar1.
        assertTrue(abre(ScheduleActivity.class).getSupportFragmentManager().findFragmentById(R.id.calendar1) instanceof CaldroidFragment);
    }
}
