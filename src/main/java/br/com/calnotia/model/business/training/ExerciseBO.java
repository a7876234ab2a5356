/*
 * Declares the exercise operations: saving and removing an Exercise for a caller identified by a
 * token string.
 */
package br.com.calnotia.model.business.training;

import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.domain.Exercise;

public interface ExerciseBO extends BaseBO{
	
	String save(String token, Exercise exercise) throws Exception; 

	String remove(String token, Exercise exercise)throws Exception;
}
