/*
 * Contract for the body-evaluation business object. It adds token-authorized lookup, save and
 * removal of BodyState records and academy configuration to the base HTTP operations of BaseBO. It
 * also declares calculations over athlete measurements: BMI from weight and height, VO2 max from
 * an athlete, a cardiorespiratory record and a body composition, and fat percentage with an
 * adipometer flag.
 */
package br.com.calnotia.model.business.evaluation;

import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.BodyStateConfiguration;
import br.com.calnotia.model.domain.Cardiorespiratory;

import java.util.List;

public interface EvaluationBO extends BaseBO {

    List<BodyState> seachBodyState(String token, Long idAtleta) throws Exception;

    BodyState getFullBodyState(String token, Long id) throws Exception;

    String save(String token, BodyState bodyState) throws Exception;

    BodyStateConfiguration getBodyStateConfiguration(String token, Long idAcademy) throws Exception;

    String remove(String token, Long id) throws Exception;

    Double calcImc(Double weight, Double height);

    void calcVOMax(Athlete atleta, Cardiorespiratory cardio, BodyComposition bc) throws Exception;

    Double calcPercentualFat(Athlete athlete, BodyComposition bodyComposition, Boolean adipometro) throws Exception;

}
