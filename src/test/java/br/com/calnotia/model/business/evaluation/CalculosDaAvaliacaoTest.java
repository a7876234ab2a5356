/*
 * Builds athletes, skinfold sets, perimeter lists and exercise cycles from fixed numbers, passes
 * them to the evaluation business object and compares each result with the same equation written
 * out in the assertion. Each helper returns a new object per call, so a test can alter one (clear
 * a fold, drop a heart rate) without affecting the rest. calcVOMax is checked through the fields
 * it sets on the Cardiorespiratory passed to it. Missing data is checked through a null fat result
 * or an AppException.
 */
package br.com.calnotia.model.business.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.calnotia.model.domain.AerobicCicle;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.Cardiorespiratory;
import br.com.calnotia.model.domain.Perimeter;
import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.utility.AppConstants;

/**
 * Body fat and VO2 max of EvaluationBOImp on known inputs, against the published equations: Jackson &amp; Pollock 7 and 3
 * folds (men: Siri; women: the app converts with Brozek, 4.57/D - 4.142), Slaughter (prediction), US Navy (perimeters,
 * inches), Astrand-Ryhming with the age factor, Bruce (3.778 T + 0.19 men, 3.36 T + 1.06 women).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculosDaAvaliacaoTest {

    private final EvaluationBO bo = (EvaluationBO) EvaluationBOImp.getInstanceBO(RuntimeEnvironment.getApplication());

    /**
     * The birthday lies idade years and 10 days back, so this year's anniversary has clearly
     * passed and the whole-year age used in the expected formulas is idade.
     */
    private static Athlete atleta(String sexo, int idade) {
        Calendar nascimento = Calendar.getInstance();
        nascimento.add(Calendar.YEAR, -idade);
        nascimento.add(Calendar.DAY_OF_MONTH, -10);
        Athlete atleta = new Athlete();
        atleta.setSex(sexo);
        atleta.setBirthday(nascimento.getTime());
        return atleta;
    }

    /** Folds: triceps 8, subscapular 10, suprailiac 12, abdominal 15, midaxillary 9, chest 7, thigh 11 (sum 72). */
    private static BodyComposition dobras(AdpometerMethod metodo) {
        BodyComposition bc = new BodyComposition();
        // The method decides which folds are read. POLLOCK_7 uses all seven. POLLOCK_3 uses chest,
        // abdominal and thigh for men, or triceps, suprailiac and thigh for women. PREDICTION uses
        // subscapular plus triceps.
        bc.setPercentualMuscleMethod(metodo);
        bc.setSkinfoldTricipital(8D);
        bc.setSkinfoldSubescapular(10D);
        bc.setSkinfoldSupraIliaca(12D);
        bc.setSkinfoldAbdominal(15D);
        bc.setSkinfoldMediumAxilar(9D);
        bc.setSkinfoldPectoral(7D);
        bc.setSkinfoldThigh(11D);
        return bc;
    }

    private static double siri(double densidade) {
        return (4.95 / densidade - 4.50) * 100;
    }

    private static double brozek(double densidade) {
        return (4.57 / densidade - 4.142) * 100;
    }

    @Test
    public void percentualDeGorduraPorDobrasPorSexo() throws Exception {
        // The sum of all seven folds is 8 + 10 + 12 + 15 + 9 + 7 + 11 = 72. For a man of 30 the
        // density comes to about 1.0749, which siri turns into about 10.5 %.
        double s7 = 72;
        assertEquals(siri(1.112 - 0.00043499 * s7 + 0.00000055 * s7 * s7 - 0.00028826 * 30),
                bo.calcPercentualFat(atleta("MALE", 30), dobras(AdpometerMethod.POLLOCK_7), true), 1e-9);
        assertEquals(brozek(1.097 - 0.00046971 * s7 + 0.00000056 * s7 * s7 - 0.00012828 * 30),
                bo.calcPercentualFat(atleta("FEMALE", 30), dobras(AdpometerMethod.POLLOCK_7), true), 1e-9);
        // Men sum 7 + 15 + 11 = 33 mm; the female line below uses 8 + 12 + 11 = 31 mm from the
        // same set.
        double peitoAbdomenCoxa = 7 + 15 + 11;
        assertEquals(siri(1.10938 - 0.0008267 * peitoAbdomenCoxa + 0.0000016 * peitoAbdomenCoxa * peitoAbdomenCoxa - 0.0002574 * 30),
                bo.calcPercentualFat(atleta("MALE", 30), dobras(AdpometerMethod.POLLOCK_3), true), 1e-9);
        double tricepsSupraCoxa = 8 + 12 + 11;
        assertEquals(brozek(1.0994921 - 0.0009929 * tricepsSupraCoxa + 0.0000023 * tricepsSupraCoxa * tricepsSupraCoxa - 0.0001392 * 30),
                bo.calcPercentualFat(atleta("FEMALE", 30), dobras(AdpometerMethod.POLLOCK_3), true), 1e-9);

        // A sum of 18 mm keeps the quadratic form: 17.228 % for a woman, 13.688 % for a man of 30
        // and 15.788 % for a boy of 13, whose case differs only in the constant term.
        double s2 = 10 + 8;
        assertEquals(1.33 * s2 - 0.013 * s2 * s2 - 2.5, bo.calcPercentualFat(atleta("FEMALE", 30), dobras(AdpometerMethod.PREDICTION), true), 1e-9);
        assertEquals(1.21 * s2 - 0.008 * s2 * s2 - 5.5, bo.calcPercentualFat(atleta("MALE", 30), dobras(AdpometerMethod.PREDICTION), true), 1e-9);
        assertEquals(1.21 * s2 - 0.008 * s2 * s2 - 3.4, bo.calcPercentualFat(atleta("MALE", 13), dobras(AdpometerMethod.PREDICTION), true), 1e-9);
        // At a sum of 40 mm the expectation switches to the linear form: 32.92 % for men and 31.54
        // % for women.
        BodyComposition grossas = dobras(AdpometerMethod.PREDICTION);
        grossas.setSkinfoldSubescapular(20D);
        grossas.setSkinfoldTricipital(20D);
        assertEquals(0.783 * 40 + 1.6, bo.calcPercentualFat(atleta("MALE", 30), grossas, true), 1e-9);
        assertEquals(0.546 * 40 + 9.7, bo.calcPercentualFat(atleta("FEMALE", 30), grossas, true), 1e-9);

        // With one of the seven folds missing, the result must be null rather than a value
        // computed without it.
        BodyComposition semCoxa = dobras(AdpometerMethod.POLLOCK_7);
        semCoxa.setSkinfoldThigh(null);
        assertNull(bo.calcPercentualFat(atleta("MALE", 30), semCoxa, true));
    }

    @Test
    public void percentualDeGorduraPorPerimetrosPorSexo() throws Exception {
        BodyComposition bc = new BodyComposition();
        bc.setHeight(1.65);
        bc.setPerimeters(new ArrayList<Perimeter>());
        // Values are set by position against AppConstants.LISTA_PERIMETROS_PADRAO, so that list's
        // order fixes what each number means. The formulas use the second (33), fifth (80) and
        // seventh (100) entries, and height 1.65 m enters as 165 cm, divided by 2.54 like the
        // perimeters.
        double[] valores = {110, 33, 95, 75, 80, 98, 100};
        for (int i = 0; i < valores.length; i++) {
            Perimeter p = new Perimeter();
            p.setName(AppConstants.LISTA_PERIMETROS_PADRAO[i]);
            p.setValue1(valores[i]);
            bc.getPerimeters().add(p);
        }
        double polegada = 2.54;
        assertEquals(163.205 * Math.log10((80 + 100 - 33) / polegada) - 97.684 * Math.log10(165 / polegada) - 78.387,
                bo.calcPercentualFat(atleta("FEMALE", 30), bc, false), 0.001);
        assertEquals(86.010 * Math.log10((80 - 33) / polegada) - 70.041 * Math.log10(165 / polegada) + 36.76,
                bo.calcPercentualFat(atleta("MALE", 30), bc, false), 0.001);
        assertNull(bc.getPercentualMuscleMethod());

        // The seventh perimeter appears only in the female formula, so clearing it is checked on
        // the female case.
        bc.getPerimeters().get(6).setValue1(null);
        assertNull(bo.calcPercentualFat(atleta("FEMALE", 30), bc, false));
    }

    /**
     * Reads the varargs as (duration, heart rate) pairs, so their count must be even; for example,
     * 1, 130, 1, 134 gives two cycles.
     */
    private static Cardiorespiratory cardio(String protocolo, double carga, double... valores) {
        Cardiorespiratory cardio = new Cardiorespiratory();
        cardio.setCicleProtocol(protocolo);
        cardio.setWork(carga);
        List<AerobicCicle> ciclos = new ArrayList<AerobicCicle>();
        for (int i = 0; i < valores.length; i += 2) {
            AerobicCicle ciclo = new AerobicCicle();
            ciclo.setDuration(valores[i]);
            ciclo.setCardiacFrequency(valores[i + 1]);
            ciclos.add(ciclo);
        }
        cardio.setAerobicCicles(ciclos);
        return cardio;
    }

    @Test
    public void vo2MaximoPorAstrandEBrucePorSexoComClassificacao() throws Exception {
        BodyComposition peso = new BodyComposition();
        peso.setWeight(80D);
        // A load of 150 becomes 0.013 * 150 + 0.129 = 2.079, the starting figure of both Astrand
        // expectations.
        double vo2Carga = 0.013 * 150 + 0.129;
        Cardiorespiratory homem = cardio("ASTRAND_5", 150, 1, 130, 1, 134, 1, 138, 1, 140, 1, 144);
        bo.calcVOMax(atleta("MALE", 30), homem, peso);
        // 142 matches the mean of the last two heart rates, 140 and 144. With 134 / 81, the age
        // factor 0.87 for 30 years and 1000 / 80 for the 80 kg weight, this gives about 37.4, and
        // a deficit against 49 of about 23.7 %.
        assertEquals(134 / (142D - 61) * vo2Carga * 0.87 * 1000 / 80, homem.getMaxVoObtained(), 1e-9);
        assertEquals(49D, homem.getMaxVoExpected(), 0);
        assertEquals(100 - homem.getMaxVoObtained() * 100 / 49, homem.getAerobicFunctionalDeficit(), 1e-9);
        assertEquals("Regular", homem.getEvaluation());
        Cardiorespiratory mulher = cardio("ASTRAND_5", 150, 1, 130, 1, 134, 1, 138, 1, 140, 1, 144);
        bo.calcVOMax(atleta("FEMALE", 30), mulher, peso);
        // For women, 126 / 70 = 1.8, giving about 40.7, rated Boa against an expected 45.
        assertEquals(126 / (142D - 72) * vo2Carga * 0.87 * 1000 / 80, mulher.getMaxVoObtained(), 1e-9);
        assertEquals(45D, mulher.getMaxVoExpected(), 0);
        assertEquals("Boa", mulher.getEvaluation());

        // T is the duration of the last cycle, 9, so the man gets 34.192; neither the load nor the
        // weight enters the expectation.
        Cardiorespiratory bruceHomem = cardio("BRUCE", 161.5, 3, 120, 6, 140, 9, 165);
        bo.calcVOMax(atleta("MALE", 30), bruceHomem, peso);
        assertEquals(3.778 * 9 + 0.19, bruceHomem.getMaxVoObtained(), 1e-9);
        assertEquals("Regular", bruceHomem.getEvaluation());
        Cardiorespiratory bruceMulher = cardio("BRUCE", 161.5, 3, 120, 6, 140, 9, 165, 12, 175);
        bo.calcVOMax(atleta("FEMALE", 55), bruceMulher, peso);
        assertEquals(3.36 * 12 + 1.06, bruceMulher.getMaxVoObtained(), 1e-9);
        assertEquals(38D, bruceMulher.getMaxVoExpected(), 0);
        assertEquals("Excelente", bruceMulher.getEvaluation());

        Cardiorespiratory semFrequencia = cardio("ASTRAND_5", 150, 1, 130, 1, 134, 1, 138, 1, 140, 1, 144);
        semFrequencia.getAerobicCicles().get(4).setCardiacFrequency(null);
        try {
            bo.calcVOMax(atleta("MALE", 30), semFrequencia, peso);
            fail();
        } catch (AppException e) {
            assertEquals("Preencha os dois últimos dados dos ciclos para o cálculo.", e.getMessage());
        }
        assertEquals(80 / (1.8 * 1.8), bo.calcImc(80D, 1.8), 1e-9);
    }

    @Test
    public void vo2ComFracaoEntreOsLimitesInteirosDaTabelaEClassificado() throws Exception {
        // A time of 8 gives 30.414 for men and 27.94 for women, fractions between the whole-number
        // limits of the rating table, and both must still be rated Fraca. The empty
        // BodyComposition shows that Bruce needs no weight.
        Cardiorespiratory homem = cardio("BRUCE", 0, 8, 150);
        bo.calcVOMax(atleta("MALE", 30), homem, new BodyComposition());
        assertEquals(3.778 * 8 + 0.19, homem.getMaxVoObtained(), 1e-9);
        assertEquals("Fraca", homem.getEvaluation());
        Cardiorespiratory mulher = cardio("BRUCE", 0, 8, 150);
        bo.calcVOMax(atleta("FEMALE", 30), mulher, new BodyComposition());
        assertEquals(3.36 * 8 + 1.06, mulher.getMaxVoObtained(), 1e-9);
        assertEquals("Fraca", mulher.getEvaluation());
    }
}
