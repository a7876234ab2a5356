/*
 * Implements BaseDAO with fixed results that ignore every argument: insert, update and remove
 * return false, and findById, findAll and findByParameters return null. No method reads or writes
 * storage or throws, despite the declared Exception, so callers receive no data and get null where
 * a list is expected.
 */
package br.com.calnotia.model.persistence.dao;

import br.com.calnotia.model.domain.BaseDomain;

import java.util.List;
import java.util.Map;

public class BaseDAOImpl implements BaseDAO {

    @Override
    public boolean insert(BaseDomain obj) throws Exception {
        return false;
    }

    @Override
    public boolean update(BaseDomain obj) throws Exception {
        return false;
    }

    @Override
    public boolean remove(BaseDomain obj) throws Exception {
        return false;
    }

    @Override
    public BaseDomain findById(BaseDomain obj) throws Exception {
        return null;
    }

    @Override
    public List<? extends BaseDomain> findAll(Class domain, String orderBy) throws Exception {
        return null;
    }

    @Override
    public List<? extends BaseDomain> findByParameters(Class domain, String sql, Map<String, Object> parameters) throws Exception {
        return null;
    }
}
