/*
 * Robolectric tests drive the app's body-evaluation screens end to end: the hub, the per-athlete
 * list, the step-by-step evaluation wizard, the read-only view with its share, continue and remove
 * menu items, and the on-screen help tours. Each test logs in through the per-test Ambiente and
 * moves between screens by clicking a button and then building whatever activity that click
 * started (seguinte). Fields are filled directly on the views. Results are checked twice: as text
 * on screen, where decimals use a comma, and as the JSON the Ambiente server keeps, read through
 * salvas and walked with no. Several helpers read Robolectric's static "latest" dialog and toast,
 * so each check must come right after the action that produced it.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;
import br.com.calnotia.model.business.evaluation.EvaluationBO;
import br.com.calnotia.model.business.evaluation.EvaluationBOImp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.AerobicCicle;
import br.com.calnotia.model.domain.Anamnesis;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.BodyStateConfiguration;
import br.com.calnotia.model.domain.Cardiorespiratory;
import br.com.calnotia.model.domain.Perimeter;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.utility.AppConstants;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Body evaluations (hub, list, wizard, view, continue, remove, share) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AvaliacaoFisicaTest {

    /**
     * Created anew in inicia before every test and ended in para; every helper that logs in or
     * reads stored evaluations goes through it.
     */
    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        // Thirty years and ten days back gives both athletes an age of 30 in whole years, whatever
        // today's date is.
        LocalDate trintaAnos = LocalDate.now().minusYears(30).minusDays(10);
        // One trainer and two athletes; the tests log in with these three accounts and pick the
        // athletes by the names Ana and Bia.
        ambiente.servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("ana@treino.com", "senha2", "Ana Atleta", trintaAnos, 1, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("bia@treino.com", "senha3", "Bia Atleta", trintaAnos, 1, Ambiente.PAGO_ATE);
    }

    @After
    public void para() {
        // Ends the Ambiente started in inicia after each test.
        ambiente.para();
    }

    @Test
    public void hubAbreListaEAvaliarDoTreinadorAbreOAssistenteQueSalva() throws Exception {
        // An athlete's hub hides the evaluate button but still offers the list, which opens
        // BodyStateActivity.
        ambiente.loga("ana@treino.com", "senha2");
        Activity hub = Ambiente.proxima(clica(abre(MainActivity.class), R.id.btoAvaliacoes));
        assertEquals(View.GONE, hub.findViewById(R.id.btoAvaliar).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.item0).getVisibility());
        assertTrue(Ambiente.proxima(clica(hub, R.id.btoVerAvaliacoes)) instanceof BodyStateActivity);

        // The trainer's evaluate button starts the identification step. Saving from the anamnesis
        // step (btoSave, then the confirm dialog) stores a partial evaluation, so the list for
        // that athlete shows one row in progress.
        ambiente.loga("pt@treino.com", "senha1");
        hub = Ambiente.proxima(clica(abre(MainActivity.class), R.id.btoAvaliacoes));
        ActivityController<? extends Activity> id = seguinte(clica(hub, R.id.btoAvaliar));
        assertTrue(id.get() instanceof EvaluationIdActivity);
        escolheAtleta(id, "Bia");
        Activity anamnese = preencheAnamnese(proximoPasso(id.get()));
        confirma(clica(anamnese, R.id.btoSave));
        // Waits for the screen to finish, which marks the save as done before the list is loaded.
        espera(anamnese::isFinishing);
        ActivityController<? extends Activity> lista = seguinte(clica(hub, R.id.btoVerAvaliacoes));
        escolheAtleta(lista, "Bia");
        assertEquals(Arrays.asList("Em andamento"), situacoes(lista.get()));
    }

    @Test
    public void listaMostraSoAsAvaliacoesDoAtletaEscolhidoEAtletaVeAsSuas() throws Exception {
        // Two evaluations for Ana and one for Bia are saved straight through the business object,
        // so the list has data without going through the wizard.
        salvaPeloBO("Ana", 1, "COMPLETED");
        salvaPeloBO("Ana", 2, "IN_PROGRESS");
        salvaPeloBO("Bia", 1, "COMPLETED");
        ActivityController<? extends Activity> lista = listaDoTreinador();
        // Loading with no athlete picked only shows a toast.
        clica(lista.get(), R.id.btoCarregar);
        assertEquals(lista.get().getString(R.string.msg_empty_athlete), ShadowToast.getTextOfLatestToast());
        escolheAtleta(lista, "Ana");
        // Ana's rows appear with number 2 (in progress) ahead of number 1 (completed); Bia's list
        // holds only her own row.
        assertEquals(Arrays.asList("Em andamento", "Concluída"), situacoes(lista.get()));
        escolheAtleta(lista, "Bia");
        assertEquals(Arrays.asList("Concluída"), situacoes(lista.get()));

        // Logged in as the athlete, the list loads her own evaluations with no athlete search and
        // no new button.
        ambiente.loga("ana@treino.com", "senha2");
        Activity propria = abre(BodyStateActivity.class);
        esperaTarefas();
        assertEquals(View.GONE, propria.findViewById(R.id.btoNovo).getVisibility());
        assertEquals(2, situacoes(propria).size());
        Menu menu = menu(abreLinha(propria));
        // An athlete's row menu hides both continue and remove, while rate opens a dialog holding
        // a RatingBar.
        assertFalse(menu.findItem(R.id.btoContinuar).isVisible() || menu.findItem(R.id.btoRemove).isVisible());
        menu.performIdentifierAction(R.id.btoRate, 0);
        AlertDialog avaliar = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(avaliar.isShowing() && acha(avaliar.getWindow().getDecorView(), v -> v instanceof RatingBar) != null);
    }

    @Test
    public void avaliacaoCompletaVoltaIgualAoDigitadoEECompartilhada() throws Exception {
        // Full wizard with the default configuration: identification, anamnesis, body composition
        // with the folds, cardio, flexibility.
        ActivityController<? extends Activity> lista = listaDoTreinador();
        escolheAtleta(lista, "Ana");
        Activity id = novaAvaliacao(lista);
        // The first evaluation for this athlete gets number 1; the last line of this test sees 2
        // once one is saved.
        assertEquals("1", valor(id, R.id.editNumber));
        Activity composicao = proximoPasso(preencheAnamnese(proximoPasso(id)));
        preencheComposicao(composicao, true);
        Activity cardio = proximoPasso(composicao);
        // IMC is 80 / 1,80² = 80 / 3,24 = 24,69. These fields are read after moving on, once the
        // step has filled them.
        assertEquals("24,69", valor(composicao, R.id.editImc));
        assertEquals("10,51", valor(composicao, R.id.editPercentualGordura));
        ViewGroup ciclos = (ViewGroup) cardio.findViewById(R.id.cardioCicleListView);
        // One heart rate per default cycle row; the five values land in cycles 0 to 4, and the
        // last one (144) is checked in the stored JSON.
        String[] frequencias = {"130", "134", "138", "140", "144"};
        for (int i = 0; i < frequencias.length; i++) {
            ((EditText) ciclos.getChildAt(i).findViewById(R.id.frequencia)).setText(frequencias[i]);
        }
        Activity flex = proximoPasso(cardio);
        // VO2 and its rating are checked on the cardio screen after moving on to flexibility.
        assertEquals("37,40", valor(cardio, R.id.editVoMaximoObtido));
        assertEquals("Regular", valor(cardio, R.id.editResultadoCardio));
        ((Spinner) flex.findViewById(R.id.listValue1)).setSelection(1);
        texto(flex, R.id.editObs, "Boa");
        // Next on the last step asks for confirmation, then saves the completed evaluation and
        // finishes.
        confirma(clica(flex, R.id.btoProx));
        espera(flex::isFinishing);
        assertEquals(flex.getString(R.string.msg_save_body_state), ShadowToast.getTextOfLatestToast());

        // Exactly one evaluation is stored for Ana and none for Bia.
        assertEquals(1, salvas("ana").size());
        JsonObject salva = salvas("ana").get(0);
        assertEquals("COMPLETED", no(salva, "status").getAsString());
        assertEquals("Hipertrofia", no(salva, "anamnesis.goal").getAsString());
        // Stored values match what was typed: abdominal fold 15, perimeter 4 value1 90, and
        // perimeter 11 value2 30 + 11 = 41, as preencheComposicao sets them. Fat and lean mass add
        // up to 100 (10.5148 + 89.4852).
        assertEquals(15.0, no(salva, "bodyComposition.skinfoldAbdominal").getAsDouble(), 0);
        assertEquals(90.0, no(salva, "bodyComposition.perimeters.4.value1").getAsDouble(), 0);
        assertEquals(41.0, no(salva, "bodyComposition.perimeters.11.value2").getAsDouble(), 0);
        assertEquals(10.5148, no(salva, "bodyComposition.percentualFat").getAsDouble(), 0.0001);
        assertEquals(89.4852, no(salva, "bodyComposition.percentualMuscle").getAsDouble(), 0.0001);
        assertEquals(144.0, no(salva, "cardiorespiratory.aerobicCicles.4.cardiacFrequency").getAsDouble(), 0);
        // Flexibility option 1 in the wizard is stored as LEVE.
        assertEquals("LEVE", no(salva, "flexibility.parts.0.left").getAsString());
        assertTrue(salvas("bia").isEmpty());

        // Reloading the list shows the saved row as completed; opening it shows the same goal, fat
        // and VO2 values.
        clica(lista.get(), R.id.btoCarregar);
        esperaTarefas();
        assertEquals(Arrays.asList("Concluída"), situacoes(lista.get()));
        Activity ver = abreLinha(lista.get());
        assertEquals("Hipertrofia", valor(ver, R.id.editObjetivo));
        assertEquals("10,51", valor(ver, R.id.editPercentualGordura));
        assertEquals("37,40", valor(ver, R.id.editVoMaximoObtido));
        // The view screen shows the answer picked at position 1 in the wizard at position 2 of its
        // own spinner.
        assertEquals(2, ((Spinner) ver.findViewById(R.id.listValue1)).getSelectedItemPosition());
        menu(ver).performIdentifierAction(R.id.btoShare, 0);
        // The started activity carries the share intent in EXTRA_INTENT; its EXTRA_TEXT is the
        // plain-text summary checked below, with lean mass rounded to 89,49.
        String resumo = shadowOf(ver).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(resumo.contains("Atleta: Ana Atleta\nAvaliação de número: 1\n") && resumo.contains("Percent gordura: 10,51 %")
                && resumo.contains("Percent massa magra: 89,49%"));
        assertEquals("2", valor(novaAvaliacao(lista), R.id.editNumber));
    }

    @Test
    public void parcialContinuadaDepoisSemAdipometroEComBruce() throws Exception {
        ActivityController<? extends Activity> lista = listaDoTreinador();
        escolheAtleta(lista, "Ana");
        // Saves after the anamnesis only. The stored record is in progress and has a JSON null
        // body composition, which no returns as JsonNull because the key is present.
        Activity anamnese = preencheAnamnese(proximoPasso(novaAvaliacao(lista)));
        confirma(clica(anamnese, R.id.btoSave));
        espera(anamnese::isFinishing);
        JsonObject parcial = salvas("ana").get(0);
        assertEquals("IN_PROGRESS", no(parcial, "status").getAsString());
        assertTrue(no(parcial, "bodyComposition").isJsonNull());

        clica(lista.get(), R.id.btoCarregar);
        esperaTarefas();
        assertEquals(Arrays.asList("Em andamento"), situacoes(lista.get()));
        Activity ver = abreLinha(lista.get());
        Menu menu = menu(ver);
        menu.performIdentifierAction(R.id.btoShare, 0);
        String resumo = shadowOf(ver).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        // The summary of a partial evaluation has the athlete line but no fat line.
        assertTrue(resumo.contains("Atleta: Ana Atleta\n") && !resumo.contains("Percent gordura"));
        assertEquals("Continuar", menu.findItem(R.id.btoContinuar).getTitle().toString());
        // Continue asks for confirmation, then restarts the wizard at identification with the
        // stored number and anamnesis goal filled in.
        menu.performIdentifierAction(R.id.btoContinuar, 0);
        confirma(ver);
        Activity id = seguinte(ver).get();
        assertEquals("1", valor(id, R.id.editNumber));
        Activity passo = proximoPasso(id);
        assertEquals("Hipertrofia", valor(passo, R.id.editObjetivo));

        Activity composicao = proximoPasso(passo);
        // Without an adipometer no folds are typed. The first perimeter value is then cleared to
        // show that an empty required field blocks next with an error and starts nothing.
        clica(composicao, R.id.radioButtonMetodoSem);
        preencheComposicao(composicao, false);
        EditText ombro = (EditText) composicao.findViewById(R.id.editValue1);
        ombro.setText("");
        clica(composicao, R.id.btoProx);
        assertTrue(ombro.getError() != null && shadowOf(composicao).getNextStartedActivity() == null);
        ombro.setText("110");
        Activity cardio = proximoPasso(composicao);
        // Fat percentage without folds comes out as 19,93 here; it is stored as about 19.927 with
        // no method.
        assertEquals("19,93", valor(composicao, R.id.editPercentualGordura));

        ((Spinner) cardio.findViewById(R.id.listProtocoloAvaliacaoCardio)).setSelection(1);
        // Choosing protocol 1 (stored as BRUCE) posts work to the main looper, so that work is run
        // before the load and the six stage rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("161,50", valor(cardio, R.id.editCargaUtilizada));
        ViewGroup estagios = (ViewGroup) cardio.findViewById(R.id.cardioCicleListView);
        assertEquals(6, estagios.getChildCount());
        ((EditText) estagios.getChildAt(0).findViewById(R.id.frequencia)).setText("120");
        ((EditText) estagios.getChildAt(1).findViewById(R.id.frequencia)).setText("140");
        // With only two heart rates filled, next starts nothing. A third lets it go on, and the
        // step then keeps only those three stages.
        clica(cardio, R.id.btoProx);
        assertNull(shadowOf(cardio).getNextStartedActivity());
        ((EditText) estagios.getChildAt(2).findViewById(R.id.frequencia)).setText("165");
        Activity flex = proximoPasso(cardio);
        assertEquals(3, estagios.getChildCount());
        assertEquals("34,19", valor(cardio, R.id.editVoMaximoObtido));
        confirma(clica(flex, R.id.btoProx));
        espera(flex::isFinishing);

        assertEquals(1, salvas("ana").size());
        JsonObject concluida = salvas("ana").get(0);
        // The id is the same before and after: continuing updates the stored record instead of
        // adding one, and the count stays at 1.
        assertEquals(no(parcial, "id"), no(concluida, "id"));
        assertEquals("COMPLETED", no(concluida, "status").getAsString());
        assertEquals("Hipertrofia", no(concluida, "anamnesis.goal").getAsString());
        assertTrue(no(concluida, "bodyComposition.percentualMuscleMethod").isJsonNull());
        assertEquals(19.927, no(concluida, "bodyComposition.percentualFat").getAsDouble(), 0.001);
        assertEquals("BRUCE", no(concluida, "cardiorespiratory.cicleProtocol").getAsString());
        assertEquals(3, no(concluida, "cardiorespiratory.aerobicCicles").getAsJsonArray().size());
    }

    @Test
    public void composicaoSemPercentuaisVoltaDoServidor() throws Exception {
        // Round trip through the business object only: a composition holding weight, height and
        // IMC comes back with the weight and a null fat percentage.
        User pt = ambiente.loga("pt@treino.com", "senha1");
        BodyState bs = new BodyState();
        bs.setAthlete(atleta("Ana"));
        bs.setAppraiser(pt.getPersonalTrainer());
        bs.setDateEvaluation(new Date());
        bs.setValidate(new Date());
        bs.setEvaluationNumber(1L);
        bs.setStatus("IN_PROGRESS");
        bs.setBodyComposition(new BodyComposition());
        bs.getBodyComposition().setWeight(70D);
        bs.getBodyComposition().setHeight(1.7);
        bs.getBodyComposition().setImc(24.22);
        EvaluationBO bo = (EvaluationBO) EvaluationBOImp.getInstanceBO(RuntimeEnvironment.getApplication());
        bo.save(pt.getToken(), bs);
        // seachBodyState lists the athlete's evaluations; the first one's id fetches the full
        // record.
        BodyState volta = bo.getFullBodyState(pt.getToken(), bo.seachBodyState(pt.getToken(), bs.getAthlete().getId()).get(0).getId());
        assertEquals(70D, volta.getBodyComposition().getWeight(), 0);
        assertNull(volta.getBodyComposition().getPercentualFat());
    }

    @Test
    public void removidaSomeDoServidorEDaLista() throws Exception {
        salvaPeloBO("Ana", 1, "COMPLETED");
        ActivityController<? extends Activity> lista = listaDoTreinador();
        escolheAtleta(lista, "Ana");
        Activity ver = abreLinha(lista.get());
        // Remove is confirmed through the latest dialog. The view finishes with a toast, the
        // server holds nothing for Ana, and a reload shows the empty-list title.
        menu(ver).performIdentifierAction(R.id.btoRemove, 0);
        confirma(ver);
        espera(ver::isFinishing);
        assertEquals(ver.getString(R.string.msg_body_state_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(salvas("ana").isEmpty());
        clica(lista.get(), R.id.btoCarregar);
        esperaTarefas();
        assertEquals(View.VISIBLE, lista.get().findViewById(R.id.titleEmpty).getVisibility());
    }

    @Test
    public void configuracaoDaAcademiaDefinePassosEPerguntasECampoObrigatorioSegura() throws Exception {
        // Academy configuration 1 puts body composition before anamnesis, uses the prediction
        // method, hides PAR-Q and activity practice, and adds one group of six questions, two of
        // them required.
        ambiente.servidor.avaliacao.defineConfiguracao(1, "{'steps':'[BODY_COMPOSITION,ANAMNESIS]','adpometerMethod':'PREDICTION',"
                + "'useParQ':false,'usePratice':false,'questionsGroup':[{'name':'Hábitos','order':1,'questions':["
                + "{'label':'Fuma?','type':'SIM_NAO'},{'label':'Horas de sono','type':'NUMERICO','required':true},"
                + "{'label':'Última consulta','type':'DATA'},{'label':'Peso desejado','type':'DECIMAL'},"
                + "{'label':'Esporte','type':'TEXTO','required':true},{'label':'Histórico','type':'AREA_TEXTO'}]}]}");
        ActivityController<? extends Activity> lista = listaDoTreinador();
        ActivityController<? extends Activity> id = seguinte(clica(lista.get(), R.id.btoNovo));
        // Next without an athlete shows a toast and starts nothing.
        clica(id.get(), R.id.btoProx);
        assertEquals("Selecione um atleta.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(id.get()).getNextStartedActivity());
        escolheAtleta(id, "Ana");
        // With this order, identification goes straight to body composition.
        Activity composicao = proximoPasso(id.get());
        preencheComposicao(composicao, false);
        // Prediction uses only the two fold fields inside this section; with 10 and 8 the fat
        // percentage is 13,69.
        View predicao = composicao.findViewById(R.id.predicao);
        ((EditText) predicao.findViewById(R.id.editSubescapular)).setText("10");
        ((EditText) predicao.findViewById(R.id.editTricipital)).setText("8");
        Activity anamnese = proximoPasso(composicao);
        assertEquals("13,69", valor(composicao, R.id.editPercentualGordura));
        assertEquals(View.GONE, anamnese.findViewById(R.id.parq).getVisibility());
        assertEquals(View.GONE, anamnese.findViewById(R.id.editPraticaAtividade).getVisibility());
        // The first child of the dynamic container is the question group. Its seven children run
        // one ahead of the six questions, so child 2 is the sleep-hours field and child 5 is the
        // sport field, matching stored answers 1 and 4.
        ViewGroup perguntas = (ViewGroup) ((ViewGroup) anamnese.findViewById(R.id.dynamic_container)).getChildAt(0);
        assertEquals(7, perguntas.getChildCount());
        preencheAnamnese(anamnese);
        ((EditText) perguntas.getChildAt(5).findViewById(R.id.field)).setText("Natação");
        // Next with the required sleep field empty sets an error on it and opens no confirmation;
        // filling it in lets the save go through.
        clica(anamnese, R.id.btoProx);
        EditText sono = (EditText) perguntas.getChildAt(2).findViewById(R.id.field);
        assertTrue(sono.getError() != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        sono.setText("7");
        confirma(clica(anamnese, R.id.btoProx));
        espera(anamnese::isFinishing);

        JsonObject salva = salvas("ana").get(0);
        // Steps left out of the configuration are stored as JSON null.
        assertTrue(no(salva, "flexibility").isJsonNull() && no(salva, "cardiorespiratory").isJsonNull());
        assertEquals("PREDICTION", no(salva, "bodyComposition.percentualMuscleMethod").getAsString());
        // Answers are stored in question order. The yes/no answer is stored as true, and the date
        // answer gets a positive dateValue although the test never typed one.
        assertEquals("true", no(salva, "anamnesis.groupAnswers.0.answes.0.value").getAsString());
        assertEquals("7", no(salva, "anamnesis.groupAnswers.0.answes.1.value").getAsString());
        assertTrue(no(salva, "anamnesis.groupAnswers.0.answes.2.dateValue").getAsLong() > 0);
        assertEquals("Natação", no(salva, "anamnesis.groupAnswers.0.answes.4.value").getAsString());

        // Picking the athlete again reloads the list, so the saved row can be opened; the view
        // shows the stored answers and the subscapular fold.
        escolheAtleta(lista, "Ana");
        Activity ver = abreLinha(lista.get());
        ViewGroup vistas = (ViewGroup) ((ViewGroup) ver.findViewById(R.id.dynamic_container)).getChildAt(0);
        assertEquals(0, ((Spinner) vistas.getChildAt(1).findViewById(R.id.field)).getSelectedItemPosition());
        assertEquals("7", valor(vistas.getChildAt(2), R.id.field));
        assertEquals("10,00", valor(ver.findViewById(R.id.sectionPredicao), R.id.editSubescapular));

        // With the trainer's due date moved to yesterday, new shows the expired-account dialog and
        // starts no activity.
        ambiente.servidor.alteraVencimento("pt@treino.com", LocalDate.now().minusDays(1));
        clica(lista.get(), R.id.btoNovo);
        esperaTarefas();
        assertEquals("Sua conta está vencida.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(lista.get()).getNextStartedActivity());
    }

    @Test
    public void ajudasDasTelasDeAvaliacaoMostramTodosOsPassos() throws Exception {
        salvaPeloBO("Ana", 1, "IN_PROGRESS");
        ActivityController<BodyStateActivity> lista = Robolectric.buildActivity(BodyStateActivity.class).setup();
        // Counts are help steps clicked through: three on the list and two on the view.
        assertEquals(3, ajuda(lista.get(), true));
        escolheAtleta(lista, "Ana");
        assertEquals(2, ajuda(abreLinha(lista.get()), true));
        BodyState bs = new BodyState();
        bs.setAthlete(atleta("Ana"));
        bs.setEvaluationNumber(1L);
        bs.setDateEvaluation(new Date());
        bs.setValidate(new Date());
        // Each wizard step is built directly with an empty configuration and a minimal body state.
        List<Class<? extends Activity>> telas = Arrays.asList(EvaluationIdActivity.class, EvaluationAnamnesisActivity.class,
                EvaluationBodyCompositionActivity.class, EvaluationCardioActivity.class, EvaluationFlexibilityActivity.class);
        int[] passos = {5, 1, 3, 4, 2};
        for (int i = 0; i < telas.size(); i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), telas.get(i));
            intent.putExtra("conf", new BodyStateConfiguration());
            intent.putExtra("bs", bs);
            Activity tela = Robolectric.buildActivity(telas.get(i), intent).setup().get();
            // Only the identification step shows its help on opening, with five steps; each step
            // shows its own count when the title is long-pressed.
            assertEquals(i == 0 ? 5 : 0, ajuda(tela, false));
            assertEquals(passos[i], ajuda(tela, true));
        }
    }

    @Test
    public void atletaEscolhidoFicaQuandoATelaVoltaSemNovaEscolha() throws Exception {
        ActivityController<? extends Activity> lista = listaDoTreinador();
        ActivityController<? extends Activity> id = seguinte(clica(lista.get(), R.id.btoNovo));
        escolheAtleta(id, "Ana");
        // Replaying the lifecycle without a new search must keep the athlete: the number stays 1
        // and next still reaches anamnesis.
        id.pause().stop().restart().start().resume();
        assertEquals("1", valor(id.get(), R.id.editNumber));
        assertTrue(proximoPasso(id.get()) instanceof EvaluationAnamnesisActivity);

        // The same check runs on DoBodyStateActivity, which loads in the background first. Going
        // back from step 2 returns to step 1, and next leads to step 2 again; the two are told
        // apart by their titles.
        ActivityController<DoBodyStateActivity> passo1 = Robolectric.buildActivity(DoBodyStateActivity.class).setup();
        esperaTarefas();
        escolheAtleta(passo1, "Ana");
        passo1.pause().stop().restart().start().resume();
        Activity passo2 = proximoPasso(passo1.get());
        Activity deVolta = seguinte(clica(passo2, R.id.btoVoltar)).get();
        assertEquals(passo2.getString(R.string.title_do_body_state_step1), valor(deVolta, R.id.textView1));
        assertEquals(passo2.getString(R.string.title_do_body_state_step2), valor(proximoPasso(deVolta), R.id.textView1));
    }

    @Test
    public void passosReabertosMostramOQueFoiSalvo() throws Exception {
        BodyState bs = new BodyState();
        bs.setAthlete(atleta("Ana"));
        bs.setEvaluationNumber(1L);
        bs.setAnamnesis(new Anamnesis());
        bs.getAnamnesis().setGoal("Hipertrofia");
        BodyStateConfiguration comPerguntas = new Gson().fromJson("{'questionsGroup':[{'name':'Hábitos','order':1,"
                + "'questions':[{'label':'Esporte','type':'TEXTO'}]}]}", BodyStateConfiguration.class);
        // A reopened anamnesis step shows the stored goal, with a configuration holding one
        // question group.
        assertEquals("Hipertrofia", valor(passo(EvaluationAnamnesisActivity.class, bs, comPerguntas), R.id.editObjetivo));

        // This three-fold composition has no fat percentage stored: the folds are shown but the
        // fat field stays empty.
        BodyComposition tresDobras = new BodyComposition();
        tresDobras.setWeight(80.0);
        tresDobras.setHeight(1.8);
        tresDobras.setImc(24.69);
        tresDobras.setPercentualMuscleMethod(AdpometerMethod.POLLOCK_3);
        tresDobras.setSkinfoldPectoral(7.0);
        tresDobras.setSkinfoldAbdominal(15.0);
        tresDobras.setSkinfoldThigh(11.0);
        tresDobras.setPerimeters(new ArrayList<Perimeter>());
        bs.setBodyComposition(tresDobras);
        Activity composicao = passo(EvaluationBodyCompositionActivity.class, bs, new BodyStateConfiguration());
        assertEquals("15,00", valor(composicao, R.id.editAbdominal));
        assertEquals("", valor(composicao, R.id.editPercentualGordura));

        BodyComposition semAdipometro = new BodyComposition();
        semAdipometro.setWeight(80.0);
        semAdipometro.setHeight(1.8);
        semAdipometro.setImc(24.69);
        semAdipometro.setPercentualFat(19.93);
        semAdipometro.setPerimeters(new ArrayList<Perimeter>());
        // A composition without an adipometer has one perimeter per default name, with value1 set
        // to 30 + i and value2 set only from index 7 on. The first row shows 30,00, and the stored
        // fat percentage is shown as is.
        for (int i = 0; i < AppConstants.LISTA_PERIMETROS_PADRAO.length; i++) {
            Perimeter p = new Perimeter();
            p.setName(AppConstants.LISTA_PERIMETROS_PADRAO[i]);
            p.setValue1(30.0 + i);
            p.setValue2(i < 7 ? null : 30.0 + i);
            semAdipometro.getPerimeters().add(p);
        }
        bs.setBodyComposition(semAdipometro);
        composicao = passo(EvaluationBodyCompositionActivity.class, bs, new BodyStateConfiguration());
        assertEquals("30,00", valor(((ViewGroup) composicao.findViewById(R.id.perimetersListView)).getChildAt(0), R.id.editValue1));
        assertEquals("19,93", valor(composicao, R.id.editPercentualGordura));
    }

    @Test
    public void cardioTrocaDeProtocoloEReaberturaGuardamOsCiclosECarga() throws Exception {
        BodyState bs = new BodyState();
        bs.setAthlete(atleta("Ana"));
        bs.setEvaluationNumber(1L);
        bs.setDateEvaluation(new Date());
        bs.setValidate(new Date());
        Activity cardio = passo(EvaluationCardioActivity.class, bs, new BodyStateConfiguration());
        Spinner protocolo = (Spinner) cardio.findViewById(R.id.listProtocoloAvaliacaoCardio);
        // Protocol 1 gives stage rows. The first duration is cleared and three heart rates typed,
        // so next keeps three rows and reformats 120 as 120,00.
        protocolo.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup estagios = (ViewGroup) cardio.findViewById(R.id.cardioCicleListView);
        ((EditText) estagios.getChildAt(0).findViewById(R.id.duracao)).setText("");
        String[] frequencias = {"120", "140", "165"};
        for (int i = 0; i < frequencias.length; i++) {
            ((EditText) estagios.getChildAt(i).findViewById(R.id.frequencia)).setText(frequencias[i]);
        }
        clica(cardio, R.id.btoProx);
        assertEquals(3, estagios.getChildCount());
        assertEquals("120,00", valor(estagios.getChildAt(0), R.id.frequencia));

        // Back on protocol 0, every row gets 130, and the save stores five cycles with a null
        // speed.
        protocolo.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < estagios.getChildCount(); i++) {
            ((EditText) estagios.getChildAt(i).findViewById(R.id.frequencia)).setText("130");
        }
        confirma(clica(cardio, R.id.btoProx));
        espera(cardio::isFinishing);
        assertEquals(5, no(salvas("ana").get(0), "cardiorespiratory.aerobicCicles").getAsJsonArray().size());
        assertTrue(no(salvas("ana").get(0), "cardiorespiratory.aerobicCicles.0.speed").isJsonNull());

        // Reopening with an ASTRAND_5 cardio shows the stored work 120 as 120,00; with one stored
        // stage at 118, that row shows 118,00.
        bs.setCardiorespiratory(new Cardiorespiratory());
        bs.getCardiorespiratory().setCicleProtocol("ASTRAND_5");
        bs.getCardiorespiratory().setWork(120.0);
        bs.getCardiorespiratory().setAerobicCicles(new ArrayList<AerobicCicle>());
        Activity reaberto = passo(EvaluationCardioActivity.class, bs, new BodyStateConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120,00", valor(reaberto, R.id.editCargaUtilizada));

        AerobicCicle estagio = new AerobicCicle();
        estagio.setStage(1L);
        estagio.setCardiacFrequency(118.0);
        bs.getCardiorespiratory().getAerobicCicles().add(estagio);
        Activity comEstagios = passo(EvaluationCardioActivity.class, bs, new BodyStateConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup salvos = (ViewGroup) comEstagios.findViewById(R.id.cardioCicleListView);
        assertEquals("118,00", valor(salvos.getChildAt(0), R.id.frequencia));
    }

    // ------------------------------------------------------------------ helpers

    /** A wizard step started directly with the body state and configuration it gets from the step before. */
    private static Activity passo(Class<? extends Activity> tela, BodyState bs, BodyStateConfiguration conf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tela);
        intent.putExtra("conf", conf);
        intent.putExtra("bs", bs);
        // setup takes the activity through create, start and resume, so its views are ready;
        // background work the step starts is not waited for.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The screen the activity asked for, created for real (its controller, to come back to it); its tasks done. */
    private static ActivityController<? extends Activity> seguinte(Activity atual) throws Exception {
        // The started intent is only peeked until one exists; getNextStartedActivity then removes
        // it, so the next call sees the next start.
        espera(() -> shadowOf(atual).peekNextStartedActivity() != null);
        Intent intent = shadowOf(atual).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controlador = Robolectric.buildActivity(tela, intent).setup();
        // Waiting here means callers see the new screen after its first load.
        esperaTarefas();
        return controlador;
    }

    private static Activity proximoPasso(Activity passo) throws Exception {
        // Only call this when the step will move on, since seguinte waits for a started activity.
        return seguinte(clica(passo, R.id.btoProx)).get();
    }

    /** Picks the athlete in SearchAthleteActivity from the screen's athlete field; the screen then comes back. */
    private static void escolheAtleta(ActivityController<? extends Activity> tela, String nome) throws Exception {
        // The athlete field starts the search screen, reached through Ambiente.proxima.
        Activity busca = Ambiente.proxima(clica(tela.get(), R.id.listAtletas));
        texto(busca, R.id.nomeAtleta, nome);
        ViewGroup atletas = (ViewGroup) clica(busca, R.id.btoCarregar).findViewById(R.id.athletesListView);
        // Rows appear only after the load, so this waits for at least one and clicks the first;
        // the name must match that athlete first.
        espera(() -> atletas.getChildCount() > 0);
        atletas.getChildAt(0).findViewById(R.id.name).performClick();
        // Replaying pause through resume takes the calling screen through the same callbacks as
        // when the search screen closes; its tasks are then awaited.
        tela.pause().stop().restart().start().resume();
        esperaTarefas();
    }

    private ActivityController<? extends Activity> listaDoTreinador() throws Exception {
        // Logs in as the trainer and goes from the main screen to the hub to the list; the
        // returned controller lets tests come back to the list.
        ambiente.loga("pt@treino.com", "senha1");
        Activity hub = Ambiente.proxima(clica(abre(MainActivity.class), R.id.btoAvaliacoes));
        return seguinte(clica(hub, R.id.btoVerAvaliacoes));
    }

    /** "Novo" in the list, then Ana picked in the identification step. */
    private static Activity novaAvaliacao(ActivityController<? extends Activity> lista) throws Exception {
        ActivityController<? extends Activity> id = seguinte(clica(lista.get(), R.id.btoNovo));
        escolheAtleta(id, "Ana");
        return id.get();
    }

    /**
     * Fills the four free-text fields; only the goal is read back by the tests.
     */
    private static Activity preencheAnamnese(Activity anamnese) {
        texto(anamnese, R.id.editObjetivo, "Hipertrofia");
        texto(anamnese, R.id.editPraticaAtividade, "Corrida");
        texto(anamnese, R.id.editUsaMedicamento, "Nenhum");
        texto(anamnese, R.id.editDoencaFamilia, "Diabetes");
        return anamnese;
    }

    /** Weight 80, height 1,80 (IMC on leaving the fields), Pollock 7 folds when asked, every perimeter (neck 38, abdomen 90). */
    private static void preencheComposicao(Activity tela, boolean dobras) {
        // Focus moves from weight to height to IMC, so weight and height each lose focus once,
        // which is when the screen works out IMC.
        texto(tela, R.id.editPeso, "80");
        texto(tela, R.id.editAltura, "1,80");
        tela.findViewById(R.id.editPeso).requestFocus();
        tela.findViewById(R.id.editAltura).requestFocus();
        int[] campos = {R.id.editSubescapular, R.id.editBicipital, R.id.editTricipital, R.id.editAxiliarMedia, R.id.editSupraIliaca,
                R.id.editPeitoral, R.id.editAbdominal, R.id.editCoxa, R.id.editPanturrilha};
        String[] valores = {"10", "5", "8", "9", "12", "7", "15", "11", "6"};
        // When the dobras flag is false the loop ends at once, leaving every fold empty.
        for (int i = 0; dobras && i < campos.length; i++) {
            texto(tela, campos[i], valores[i]);
        }
        ViewGroup perimetros = (ViewGroup) tela.findViewById(R.id.perimetersListView);
        for (int i = 0; i < perimetros.getChildCount(); i++) {
            View linha = perimetros.getChildAt(i);
            ((EditText) linha.findViewById(R.id.editValue1)).setText(i == 1 ? "38" : i == 4 ? "90" : String.valueOf(30 + i));
            if (linha.findViewById(R.id.editValue2) != null) {
                ((EditText) linha.findViewById(R.id.editValue2)).setText(String.valueOf(30 + i));
            }
        }
        tela.findViewById(R.id.editImc).requestFocus();
    }

    private static Activity abreLinha(Activity lista) throws Exception {
        // findViewById returns the first data field in the tree, so this opens the first row.
        clica(lista, R.id.data);
        Activity ver = seguinte(lista).get();
        // The view loads in the background; a non-empty athlete name marks the load as done.
        espera(() -> valor(ver, R.id.editAthleteName).length() > 0);
        return ver;
    }

    private static List<String> situacoes(Activity lista) {
        ViewGroup linhas = (ViewGroup) lista.findViewById(R.id.bodyStateListView);
        // One entry per row in screen order; an empty list gives an empty result.
        String[] situacoes = new String[linhas.getChildCount()];
        for (int i = 0; i < situacoes.length; i++) {
            situacoes[i] = valor(linhas.getChildAt(i), R.id.status);
        }
        return Arrays.asList(situacoes);
    }

    /** The options menu as the screen builds it. */
    private static Menu menu(Activity tela) {
        // The PopupMenu only supplies a Menu to fill. onCreateOptionsMenu adds the screen's items,
        // and onPrepareOptionsMenu is not run.
        Menu menu = new PopupMenu(tela, tela.findViewById(R.id.textView1)).getMenu();
        tela.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Saves through the business object with the trainer's token and the trainer as appraiser,
     * skipping the wizard; both dates are now.
     */
    private void salvaPeloBO(String atleta, long numero, String situacao) throws Exception {
        User pt = ambiente.loga("pt@treino.com", "senha1");
        BodyState bs = new BodyState();
        bs.setAthlete(atleta(atleta));
        bs.setAppraiser(pt.getPersonalTrainer());
        bs.setDateEvaluation(new Date());
        bs.setValidate(new Date());
        bs.setEvaluationNumber(numero);
        bs.setStatus(situacao);
        ((EvaluationBO) EvaluationBOImp.getInstanceBO(RuntimeEnvironment.getApplication())).save(pt.getToken(), bs);
    }

    private Athlete atleta(String nome) throws Exception {
        // Logs in as the trainer each time and returns the first athlete whose name matches.
        String token = ambiente.loga("pt@treino.com", "senha1").getToken();
        return ((TrainingBO) TrainingBOImp.getInstanceBO(RuntimeEnvironment.getApplication())).getAthletesByName(token, 1L, nome, "S").get(0);
    }

    private List<JsonObject> salvas(String atleta) {
        // The athlete's login is the lowercase name with the fixed domain appended, the same way
        // the accounts in inicia are made.
        return ambiente.servidor.avaliacao.avaliacoesDoAtleta(atleta + "@treino.com");
    }

    /** A value inside the stored JSON by a dotted path ("bodyComposition.perimeters.4.value1"). */
    private static JsonElement no(JsonObject json, String caminho) {
        JsonElement atual = json;
        // Each dot-separated part is an array index when the current element is an array, and a
        // member name otherwise. A missing member gives null and the next part throws; a member
        // stored as null comes back as JsonNull.
        for (String parte : caminho.split("\\.")) {
            atual = atual.isJsonArray() ? atual.getAsJsonArray().get(Integer.parseInt(parte)) : atual.getAsJsonObject().get(parte);
        }
        return atual;
    }

    /** Long-presses the title (when asked) and clicks through the help steps shown; returns how many. */
    private static int ajuda(Activity tela, boolean pede) {
        // The long press on the title opens the help; the help that shows on its own needs no
        // press.
        if (pede) {
            tela.findViewById(R.id.textView1).performLongClick();
        }
        int passos = 0;
        // Each round finds the first ShowcaseView that is showing, clicks its first button and
        // runs the main looper so the next step can appear. The cap of 10 ends the count if the
        // help never closes.
        for (View ajuda; (ajuda = acha(tela.getWindow().getDecorView(), v -> v instanceof ShowcaseView && ((ShowcaseView) v).isShowing())) != null
                && passos < 10; passos++) {
            acha(ajuda, v -> v instanceof Button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return passos;
    }

    private static View acha(View raiz, Predicate<View> condicao) {
        // Searches depth-first, parent before children, and returns the first match or null.
        if (condicao.test(raiz)) {
            return raiz;
        }
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            View achado = acha(((ViewGroup) raiz).getChildAt(i), condicao);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    private static Activity clica(Activity tela, int botao) {
        // Returns the same screen so a click can be chained into seguinte or confirma.
        tela.findViewById(botao).performClick();
        return tela;
    }

    private static void confirma(Activity tela) {
        // Clicks OK on the most recent alert dialog, then runs the main looper so work posted by
        // the click happens before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screens' background tasks (their progress dialogs) to end. */
    private static void esperaTarefas() throws InterruptedException {
        // Done when the latest dialog is not a ProgressDialog (null counts as not one) or is no
        // longer showing.
        espera(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void texto(Activity tela, int campo, String valor) {
        ((EditText) tela.findViewById(campo)).setText(valor);
    }

    private static String valor(Activity tela, int campo) {
        // The view at that id must be a TextView, which EditText is.
        return ((TextView) tela.findViewById(campo)).getText().toString();
    }

    private static String valor(View linha, int campo) {
        // Same as above, but searched only within a row or section.
        return ((TextView) linha.findViewById(campo)).getText().toString();
    }
}
