/*
 * Declares generic persistence operations over BaseDomain objects: insert, update and remove
 * report success as a boolean, the lookups return one object or a list, and every operation may
 * throw any Exception.
 */
package br.com.calnotia.model.persistence.dao;

import br.com.calnotia.model.domain.BaseDomain;

import java.util.List;
import java.util.Map;

public interface BaseDAO {
    public boolean insert(BaseDomain obj) throws Exception;
    public boolean update(BaseDomain obj) throws Exception;
    public boolean remove(BaseDomain obj) throws Exception;
    public BaseDomain findById(BaseDomain obj) throws Exception;
    public List<? extends BaseDomain> findAll(Class domain, String orderBy) throws Exception;
    public List<? extends BaseDomain> findByParameters(Class domain, String sql, Map<String, Object> parameters) throws Exception;
}
