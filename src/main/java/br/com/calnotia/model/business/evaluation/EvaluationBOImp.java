/*
 * Fetches, saves and removes body-state evaluations through a remote JSON service, and computes
 * body-fat percentage, body-mass index and VO2max ratings from an athlete's measurements. The
 * network methods share one pattern: check connectivity, call the endpoint with the token, and
 * read a status/object/message envelope, returning parsed data on OK, throwing on Unauthorized and
 * giving null or an empty string otherwise. The calculators run locally with no shared state.
 * calcPercentualFat picks one of four fat formulas. calcVOMax picks the Bruce or Astrand protocol
 * and writes its results straight into the Cardiorespiratory object, using the age tables at the
 * end of the class for the expected value and the rating.
 */
package br.com.calnotia.model.business.evaluation;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.business.BaseBOImpl;
import br.com.calnotia.model.business.ParametersServiceTO;
import br.com.calnotia.model.converter.DateTypeAdapter;
import br.com.calnotia.model.domain.AerobicCicle;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.BodyStateConfiguration;
import br.com.calnotia.model.domain.Cardiorespiratory;
import br.com.calnotia.model.domain.Perimeter;
import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.model.domain.enumeration.CicleProtocol;
import br.com.calnotia.model.domain.enumeration.Sex;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.utility.AppConstants;
import br.com.calnotia.utility.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluationBOImp extends BaseBOImpl implements EvaluationBO, BaseBO {

	/**
	 * Shared singleton created lazily by getInstanceBO and typed as BaseBO, so callers cast it to
	 * EvaluationBO.
	 */
	protected static BaseBO instance;
	
	/**
	 * Private so instances come only from getInstanceBO.
	 */
	private EvaluationBOImp() {
		
	}
	
	/**
	 * Creates the instance on the first call only, but replaces its context on every call, so
	 * network checks use the context of the most recent caller.
	 */
	public static BaseBO getInstanceBO(Context contexto ) {
		if ( instance == null ) {
			instance = new EvaluationBOImp();
		}
		((BaseBOImpl)instance).setContext( contexto );
		return instance;
	}
	
	/**
	 * Lists the body states of one athlete. Returns null for an empty reply or any status other
	 * than OK or Unauthorized, so callers must handle null as well as an empty list.
	 */
	@Override
	public List<BodyState> seachBodyState(String token, Long idAtleta) throws Exception {
		// Fails before any request when there is no connection, with a string-resource message
		// rather than text.
		if ( !verificaConexao() )
			throw new AppException( R.string.msg_sem_internet );
		
		String url = "http://www.fitness-api.example/restful-services/bodyState/searchBodyStates?token="+token+"&athlete="+idAtleta;
		String resposta = get( url );
		if( (resposta != null) && (!"".equals(resposta) ) ) {
			JSONObject response = new JSONObject(resposta);
			 // Uses contains rather than equals, so any status that includes OK counts as success.
			 if( response.getString("status").contains("OK") ) {
				JSONArray bodyStates = response.getJSONArray("object");
				List<BodyState> list = new ArrayList<BodyState>();
				for (int i = 0; i < bodyStates.length(); i++) {
					JSONObject bodyStateJSON = bodyStates.getJSONObject(i);
					// Each array element is parsed by the BodyState JSON constructor, keeping the
					// server order.
					list.add( new BodyState(bodyStateJSON) );
				}
				return list;
			 }
			 else if( response.getString("status").contains("Unauthorized") ) {
				 // Passes the server's own message up as the exception text.
				 throw new AppException( response.getString("message") );
			 }
		}
		return null;
	}

    /**
     * Loads a single body state by id with the same envelope handling as seachBodyState. The
     * object field must be a JSON object here, not an array.
     */
    @Override
    public BodyState getFullBodyState(String token, Long id) throws Exception {
        if ( !verificaConexao() )
            throw new AppException( R.string.msg_sem_internet );

        String url = "http://www.fitness-api.example/restful-services/bodyState/getFullBodyState?token="+token+"&bodyState="+id;
        String resposta = get( url );
        if( (resposta != null) && (!"".equals(resposta) ) ) {
            JSONObject response = new JSONObject(resposta);
            if( response.getString("status").contains("OK") ) {
                JSONObject json = response.getJSONObject("object");
                return new BodyState(json);
            }
            else if( response.getString("status").contains("Unauthorized") ) {
                throw new AppException( response.getString("message") );
            }
        }
        return null;
    }

	/**
	 * Divides weight by height squared, for example 80 and 2.0 give 80 / 4 = 20. Returns null
	 * instead of dividing when either value is null or zero.
	 */
	@Override
	public Double calcImc( Double peso, Double altura ) {
		Double imc = null;
		if( peso != null && peso != 0.0 && altura != null && altura != 0.0 ) {
			imc = peso / (altura*altura);
		}
		return imc;
	}

	/**
	 * Loads an academy's body-state configuration. Unlike the other readers, it maps the object
	 * field with Gson instead of a JSON constructor.
	 */
	@Override
	public BodyStateConfiguration getBodyStateConfiguration(String token, Long idAcademy)
			throws Exception {
		if ( !verificaConexao() )
			throw new AppException( R.string.msg_sem_internet );
		
		String url = "http://www.fitness-api.example/restful-services/bodyState/getBodyStateConfiguration?token="+token+"&academy="+idAcademy;
		String resposta = get( url );
		if( (resposta != null) && (!"".equals(resposta) ) ) {
			JSONObject response = new JSONObject(resposta);
			 if( response.getString("status").contains("OK") ) {
				JSONObject json = response.getJSONObject("object");
				// The date format lets Gson parse date fields written as day, month, year, a dash,
				// then hour, minute, second.
				Gson gson = new GsonBuilder().serializeNulls()
						.setDateFormat("ddMMyyyy-HHmmss").create();
				return gson.fromJson(json.toString(), BodyStateConfiguration.class);
			 }
			 else if( response.getString("status").contains("Unauthorized") ) {
				 throw new AppException( response.getString("message") );
			 }
		}
		return null;
	}
	
	/**
	 * The lint suppression covers the locale-free toUpperCase calls below.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String save(String token, BodyState body) throws Exception {
		if ( !verificaConexao() )
			throw new AppException( R.string.msg_sem_internet );
	
		ParametersServiceTO param = new ParametersServiceTO(token, body);
		// Dates go through DateTypeAdapter, registered for Date and its subclasses, so every date
		// field in the body state uses that adapter.
		Gson gson = new GsonBuilder().serializeNulls()
				.registerTypeHierarchyAdapter(Date.class, new DateTypeAdapter())
				.setDateFormat("ddMMyyyy-HHmmss").create();
		String jsonSend = gson.toJson(param);
		String url = "http://www.fitness-api.example/restful-services/bodyState/save";
		String resposta = post(url, jsonSend );
		JSONObject response = new JSONObject(resposta);
		 // Matching is case-insensitive here, unlike the readers, which match Unauthorized with
		 // its exact case.
		 if( response.getString("status").toUpperCase().contains("ERROR") 
				 || response.getString("status").toUpperCase().contains("UNAUTHORIZED") ) {
			 throw new AppException( response.getString("message") );
		 }
		 return response.getString("message");
	}

	/**
	 * Deletes a body state by id with a GET request. Returns the message on OK, throws on
	 * Unauthorized or ERROR, and returns an empty string for an empty reply or any other status.
	 */
	@Override
	public String remove(String token, Long id) throws Exception {
		if ( !verificaConexao() )
			throw new AppException( R.string.msg_sem_internet );

		String url = "http://www.fitness-api.example/restful-services/bodyState/remove?token="+token+"&id="+id;
		String resposta = get( url );
		if( (resposta != null) && (!"".equals(resposta) ) ) {
			JSONObject response = new JSONObject(resposta);
			if( response.getString("status").contains("OK") ) {
				return response.getString("message");
			}
			else if( response.getString("status").contains("Unauthorized") 
					|| response.getString("status").contains("ERROR") ) {
				throw new AppException( response.getString("message") );
			}
		}
		return "";
	}

	/**
	 * Chooses the fat formula from the skinfold-caliper flag and the stored method, with null
	 * treated as POLLOCK_7. A method that matches none of the three leaves the result at 0. Any
	 * exception, including the AppExceptions for missing skinfolds, is printed and turned into
	 * null, so callers get null rather than the message.
	 */
	@Override
	public Double calcPercentualFat(Athlete atleta, BodyComposition bc, Boolean adipometro) throws Exception {
		Double percentualGordura = 0D;
		try {
			// Boolean.TRUE.equals treats a null flag as false, which sends null down the perimeter
			// branch.
			if ( Boolean.TRUE.equals(adipometro) ) {
				if ( AdpometerMethod.POLLOCK_7.equals(bc.getPercentualMuscleMethod()) 
							|| bc.getPercentualMuscleMethod() == null) {
					percentualGordura = calculaPOLLOCK_7(atleta, bc);
					
				}
				else if ( AdpometerMethod.POLLOCK_3.equals(bc.getPercentualMuscleMethod()) ) {
					percentualGordura = calculaPOLLOCK_3(atleta, bc);
				}
				else if ( AdpometerMethod.PREDICTION.equals(bc.getPercentualMuscleMethod())) {
					percentualGordura = calculaPREDICTION(atleta, bc);
				}
			}
			else {
				percentualGordura = calculaPerSemAdipometro(atleta, bc);
				// Clears the stored method so the body composition no longer names a skinfold
				// protocol when perimeters were used.
				bc.setPercentualMuscleMethod(null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			percentualGordura = null;
		}
		return percentualGordura;
	}

	/**
	 * Three-skinfold density formula with age. Women use tricipital, supra-iliac and thigh folds,
	 * and men use abdominal, pectoral and thigh folds. Example: a 25-year-old woman with a sum of
	 * 60 gets density 1.0994921 - 0.059574 + 0.00828 - 0.00348 ≈ 1.04472, which gives (4.57 /
	 * 1.04472 - 4.142) × 100 ≈ 23.24%.
	 */
	private Double calculaPOLLOCK_3(Athlete atleta, BodyComposition bodyComposition) throws Exception {
		Double idade = 0D;
		Double somatorioDobras70 = 0D;
		Double percentualGordura = 0D;
		Double densidade;
		// Age comes from the birthday as a whole number of years, converted to double for the
		// formula.
		idade = DateUtils.getInstance().calculaIdade( atleta.getBirthday() ).doubleValue();
		
		// Any sex value other than the FEMALE name, including null, takes the male formula.
		if( Sex.FEMALE.name().equals(atleta.getSex()) ) {
			if ( bodyComposition.getSkinfoldTricipital() == null
					|| bodyComposition.getSkinfoldSupraIliaca() == null
					|| bodyComposition.getSkinfoldThigh() == null ) {
				throw new AppException( "Preencha os dados das dobras cutâneas para fazer o cálculo dos percentuais." );
			}
			somatorioDobras70 = bodyComposition.getSkinfoldTricipital()
					+ bodyComposition.getSkinfoldSupraIliaca() + bodyComposition.getSkinfoldThigh();
			// A zero sum skips the formula and returns 0 rather than a percentage from density
			// alone.
			if( somatorioDobras70 != 0 ) {
				densidade = 1.0994921-(0.0009929)
						*somatorioDobras70+(0.0000023*(somatorioDobras70*somatorioDobras70))
						-(0.0001392)*idade;
				percentualGordura = ((4.57/densidade)-4.142)*100;
			}
		} else {
			if ( bodyComposition.getSkinfoldAbdominal() == null
					|| bodyComposition.getSkinfoldPectoral() == null
					|| bodyComposition.getSkinfoldThigh() == null ) {
				throw new AppException( "Preencha os dados das dobras cutâneas para fazer o cálculo dos percentuais." );
				}
			somatorioDobras70 = bodyComposition.getSkinfoldAbdominal()
					+ bodyComposition.getSkinfoldPectoral() + bodyComposition.getSkinfoldThigh();
			if( somatorioDobras70 != 0 ) {
				densidade = 1.10938-(0.0008267)
						*somatorioDobras70+(0.0000016*(somatorioDobras70*somatorioDobras70))
						-(0.0002574)*idade;
				percentualGordura = ((4.95/densidade)-4.5)*100;
			}
		}
		return percentualGordura;
	}

	/**
	 * Two-fold formula on subescapular plus tricipital folds, split at a sum of 35. Women with a
	 * sum of 40 get 0.546 × 40 + 9.7 = 31.54, and with a sum of 20 get 26.6 - 5.2 - 2.5 = 18.9.
	 * Men at or below 35 use the same quadratic with an offset chosen by age.
	 */
	private Double calculaPREDICTION(Athlete atleta, BodyComposition bodyComposition) throws Exception {
		double  somatorioDobras = 0D,
				percentualGordura = 0D;
		
		if ( bodyComposition.getSkinfoldSubescapular() == null
				|| bodyComposition.getSkinfoldTricipital() == null ) {
			throw new AppException( "Preencha os dados das dobras cutâneas para fazer o cálculo dos percentuais." );
		}
		
		somatorioDobras = bodyComposition.getSkinfoldSubescapular()
				+ bodyComposition.getSkinfoldTricipital();
		// A zero sum returns 0 without reading sex or age.
		if( somatorioDobras == 0 ) {
			percentualGordura = 0D;
		} else {
			if( Sex.FEMALE.name().equals(atleta.getSex()) ) {
				if( somatorioDobras > 35 ) {
					percentualGordura = (0.546*somatorioDobras)+9.7;
				} else if( somatorioDobras <= 35 ) {
					percentualGordura = (1.33*somatorioDobras)
						- (0.013*(somatorioDobras*somatorioDobras))-2.5;
				}
			} else {
				// Only the male branch needs the age, so it is read here and not earlier.
				Double idade = DateUtils.getInstance().calculaIdade( atleta.getBirthday() ).doubleValue();
				// A sum above 35 uses the linear form whatever the age. Otherwise a 13-year-old
				// with a sum of 20 gets 24.2 - 3.2 - 3.4 = 17.6.
				if( somatorioDobras > 35 ) {
					percentualGordura = (0.783*somatorioDobras)+1.6;
				} else if( idade.intValue() <= 12 ) {
					percentualGordura = (1.21*somatorioDobras)
						- (0.008*(somatorioDobras*somatorioDobras))-1.7;
				} else if( idade.intValue() == 13 || idade.intValue() == 14 ) {
					percentualGordura = (1.21*somatorioDobras)
						-(0.008*(somatorioDobras*somatorioDobras))-3.4;
				} else if( idade.intValue() >= 15 ) {
					percentualGordura = (1.21*somatorioDobras)
						-(0.008*(somatorioDobras*somatorioDobras))-5.5;
				} else {
					throw new AppException("Não foi possível calcular o percentual de gordura com os dados. " +
							"Favor escolher outro método de avaliação.");
				}
			}
		}
		return percentualGordura;
	}

	/**
	 * Seven-skinfold density formula with age, requiring all seven folds. Example: a 30-year-old
	 * man with a sum of 100 gets density 1.112 - 0.043499 + 0.0055 - 0.0086478 ≈ 1.06535, which
	 * gives (4.95 / 1.06535 - 4.5) × 100 ≈ 14.63%.
	 */
	private Double calculaPOLLOCK_7(Athlete atleta, BodyComposition bodyComposition) throws Exception {
		Double idade = 0D;
		Double somatorioDobras70 = 0D;
		Double percentualGordura = 0D;
		Double densidade = 0D;
		
		idade = DateUtils.getInstance().calculaIdade( atleta.getBirthday() ).doubleValue();
			
		somatorioDobras70 = 0D;
		// Every fold must be present, because a single null would fail in the unboxing sum below.
		if ( bodyComposition.getSkinfoldTricipital() == null
				|| bodyComposition.getSkinfoldSubescapular() == null
				|| bodyComposition.getSkinfoldSupraIliaca() == null
				|| bodyComposition.getSkinfoldAbdominal() == null
				|| bodyComposition.getSkinfoldMediumAxilar() == null
				|| bodyComposition.getSkinfoldPectoral() == null
				|| bodyComposition.getSkinfoldThigh() == null ) {
			throw new AppException( "Preencha os dados das dobras cutâneas para fazer o cálculo dos percentuais." );
		}
		somatorioDobras70 = bodyComposition.getSkinfoldTricipital()
				+ bodyComposition.getSkinfoldSubescapular() 
				+ bodyComposition.getSkinfoldSupraIliaca() 
				+ bodyComposition.getSkinfoldAbdominal()
				+ bodyComposition.getSkinfoldMediumAxilar()
				+ bodyComposition.getSkinfoldPectoral() 
				+ bodyComposition.getSkinfoldThigh();
		
		// An all-zero sum yields 0 instead of running the density formula.
		if( somatorioDobras70 == 0 ) {
			percentualGordura = 0D;
		} else {
			if( Sex.FEMALE.name().equals(atleta.getSex()) ) {
				densidade = 1.097 - (0.00046971*somatorioDobras70)
						+ (0.00000056*(somatorioDobras70*somatorioDobras70))
						- (0.00012828*idade);
				percentualGordura = ((4.57/densidade)-4.142)*100;
			} else  {
				densidade = 1.112 - (0.00043499*somatorioDobras70)+(0.00000055*(somatorioDobras70*somatorioDobras70))
						-(0.00028826*idade);
				percentualGordura = ((4.95/densidade)-4.5)*100;
			}
		}
		return percentualGordura;
	}

	/**
	 * Estimates fat from perimeters and height when no caliper is used. Perimeters are found by
	 * name against entries 4, 1 and 6 of LISTA_PERIMETROS_PADRAO, and a later entry with the same
	 * name overwrites an earlier one. A perimeter absent from the list stays 0, not null.
	 */
	private Double calculaPerSemAdipometro(Athlete atleta, BodyComposition bodyComposition) throws Exception {
		Double altura = bodyComposition.getHeight();
		Double abdomen = 0D;
		Double pescoco = 0D;
		Double quadril = 0D;
		
		for (Perimeter item : bodyComposition.getPerimeters()) {
			if( AppConstants.LISTA_PERIMETROS_PADRAO[4].equals(item.getName())) {
				abdomen = item.getValue1();
			}
			if( AppConstants.LISTA_PERIMETROS_PADRAO[1].equals(item.getName())) {
				pescoco = item.getValue1();
			}
			if( AppConstants.LISTA_PERIMETROS_PADRAO[6].equals(item.getName())) {
				quadril = item.getValue1();
			}
		}
			
		// Women need height and all three perimeters, and men need height, abdomen and neck. The
		// third check only applies when the sex matches neither name and every value is null.
		if( (altura == null 
				|| abdomen == null
				|| pescoco == null
				|| quadril == null) 
				&& Sex.FEMALE.name().equals(atleta.getSex()) ) {
			throw new AppException( "Preencha as seguintes medidas para o cálculo: Abdomem, Quadril e Pescoço." );
		} else if( (altura == null 
				|| abdomen == null
				|| pescoco == null) &&  Sex.MALE.name().equals(atleta.getSex()) ) {
			throw new AppException( "Preencha as seguintes medidas para o cálculo: Abdomem e Pescoço." );
		} else if( altura == null && abdomen == null &&
				pescoco == null && quadril == null ) {
			if( Sex.FEMALE.name().equals(atleta.getSex()) ) {
				throw new AppException( "Preencha as seguintes medidas para o cálculo: Abdomem, Quadril e Pescoço." );
			} else {
				throw new AppException( "Preencha as seguintes medidas para o cálculo: Abdomem e Pescoço." );
			}
		}	
		Double percentual = 0D;
		// When neck, abdomen and hip are all zero, no logarithm is taken and 0 is returned.
		if( !(pescoco == 0 && abdomen == 0 && quadril == 0) ) {
			// Height is scaled by 100 before the logarithm, so 1.80 becomes 180.
			altura = altura * 100;
			if( Sex.FEMALE.name().equals(atleta.getSex()) ) {
				percentual = 163.205 * Math.log10( (abdomen+quadril) - pescoco ) - 97.684 * Math.log10( altura ) - 104.9121099;
			} else {
				// Example: abdomen 90, neck 40 and height 180 give 86.01 × log10(50) - 70.041 ×
				// log10(180) + 30.295 ≈ 146.13 - 157.96 + 30.30 ≈ 18.46.
				percentual = 86.01 * Math.log10( abdomen - pescoco ) - 70.041 * Math.log10( altura ) + 30.29521038;
			}
		}
		return percentual;
	}


	/**
	 * Dispatches on the protocol text compared with the enum's toString. Any other protocol, or
	 * null, leaves the cardio object unchanged.
	 */
	@Override
	public void calcVOMax(Athlete atleta, Cardiorespiratory cardio, BodyComposition bc) throws Exception {
		
		if( CicleProtocol.ASTRAND_5.toString().equals(cardio.getCicleProtocol()) ) {
			calcVOMaxAstrandMethod( cardio, atleta, bc );
		}
		else if( CicleProtocol.BRUCE.toString().equals(cardio.getCicleProtocol()) ) {
			calcVOMaxBruceMethod( cardio, atleta, bc );
		}
	}


	/**
	 * Uses the duration of the last aerobic cycle only, because the loop overwrites it each time,
	 * and uses 0 when there are no cycles. Example: a woman aged 35 with duration 10 gets 1.06 +
	 * 33.6 = 34.66, an expected value of 45, a deficit of 100 - 3466 / 45 ≈ 22.98, and the rating
	 * band 34 to 44.
	 */
	private void calcVOMaxBruceMethod(Cardiorespiratory cardio, Athlete atleta, BodyComposition bodyComposition) throws AppException {
		Double voMax = 0D;
		Double voMaxEsperado = 0D;
		Double duracao = 0D;
		for (AerobicCicle item : cardio.getAerobicCicles()) {
			duracao = item.getDuration();
		}
		if(Sex.FEMALE.name().equals(atleta.getSex())) {
			voMax = 1.06 + (3.36*duracao);
			voMaxEsperado = getVoExpectedMulheres( DateUtils.getInstance().calculaIdade( atleta.getBirthday() ) );
		} else {
			voMax = 0.19 + (3.778*duracao);
			voMaxEsperado = getVoExpectedHomens( DateUtils.getInstance().calculaIdade( atleta.getBirthday() ) );
		}
		// setar os dados do objeto para mostrar na tela para o usuário.
		cardio.setMaxVoObtained( voMax );
		cardio.setMaxVoExpected( voMaxEsperado );
		// Deficit is the percentage by which the obtained value falls short of the expected one.
		// It is negative when the obtained value exceeds the expected one.
		cardio.setAerobicFunctionalDeficit( 100 - (cardio.getMaxVoObtained()*100/cardio.getMaxVoExpected()) );
		cardio.setEvaluation( avaliaCardio(cardio.getMaxVoObtained(), atleta) );
	}
	
	
	/**
	 * Uses the mean heart rate of the fourth and fifth cycles. A mean of 0, which also results
	 * from fewer than five cycles, zeroes every output and sets the evaluation to a dash.
	 */
	private void calcVOMaxAstrandMethod(Cardiorespiratory cardio, Athlete atleta, BodyComposition bodyComposition) throws AppException {
		Double mediaFc = calcMediaFcAstrand( cardio.getAerobicCicles() );
		if( mediaFc != null ) {
			if( mediaFc == 0 ) {
				// setar os dados do objeto para mostrar na tela para o usuário.
				cardio.setMaxVoObtained( 0D );
				cardio.setMaxVoExpected( 0D );
				cardio.setAerobicFunctionalDeficit( 0D );
				cardio.setEvaluation( "-" );
			} else {
                // Oxygen cost of the workload. For example, work 100 gives 1.3 + 0.129 = 1.429.
                Double voCarga = ( 0.013 * cardio.getWork() + 0.129 );
                Double voMax = 0D;
                Double voMaxEsperado = 0D;
                if( Sex.FEMALE.name().equals(atleta.getSex()) ) {
                    voMax = ( 126 / (mediaFc-72) ) * voCarga;
                    voMaxEsperado = getVoExpectedMulheres( DateUtils.getInstance().calculaIdade( atleta.getBirthday() ) );
                } else {
                    voMax = ( 134 / (mediaFc-61) ) * voCarga;
                    voMaxEsperado = getVoExpectedHomens( DateUtils.getInstance().calculaIdade( atleta.getBirthday() ) );
                }
                // setar os dados do objeto para mostrar na tela para o usuário.
                cardio.setMaxVoObtained( ( (corrigiConformeIdade( voMax, atleta ) * 1000 ) / bodyComposition.getWeight() ) );
                cardio.setMaxVoExpected( voMaxEsperado );
                cardio.setAerobicFunctionalDeficit( 100 - (cardio.getMaxVoObtained()*100/cardio.getMaxVoExpected()) );
                cardio.setEvaluation( avaliaCardio( cardio.getMaxVoObtained(), atleta ) );
			}
		}
	}
	
	/**
	 * Floors the value before rating, because the tables use whole-number bands. Without the
	 * floor, a value such as 33.5 would fall between two bands and get an empty rating.
	 */
	private String avaliaCardio( Double maxVoObtained, Athlete atleta ) {
		String avaliacao = "";
		Long idade = DateUtils.getInstance().calculaIdade( atleta.getBirthday() );
		if( Sex.FEMALE.name().equals( atleta.getSex() ) ) {
			avaliacao = avaliacaoCardioMulheres( Math.floor( maxVoObtained ), avaliacao, idade );
		} else {
			avaliacao = avaliacaoCardioHomens( Math.floor( maxVoObtained ), avaliacao, idade );
		}
		return avaliacao;
	}

	/**
	 * Multiplies by an age factor. Ages below 15 keep the value unchanged, and 21 to 28 use a
	 * factor of 1.0.
	 */
	private Double corrigiConformeIdade( Double voMax, Athlete atleta ) {
		Double corrigido = voMax;
		Long idade = DateUtils.getInstance().calculaIdade( atleta.getBirthday() );
		if( idade >= 15 && idade <= 20 ) {
			corrigido = voMax * 1.1;
		} else if( idade >= 21 && idade <= 28 ) {
			corrigido = voMax * 1.0;
		} else if( idade >= 29 && idade <= 35 ) {
			corrigido = voMax * 0.87;
		} else if( idade >= 36 && idade <= 40 ) {
			corrigido = voMax * 0.83;
		} else if( idade >= 41 && idade <= 45 ) {
			corrigido = voMax * 0.78;
		} else if( idade >= 46 && idade <= 50 ) {
			corrigido = voMax * 0.75;
		} else if( idade >= 51 && idade <= 55 ) {
			corrigido = voMax * 0.71;
		} else if( idade >= 56 && idade <= 60 ) {
			corrigido = voMax * 0.68;
		} else if( idade >= 61 && idade <= 65 ) {
			corrigido = voMax * 0.65;
		} else if( idade > 65 ) {
			corrigido = voMax * 0.63;
		}
		return corrigido;
	}

	/**
	 * Requires at least five cycles and reads only indexes 3 and 4. Missing heart rates there
	 * throw, and a zero in either gives a mean of 0.
	 */
	private Double calcMediaFcAstrand( List<AerobicCicle> aerobicCicles ) throws AppException {
		Double mediaFc = 0D;
		if( aerobicCicles != null && aerobicCicles != null && aerobicCicles.size() >= 5 ) {
			if( aerobicCicles.get(3).getCardiacFrequency() == null 
					|| aerobicCicles.get(4).getCardiacFrequency() == null ) {
				throw new AppException( "Preencha os dois últimos dados dos ciclos para o cálculo." );
			}						
			if( aerobicCicles.get(3).getCardiacFrequency() != 0 
					&& aerobicCicles.get(4).getCardiacFrequency() != 0 ) {
				Integer quant = 2;
				mediaFc = (aerobicCicles.get(3).getCardiacFrequency() 
						+ aerobicCicles.get(4).getCardiacFrequency()) / quant;
			}else{
				mediaFc = 0D;
			}
		}
		return mediaFc;
	}
	

	/**
	 * Rates men's whole-number VO2max by age band. A negative age matches no band and returns the
	 * passed-in string unchanged.
	 */
	private String avaliacaoCardioHomens(Double maxVoObtained, String avaliacao, Long idade) {
		if ( idade >= 0 && idade <= 29 ) {
			if ( maxVoObtained < 25 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 25 && maxVoObtained <= 33 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 34 && maxVoObtained <= 42 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 43 && maxVoObtained <= 52 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 53 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 30 && idade <= 39 ) {
			if ( maxVoObtained < 23 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 23 && maxVoObtained <= 30 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 31 && maxVoObtained <= 38 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 39 && maxVoObtained <= 48 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 49 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 40 && idade <= 49 ) {
			if ( maxVoObtained < 20 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 20 && maxVoObtained <= 26 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 27 && maxVoObtained <= 35 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 36 && maxVoObtained <= 44 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 45 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 50 && idade <= 59 ) {
			if ( maxVoObtained < 18 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 18 && maxVoObtained <= 24 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 25 && maxVoObtained <= 33 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 34 && maxVoObtained <= 42 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 43 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 60 ) {
			if ( maxVoObtained < 16 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 16 && maxVoObtained <= 22 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 23 && maxVoObtained <= 30 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 31 && maxVoObtained <= 40 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 41 ) {
				avaliacao = "Excelente";
			}
		}
		return avaliacao;
	}

	/**
	 * Expected male value per age band. Each value equals the lowest score of the top rating band
	 * for the same ages, so reaching the expected value earns the best rating. Negative ages give
	 * 0.
	 */
	private Double getVoExpectedHomens(Long idade) {
		Double voMaxEsperado = 0D;
		if ( idade >= 0 && idade <= 29 ) {
			voMaxEsperado = 53D;
		} else if ( idade >= 30 && idade <= 39 ) {
			voMaxEsperado = 49D;
		} else if ( idade >= 40 && idade <= 49 ) {
			voMaxEsperado = 45D;
		} else if ( idade >= 50 && idade <= 59 ) {
			voMaxEsperado = 43D;
		} else if ( idade >= 60 ) {
			voMaxEsperado = 41D;
		}
		return voMaxEsperado;
	}

	/**
	 * Rates women's values with the same band structure as the men's table but with lower limits.
	 */
	private String avaliacaoCardioMulheres(Double maxVoObtained, String avaliacao, Long idade) {
		if ( idade >= 0 && idade <= 29 ) {
			if ( maxVoObtained < 24 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 24 && maxVoObtained <= 30 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 31 && maxVoObtained <= 37 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 38 && maxVoObtained <= 48 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 49 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 30 && idade <= 39 ) {
			if ( maxVoObtained < 20 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 20 && maxVoObtained <= 27 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 28 && maxVoObtained <= 33 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 34 && maxVoObtained <= 44 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 45 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 40 && idade <= 49 ) {
			if ( maxVoObtained < 17 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 17 && maxVoObtained <= 23 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 24 && maxVoObtained <= 30 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 31 && maxVoObtained <= 41 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 42 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 50 && idade <= 59 ) {
			if ( maxVoObtained < 15 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 15 && maxVoObtained <= 20 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 21 && maxVoObtained <= 27 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 28 && maxVoObtained <= 37 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 38 ) {
				avaliacao = "Excelente";
			}
		} else if ( idade >= 60 ) {
			if ( maxVoObtained < 13 ) {
				avaliacao = "Muito Fraca";
			} else if ( maxVoObtained >= 13 && maxVoObtained <= 17 ) {
				avaliacao = "Fraca";
			} else if ( maxVoObtained >= 18 && maxVoObtained <= 23 ) {
				avaliacao = "Regular";
			} else if ( maxVoObtained >= 24 && maxVoObtained <= 34 ) {
				avaliacao = "Boa";
			} else if ( maxVoObtained >= 35 ) {
				avaliacao = "Excelente";
			}
		}
		return avaliacao;
	}

	/**
	 * Expected female value per age band. As with the men's table, each value equals the lowest
	 * score of the top rating band for those ages.
	 */
	private Double getVoExpectedMulheres(Long idade) {
		Double voMaxEsperado = 0D;
		if ( idade >= 0 && idade <= 29 ) {
			voMaxEsperado = 49D;
		} else if ( idade >= 30 && idade <= 39 ) {
			voMaxEsperado = 45D;
		} else if ( idade >= 40 && idade <= 49 ) {
			voMaxEsperado = 42D;
		} else if ( idade >= 50 && idade <= 59 ) {
			voMaxEsperado = 38D;
		} else if ( idade >= 60 ) {
			voMaxEsperado = 35D;
		}
		return voMaxEsperado;
	}
	
}
